// Stand-in for the Zebra Link-OS SDK interface com.zebra.sdk.printer.ZebraPrinter, written from
// the app's calls.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * A printer reached over a connection.
 */
public interface ZebraPrinter {

    /** Asks the printer for its head, paper and ribbon state. */
    PrinterStatus getCurrentStatus() throws ConnectionException;

    Connection getConnection();
}
