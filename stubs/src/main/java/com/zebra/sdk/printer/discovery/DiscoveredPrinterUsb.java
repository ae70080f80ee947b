// Stand-in for the Zebra Link-OS SDK class com.zebra.sdk.printer.discovery.DiscoveredPrinterUsb,
// written from the app's calls. No USB printer is found here.
package com.zebra.sdk.printer.discovery;

import android.hardware.usb.UsbDevice;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.UsbConnection;

/**
 * A USB printer.
 */
public class DiscoveredPrinterUsb extends DiscoveredPrinter {
    public final UsbDevice device;

    public DiscoveredPrinterUsb(String address, UsbDevice device) {
        super(address);
        this.device = device;
    }

    @Override
    public Connection getConnection() {
        return new UsbConnection(device);
    }
}
