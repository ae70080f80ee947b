// Stand-in for the Zebra Link-OS SDK interface
// com.zebra.sdk.printer.discovery.DiscoveryHandler, written from the app's calls.
package com.zebra.sdk.printer.discovery;

/**
 * Told of each printer a scan finds, then of the scan's end or failure.
 */
public interface DiscoveryHandler {

    void foundPrinter(DiscoveredPrinter printer);

    void discoveryFinished();

    void discoveryError(String message);
}
