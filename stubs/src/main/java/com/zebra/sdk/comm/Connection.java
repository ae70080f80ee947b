// Stand-in for the Zebra Link-OS SDK interface com.zebra.sdk.comm.Connection, written from the
// app's calls. Only TcpConnection opens; it talks to standin.PrinterStandIn.
package com.zebra.sdk.comm;

import java.io.InputStream;

/**
 * A link to one printer.
 */
public interface Connection {

    void open() throws ConnectionException;

    void close() throws ConnectionException;

    boolean isConnected();

    /** Sends the stream's bytes to the printer as they are (e.g. ZPL). */
    void write(InputStream data) throws ConnectionException;

    /** Milliseconds to wait for the first byte of a reply. */
    int getMaxTimeoutForRead();

    /** Milliseconds to wait for each further part of a reply once it has started. */
    int getTimeToWaitForMoreData();
}
