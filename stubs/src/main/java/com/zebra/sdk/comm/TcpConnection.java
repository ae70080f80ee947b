// Stand-in for the Zebra Link-OS SDK class com.zebra.sdk.comm.TcpConnection, written from the
// app's calls. A real socket to host:port; every printer request goes over it as one frame of the
// protocol described at the top of standin.PrinterStandIn.
package com.zebra.sdk.comm;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.IntConsumer;

/**
 * TCP link to a printer. Requests on one connection run one at a time.
 */
public class TcpConnection extends AbstractConnection {
    private final String address;
    private final int port;
    private volatile Socket socket;

    public TcpConnection(String address, int port) {
        this.address = address;
        this.port = port;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public synchronized void open() throws ConnectionException {
        if (isConnected()) {
            return;
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(address, port), maxTimeoutForRead);
            s.setSoTimeout(maxTimeoutForRead);
            socket = s;
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            throw new ConnectionException("Could not connect to " + address + ":" + port + ": " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    @Override
    public boolean isConnected() {
        Socket s = socket;
        return s != null && !s.isClosed();
    }

    @Override
    public void write(InputStream data) throws ConnectionException {
        try {
            sendRequest("WRITE", data.readAllBytes());
        } catch (IOException e) {
            throw new ConnectionException("Could not read the data to write: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void setMaxTimeoutForRead(int maxTimeoutForRead) {
        this.maxTimeoutForRead = maxTimeoutForRead;
        try {
            if (isConnected()) {
                socket.setSoTimeout(maxTimeoutForRead);
            }
        } catch (IOException ignored) {
            // applied again at the next request
        }
    }

    /**
     * Sends one request with this connection's timeouts and returns the reply's payload.
     */
    public byte[] sendRequest(String verb, byte[]... fields) throws ConnectionException {
        return sendRequest(verb, fields, maxTimeoutForRead, timeToWaitForMoreData, null);
    }

    /**
     * Sends one request (verb line, then each field as "length\n" and its bytes, written in pieces
     * of at most getMaxDataToWrite() bytes) and reads the reply ("OK length\n" and bytes, or
     * "ERR message\n"). The first reply byte must come within readTimeout ms, each further read
     * within waitTimeout ms. sent, if given, gets the bytes of the current field written so far.
     * A failed transfer closes the socket; an ERR reply leaves it open.
     */
    public synchronized byte[] sendRequest(String verb, byte[][] fields, int readTimeout, int waitTimeout, IntConsumer sent) throws ConnectionException {
        if (!isConnected()) {
            throw new ConnectionException("Connection is not open");
        }
        String status;
        byte[] payload = null;
        try {
            OutputStream out = socket.getOutputStream();
            out.write((verb + "\n").getBytes(StandardCharsets.UTF_8));
            for (byte[] field : fields) {
                out.write((field.length + "\n").getBytes(StandardCharsets.UTF_8));
                int step = Math.max(1, maxDataToWrite);
                for (int off = 0; off < field.length; off += step) {
                    int n = Math.min(step, field.length - off);
                    out.write(field, off, n);
                    out.flush();
                    if (sent != null) {
                        sent.accept(off + n);
                    }
                }
            }
            out.flush();
            InputStream in = socket.getInputStream();
            socket.setSoTimeout(readTimeout);
            int first = in.read();
            if (first < 0) {
                throw new EOFException("printer closed the connection");
            }
            socket.setSoTimeout(waitTimeout);
            status = (char) first + readLine(in);
            if (status.startsWith("OK ")) {
                payload = readFully(in, Integer.parseInt(status.substring(3).trim()));
            }
            socket.setSoTimeout(maxTimeoutForRead);
        } catch (IOException | RuntimeException e) {
            close();
            throw new ConnectionException("Request " + verb + " to " + address + ":" + port + " failed: " + e.getMessage(), e);
        }
        if (payload == null) {
            throw new ConnectionException("Printer refused " + verb + ": " + status.replaceFirst("^ERR ?", ""));
        }
        return payload;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new EOFException("printer closed the connection");
            }
            line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = in.readNBytes(length);
        if (data.length < length) {
            throw new EOFException("printer closed the connection");
        }
        return data;
    }
}
