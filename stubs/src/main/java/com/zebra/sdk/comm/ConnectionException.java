// Stand-in for the Zebra Link-OS SDK class com.zebra.sdk.comm.ConnectionException, written from
// the app's calls.
package com.zebra.sdk.comm;

/**
 * A connection could not be opened, or a request to the printer failed.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
