// Stand-in for the Zebra Link-OS SDK class com.zebra.sdk.comm.UsbConnection, written from the
// app's calls. There is no USB printer here, so open() always fails.
package com.zebra.sdk.comm;

import android.hardware.usb.UsbDevice;

/**
 * USB link to a printer; never opens here.
 */
public class UsbConnection extends AbstractConnection {
    private final UsbDevice device;

    public UsbConnection(UsbDevice device) {
        this.device = device;
    }

    public String getSerialNumber() {
        return device == null ? null : device.getSerialNumber();
    }

    @Override
    public void open() throws ConnectionException {
        throw new ConnectionException("No USB printer here: cannot open a USB connection");
    }
}
