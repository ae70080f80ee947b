// Stand-in for the Zebra Link-OS SDK class com.zebra.sdk.printer.discovery.BluetoothDiscoverer,
// written from the app's calls. There is no Bluetooth radio here, so a scan finds nothing.
package com.zebra.sdk.printer.discovery;

import android.content.Context;

/**
 * Bluetooth scan for printers.
 */
public class BluetoothDiscoverer {

    private BluetoothDiscoverer() {
    }

    /** Scans off the caller's thread; with no radio it just reports the end. */
    public static void findPrinters(Context context, DiscoveryHandler handler) {
        new Thread(handler::discoveryFinished, "BluetoothDiscoverer").start();
    }
}
