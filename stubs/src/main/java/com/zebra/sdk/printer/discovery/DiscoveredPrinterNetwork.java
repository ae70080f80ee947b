// Stand-in for the Zebra Link-OS SDK class
// com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork, written from the app's calls.
package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;

/**
 * A network printer; its data map holds SERIAL_NUMBER and PORT_NUMBER.
 */
public class DiscoveredPrinterNetwork extends DiscoveredPrinter {

    public DiscoveredPrinterNetwork(String address, int port, String serialNumber) {
        super(address);
        discoveryDataMap.put("SERIAL_NUMBER", serialNumber);
        discoveryDataMap.put("PORT_NUMBER", String.valueOf(port));
    }

    @Override
    public Connection getConnection() {
        return new TcpConnection(address, Integer.parseInt(discoveryDataMap.get("PORT_NUMBER")));
    }
}
