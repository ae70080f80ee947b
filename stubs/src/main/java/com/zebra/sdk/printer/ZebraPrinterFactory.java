// Stand-in for the Zebra Link-OS SDK class com.zebra.sdk.printer.ZebraPrinterFactory, written from
// the app's calls. Its printers send each request to the printer over the TcpConnection.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.settings.Setting;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Gives the printer behind a connection.
 */
public class ZebraPrinterFactory {

    private ZebraPrinterFactory() {
    }

    public static ZebraPrinter getInstance(Connection connection) throws ConnectionException {
        // Only checks that the connection is an open TcpConnection and sends nothing to the
        // printer. The Link-OS SDK instead asks the printer for its control language and also
        // accepts open Bluetooth and USB connections.
        SGD.channel(connection);
        return new LinkOsPrinter(connection);
    }

    public static ZebraPrinterLinkOs getLinkOsPrinter(Connection connection) throws ConnectionException {
        SGD.channel(connection);
        return new LinkOsPrinter(connection);
    }

    /** Every printer here is a Link-OS printer. */
    public static ZebraPrinterLinkOs createLinkOsPrinter(ZebraPrinter printer) {
        return printer instanceof ZebraPrinterLinkOs ? (ZebraPrinterLinkOs) printer : null;
    }

    private static class LinkOsPrinter implements ZebraPrinterLinkOs {
        private final Connection connection;

        LinkOsPrinter(Connection connection) {
            this.connection = connection;
        }

        @Override
        public Connection getConnection() {
            return connection;
        }

        @Override
        public PrinterStatus getCurrentStatus() throws ConnectionException {
            Properties status = properties(SGD.channel(connection).sendRequest("STATUS"));
            return new PrinterStatus(Boolean.parseBoolean(status.getProperty("head_open")),
                    Boolean.parseBoolean(status.getProperty("paper_out")),
                    Boolean.parseBoolean(status.getProperty("ribbon_out")));
        }

        @Override
        public Map<String, Setting> getAllSettings() throws ConnectionException {
            Properties all = properties(SGD.channel(connection).sendRequest("SETTINGS"));
            Map<String, Setting> settings = new HashMap<>();
            for (String name : all.stringPropertyNames()) {
                settings.put(name, new Setting(all.getProperty(name)));
            }
            return settings;
        }

        @Override
        public void storeFileOnPrinter(byte[] fileData, String filePath) throws ConnectionException {
            SGD.channel(connection).sendRequest("STORE", SGD.utf8(filePath), fileData);
        }

        @Override
        public void updateFirmwareUnconditionally(String firmwareFilePath, FirmwareUpdateHandler handler) throws ConnectionException {
            byte[] firmware;
            try {
                firmware = Files.readAllBytes(Paths.get(firmwareFilePath));
            } catch (IOException e) {
                throw new ConnectionException("Could not read firmware file " + firmwareFilePath + ": " + e.getMessage(), e);
            }
            int totalKb = (firmware.length + 1023) / 1024;
            int[] lastKb = {-1};
            if (firmware.length == 0) {
                handler.progressUpdate(0, 0);
            }
            SGD.channel(connection).sendRequest("FIRMWARE", new byte[][]{firmware},
                    connection.getMaxTimeoutForRead(), connection.getTimeToWaitForMoreData(), sent -> {
                        int kb = (sent + 1023) / 1024;
                        if (kb != lastKb[0]) {
                            lastKb[0] = kb;
                            handler.progressUpdate(kb, totalKb);
                        }
                    });
            handler.firmwareDownloadComplete();
            handler.printerOnline(this, SGD.GET("device.friendly_name", connection));
        }

        private static Properties properties(byte[] text) throws ConnectionException {
            Properties p = new Properties();
            try {
                p.load(new StringReader(new String(text, StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new ConnectionException("Bad reply from printer: " + e.getMessage(), e);
            }
            return p;
        }
    }
}
