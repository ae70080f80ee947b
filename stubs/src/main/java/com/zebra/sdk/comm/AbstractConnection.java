// Part of the stand-in for the Zebra Link-OS SDK, written from the app's calls: the limits that
// every connection kind keeps, with the getters and setters the app calls.
package com.zebra.sdk.comm;

import java.io.InputStream;

/**
 * A connection's read timeout, wait for more data and largest piece written at once. Until a
 * subclass says otherwise it is never open: close does nothing and write is refused.
 */
public abstract class AbstractConnection implements Connection {
    protected int maxTimeoutForRead = 5000;
    protected int timeToWaitForMoreData = 500;
    protected int maxDataToWrite = 1024;

    @Override
    public int getMaxTimeoutForRead() {
        return maxTimeoutForRead;
    }

    public void setMaxTimeoutForRead(int maxTimeoutForRead) {
        this.maxTimeoutForRead = maxTimeoutForRead;
    }

    @Override
    public int getTimeToWaitForMoreData() {
        return timeToWaitForMoreData;
    }

    public void setTimeToWaitForMoreData(int timeToWaitForMoreData) {
        this.timeToWaitForMoreData = timeToWaitForMoreData;
    }

    public int getMaxDataToWrite() {
        return maxDataToWrite;
    }

    public void setMaxDataToWrite(int maxDataToWrite) {
        this.maxDataToWrite = maxDataToWrite;
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void write(InputStream data) throws ConnectionException {
        throw new ConnectionException("Connection is not open");
    }
}
