// Stand-in for a Zebra Link-OS printer, answering the Link-OS SDK stand-in (stubs/src/main/java,
// com.zebra.sdk...) over TCP on 127.0.0.1.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The printer holds settings, status and E: files loaded from a
 * printer file, serves each client on its own thread, and prints one line to stdout for each
 * change it makes (setting set, ZPL received, file stored, firmware received).
 *
 * <p>Run: java -cp target/test-classes standin.PrinterStandIn port printer-file (port 0 = any
 * free port). In-process: {@code PrinterStandIn p = PrinterStandIn.start(0, path);
 * p.getPort(); p.stop();}
 *
 * <p>Printer file (java.util.Properties, UTF-8): every key is a setting (device.unique_id,
 * appl.name, ...) except {@code status.head_open}, {@code status.paper_out},
 * {@code status.ribbon_out} (true/false), {@code file.NAME=content} (E:NAME given inline) and
 * {@code filepath.NAME=path} (E:NAME read from a path relative to the printer file).
 *
 * <p>Protocol. A request is a verb line, then a fixed number of fields, each sent as its length
 * in bytes in decimal, a newline, and that many bytes:
 * <pre>
 *   VERB\n  (LENGTH\n BYTES)*
 * </pre>
 * The reply is {@code OK LENGTH\n} followed by LENGTH bytes, or {@code ERR message\n}. Requests
 * on one connection follow one another; the connection stays open between them.
 * <pre>
 *   GET name            -> the value, or "?" for an unknown setting
 *   SET name value      -> empty; the setting changes
 *   DO name param       -> "file.dir" + "E:": the E: listing, lines "* E:NAME   SIZE";
 *                          "file.type" + "E:NAME": the file's bytes (empty if absent);
 *                          anything else: "?"
 *   STATUS              -> properties text: head_open, paper_out, ribbon_out
 *   SETTINGS            -> properties text of every setting
 *   STORE path data     -> empty; path is "E:NAME"
 *   WRITE data          -> empty; raw data (ZPL) for the printer
 *   FIRMWARE data       -> the new appl.name: the firmware file's first line
 * </pre>
 * An unknown verb gets ERR and the connection is closed. stop() closes every connection.
 */
public class PrinterStandIn {
    private static final Map<String, Integer> FIELD_COUNTS = Map.of("GET", 1, "SET", 2, "DO", 2,
            "STATUS", 0, "SETTINGS", 0, "STORE", 2, "WRITE", 1, "FIRMWARE", 1);

    private final ServerSocket server;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final Map<String, String> settings = new TreeMap<>();
    private final Map<String, byte[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<String> printed = new ArrayList<>();
    private boolean headOpen;
    private boolean paperOut;
    private boolean ribbonOut;

    private PrinterStandIn(ServerSocket server) {
        this.server = server;
    }

    /** Loads the printer file and listens on 127.0.0.1:port (0 = any free port). */
    public static PrinterStandIn start(int port, Path printerFile) throws IOException {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(printerFile, StandardCharsets.UTF_8)) {
            p.load(in);
        }
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        PrinterStandIn printer = new PrinterStandIn(server);
        Path dir = printerFile.toAbsolutePath().getParent();
        for (String key : p.stringPropertyNames()) {
            String value = p.getProperty(key);
            if (key.startsWith("status.")) {
                boolean on = Boolean.parseBoolean(value.trim());
                switch (key) {
                    case "status.head_open": printer.headOpen = on; break;
                    case "status.paper_out": printer.paperOut = on; break;
                    case "status.ribbon_out": printer.ribbonOut = on; break;
                    default: break;
                }
            } else if (key.startsWith("file.")) {
                printer.files.put(key.substring(5), value.getBytes(StandardCharsets.UTF_8));
            } else if (key.startsWith("filepath.")) {
                printer.files.put(key.substring(9), Files.readAllBytes(dir.resolve(value.trim())));
            } else {
                printer.settings.put(key, value);
            }
        }
        Thread acceptor = new Thread(printer::acceptLoop, "printer-" + printer.getPort());
        acceptor.setDaemon(true);
        acceptor.start();
        printer.say("listening on 127.0.0.1:" + printer.getPort() + " (" + printer.getSetting("device.product_name")
                + ", firmware " + printer.getSetting("appl.name") + ")");
        return printer;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java standin.PrinterStandIn port printer-file");
            System.exit(2);
        }
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Stops listening and closes every client connection. */
    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        say("stopped");
    }

    /** A setting's current value, or null. */
    public synchronized String getSetting(String name) {
        return settings.get(name);
    }

    /** An E: file's current bytes (name without "E:"), or null. */
    /** The lines this printer has printed so far, for tests to read as a user reads its console. */
    public synchronized List<String> getPrinted() {
        return new ArrayList<>(printed);
    }

    public synchronized byte[] getFile(String name) {
        return files.get(name);
    }

    /** How many client connections are open now. */
    public int openConnections() {
        return clients.size();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "printer-" + getPort() + "-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (true) {
                String verb;
                try {
                    verb = readLine(in);
                } catch (EOFException e) {
                    return;
                }
                Integer count = FIELD_COUNTS.get(verb);
                if (count == null) {
                    out.write(("ERR unknown request " + verb + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    return;
                }
                byte[][] fields = new byte[count][];
                for (int i = 0; i < count; i++) {
                    fields[i] = readFully(in, Integer.parseInt(readLine(in).trim()));
                }
                byte[] reply;
                try {
                    reply = handle(verb, fields);
                } catch (IllegalArgumentException e) {
                    out.write(("ERR " + e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    continue;
                }
                out.write(("OK " + reply.length + "\n").getBytes(StandardCharsets.UTF_8));
                out.write(reply);
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // client gone, or a broken request: the connection is closed
        } finally {
            clients.remove(s);
        }
    }

    private synchronized byte[] handle(String verb, byte[][] f) {
        switch (verb) {
            case "GET":
                return utf8(settings.getOrDefault(text(f[0]), "?"));
            case "SET":
                settings.put(text(f[0]), text(f[1]));
                say("setting set: " + text(f[0]) + " = " + text(f[1]));
                return new byte[0];
            case "DO":
                return doCommand(text(f[0]), text(f[1]));
            case "STATUS":
                Properties status = new Properties();
                status.setProperty("head_open", String.valueOf(headOpen));
                status.setProperty("paper_out", String.valueOf(paperOut));
                status.setProperty("ribbon_out", String.valueOf(ribbonOut));
                return properties(status);
            case "SETTINGS":
                Properties all = new Properties();
                all.putAll(settings);
                return properties(all);
            case "STORE":
                String path = text(f[0]);
                if (!path.toUpperCase().startsWith("E:") || path.length() == 2) {
                    throw new IllegalArgumentException("can only store to E:NAME, not " + path);
                }
                files.put(path.substring(2), f[1]);
                say("file stored: E:" + path.substring(2) + " (" + f[1].length + " bytes)");
                return new byte[0];
            case "WRITE":
                say("ZPL received (" + f[0].length + " bytes): "
                        + text(f[0]).replace("\r", "\\r").replace("\n", "\\n"));
                return new byte[0];
            case "FIRMWARE":
                String version = text(f[0]).split("\r?\n", 2)[0].trim();
                if (!version.isEmpty()) {
                    settings.put("appl.name", version);
                }
                say("firmware received: " + f[0].length + " bytes; appl.name is now " + settings.get("appl.name"));
                return utf8(settings.get("appl.name"));
            default:
                throw new IllegalArgumentException("unknown request " + verb);
        }
    }

    private byte[] doCommand(String name, String param) {
        if (name.equals("file.dir")) {
            StringBuilder listing = new StringBuilder("Directory " + param + "\r\n\r\n");
            if (param.toUpperCase().startsWith("E:")) {
                for (Map.Entry<String, byte[]> e : files.entrySet()) {
                    listing.append(String.format("* E:%-16s %8d\r\n", e.getKey(), e.getValue().length));
                }
            }
            return utf8(listing.toString());
        }
        if (name.equals("file.type")) {
            byte[] data = param.toUpperCase().startsWith("E:") ? files.get(param.substring(2)) : null;
            return data == null ? new byte[0] : data;
        }
        return utf8("?");
    }

    private void say(String line) {
        String serial;
        synchronized (this) {
            serial = settings.get("device.unique_id");
        }
        System.out.println("[printer " + serial + "] " + line);
        synchronized (this) {
            printed.add(line);
        }
    }

    private static byte[] properties(Properties p) {
        StringWriter w = new StringWriter();
        try {
            p.store(w, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return utf8(w.toString());
    }

    private static String text(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new EOFException();
            }
            line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = in.readNBytes(length);
        if (data.length < length) {
            throw new EOFException();
        }
        return data;
    }
}
