// Stand-in for the Zebra Link-OS SDK class com.zebra.sdk.printer.discovery.NetworkDiscoverer,
// written from the app's calls. Instead of a broadcast it asks each printer listed in the system
// property "zebra.printers" ("host:port,host:port") for its serial.
package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.SGD;

import java.util.ArrayList;
import java.util.List;

/**
 * Network scan for printers.
 */
public class NetworkDiscoverer {
    public static final String PRINTERS_PROPERTY = "zebra.printers";

    private NetworkDiscoverer() {
    }

    /**
     * Scans off the caller's thread: reports each listed printer that answers with its serial,
     * then discoveryFinished(); a malformed list calls discoveryError instead.
     */
    public static void findPrinters(DiscoveryHandler handler) {
        new Thread(() -> scan(handler), "NetworkDiscoverer").start();
    }

    private static void scan(DiscoveryHandler handler) {
        List<String> hosts = new ArrayList<>();
        List<Integer> ports = new ArrayList<>();
        try {
            for (String entry : System.getProperty(PRINTERS_PROPERTY, "").split(",")) {
                entry = entry.trim();
                if (entry.isEmpty()) {
                    continue;
                }
                int colon = entry.lastIndexOf(':');
                hosts.add(entry.substring(0, colon));
                ports.add(Integer.parseInt(entry.substring(colon + 1)));
            }
        } catch (RuntimeException e) {
            handler.discoveryError("Bad " + PRINTERS_PROPERTY + " list: " + System.getProperty(PRINTERS_PROPERTY));
            return;
        }
        for (int i = 0; i < hosts.size(); i++) {
            TcpConnection connection = new TcpConnection(hosts.get(i), ports.get(i));
            String serial;
            try {
                connection.open();
                serial = SGD.GET("device.unique_id", connection);
            } catch (Exception e) {
                // a printer that doesn't answer is left out
                continue;
            } finally {
                connection.close();
            }
            handler.foundPrinter(new DiscoveredPrinterNetwork(hosts.get(i), ports.get(i), serial));
        }
        handler.discoveryFinished();
    }
}
