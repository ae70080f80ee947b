// Stand-in for the Zebra Link-OS SDK class com.zebra.sdk.printer.discovery.DiscoveredPrinter,
// written from the app's calls.
package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;

import java.util.HashMap;
import java.util.Map;

/**
 * A printer a scan found: its address and what the scan learned about it.
 */
public abstract class DiscoveredPrinter {
    public final String address;
    protected final Map<String, String> discoveryDataMap = new HashMap<>();

    protected DiscoveredPrinter(String address) {
        this.address = address;
    }

    public Map<String, String> getDiscoveryDataMap() {
        return discoveryDataMap;
    }

    /** A new, unopened connection to this printer. */
    public abstract Connection getConnection();
}
