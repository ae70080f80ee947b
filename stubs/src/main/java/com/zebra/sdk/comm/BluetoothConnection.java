// Stand-in for the Zebra Link-OS SDK class com.zebra.sdk.comm.BluetoothConnection, written from
// the app's calls. There is no Bluetooth radio here, so open() always fails.
package com.zebra.sdk.comm;

import java.io.InputStream;

/**
 * Bluetooth link to a printer by MAC address; never opens here.
 */
public class BluetoothConnection implements Connection {
    private final String macAddress;
    private int maxTimeoutForRead = 5000;
    private int timeToWaitForMoreData = 500;
    private int maxDataToWrite = 1024;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMACAddress() {
        return macAddress;
    }

    @Override
    public void open() throws ConnectionException {
        throw new ConnectionException("No Bluetooth radio here: cannot open " + macAddress);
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
}
