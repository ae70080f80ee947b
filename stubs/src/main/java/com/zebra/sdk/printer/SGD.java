// Stand-in for the Zebra Link-OS SDK class com.zebra.sdk.printer.SGD, written from the app's
// calls. Each call is one request to the printer over a TcpConnection.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Set-Get-Do commands: read, change or run a named printer setting.
 */
public class SGD {

    private SGD() {
    }

    public static String GET(String setting, Connection connection) throws ConnectionException {
        return new String(channel(connection).sendRequest("GET", utf8(setting)), StandardCharsets.UTF_8);
    }

    public static void SET(String setting, String value, Connection connection) throws ConnectionException {
        channel(connection).sendRequest("SET", utf8(setting), utf8(value));
    }

    /** Runs the command and writes the printer's answer to response. */
    public static void DO(OutputStream response, String setting, String value, Connection connection) throws ConnectionException {
        DO(response, setting, value, connection, connection.getMaxTimeoutForRead(), connection.getTimeToWaitForMoreData());
    }

    public static void DO(OutputStream response, String setting, String value, Connection connection,
                          int maxTimeoutForRead, int timeToWaitForMoreData) throws ConnectionException {
        byte[] answer = channel(connection).sendRequest("DO", new byte[][]{utf8(setting), utf8(value)},
                maxTimeoutForRead, timeToWaitForMoreData, null);
        try {
            response.write(answer);
        } catch (IOException e) {
            throw new ConnectionException("Could not write the response: " + e.getMessage(), e);
        }
    }

    /** The open TCP connection behind connection; only those reach a printer here. */
    static TcpConnection channel(Connection connection) throws ConnectionException {
        if (connection instanceof TcpConnection && connection.isConnected()) {
            return (TcpConnection) connection;
        }
        throw new ConnectionException("Connection is not open");
    }

    static byte[] utf8(String s) {
        return (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
    }
}
