// Stand-in for the Zebra Link-OS SDK class com.zebra.sdk.comm.BluetoothConnection, written from
// the app's calls. There is no Bluetooth radio here, so open() always fails.
package com.zebra.sdk.comm;

/**
 * Bluetooth link to a printer by MAC address; never opens here.
 */
public class BluetoothConnection extends AbstractConnection {
    private final String macAddress;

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
}
