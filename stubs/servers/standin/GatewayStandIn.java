// Stand-in for the vendor's MQTT gateway, which tells a connector which MQTT broker to use,
// and for the file/upload server that jobs download files from and upload logs to.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on 127.0.0.1 with the key from a PKCS12 keystore (password "changeit"):
 * GET /test.html, POST /mqttgateway/brokerurl, GET /files/&lt;name&gt;, PUT /uploads/&lt;name&gt;.
 * Broker reply: {"secure":false,"host":"127.0.0.1","port":1883}; else INVALID PASSWORD or
 * GATEWAY DISABLED.
 * Run: java -cp target/test-classes standin.GatewayStandIn port keystore account password
 * brokerHost brokerPort filesDir uploadsDir [secure] [disabled]
 */
public class GatewayStandIn {

    public static final String KEYSTORE_PASSWORD = "changeit";

    private final HttpsServer server;
    private final ExecutorService executor;

    private GatewayStandIn(HttpsServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** The server side of TLS with the key from the keystore. */
    public static SSLContext sslContext(Path keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** Starts the server; port 0 takes any free port. */
    public static GatewayStandIn start(int port, Path keystore, String account, String password,
                                       String brokerHost, int brokerPort, boolean brokerSecure,
                                       Path filesDir, Path uploadsDir, boolean disabled) throws Exception {
        SSLContext ssl = sslContext(keystore);
        String passwordHash = sha512(password);
        String brokerReply = "{\"secure\":" + brokerSecure + ",\"host\":\"" + brokerHost + "\",\"port\":" + brokerPort + "}";

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/test.html", ex -> {
            if (!method(ex, "GET")) return;
            reply(ex, 200, "text/html", "<html><body>OK</body></html>", "test page");
        });
        server.createContext("/mqttgateway/brokerurl", ex -> {
            if (!method(ex, "POST")) return;
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (disabled) {
                reply(ex, 200, "text/plain", "GATEWAY DISABLED", "gateway disabled");
                return;
            }
            String customerId = jsonString(body, "customerId");
            String gatewayPassword = jsonString(body, "gatewayPassword");
            String decoded = null;
            try {
                decoded = new String(Base64.getMimeDecoder().decode(Base64.getMimeDecoder().decode(customerId)), StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                // not Base64: treated as a wrong account
            }
            if (account.equals(decoded) && passwordHash.equalsIgnoreCase(gatewayPassword)) {
                reply(ex, 200, "text/plain", brokerReply, "broker " + brokerReply);
            } else {
                reply(ex, 200, "text/plain", "INVALID PASSWORD", "invalid login for account " + decoded);
            }
        });
        server.createContext("/files/", ex -> {
            if (!method(ex, "GET")) return;
            Path file = fileIn(filesDir, ex.getRequestURI().getPath().substring("/files/".length()));
            if (file == null || !Files.isRegularFile(file)) {
                reply(ex, 404, "text/plain", "Not Found", "no such file");
                return;
            }
            byte[] data = Files.readAllBytes(file);
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data);
            log(ex, 200, "sent " + data.length + " bytes");
            ex.close();
        });
        server.createContext("/uploads/", ex -> {
            if (!method(ex, "PUT")) return;
            Path file = fileIn(uploadsDir, ex.getRequestURI().getPath().substring("/uploads/".length()));
            if (file == null) {
                reply(ex, 400, "text/plain", "Bad Request", "bad name");
                return;
            }
            byte[] data = ex.getRequestBody().readAllBytes();
            Files.createDirectories(uploadsDir);
            Files.write(file, data);
            reply(ex, 200, "text/plain", "OK", "stored " + data.length + " bytes in " + file);
        });
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gateway-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        System.out.println("gateway: listening on https://127.0.0.1:" + server.getAddress().getPort());
        return new GatewayStandIn(server, executor);
    }

    /** The port the server is bound to. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 8) {
            System.err.println("usage: GatewayStandIn port keystore account password brokerHost brokerPort filesDir uploadsDir [secure] [disabled]");
            System.exit(2);
        }
        boolean secure = false;
        boolean disabled = false;
        for (int i = 8; i < args.length; i++) {
            secure |= args[i].equals("secure");
            disabled |= args[i].equals("disabled");
        }
        start(Integer.parseInt(args[0]), Paths.get(args[1]), args[2], args[3], args[4], Integer.parseInt(args[5]),
                secure, Paths.get(args[6]), Paths.get(args[7]), disabled);
    }

    private static boolean method(HttpExchange ex, String expected) throws java.io.IOException {
        if (ex.getRequestMethod().equals(expected)) {
            return true;
        }
        reply(ex, 405, "text/plain", "Method Not Allowed", "method not allowed");
        return false;
    }

    private static void reply(HttpExchange ex, int status, String type, String text, String outcome) throws java.io.IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, data.length);
        ex.getResponseBody().write(data);
        log(ex, status, outcome);
        ex.close();
    }

    private static void log(HttpExchange ex, int status, String outcome) {
        System.out.println("gateway: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + status + " " + outcome);
    }

    /** The file of that plain name in dir, or null for an empty name or one with a path in it. */
    private static Path fileIn(Path dir, String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals("..") || name.equals(".")) {
            return null;
        }
        return dir.resolve(name);
    }

    /** The value of a string field in a small flat JSON object; undoes the escapes org.json puts in Base64 text. */
    private static String jsonString(String json, String field) {
        Matcher m = Pattern.compile("\"" + field + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return "";
        }
        return m.group(1).replace("\\/", "/").replace("\\n", "\n").replace("\\r", "\r");
    }

    private static String sha512(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
