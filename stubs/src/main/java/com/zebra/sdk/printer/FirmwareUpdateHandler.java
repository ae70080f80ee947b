// Stand-in for the Zebra Link-OS SDK interface com.zebra.sdk.printer.FirmwareUpdateHandler,
// written from the app's calls.
package com.zebra.sdk.printer;

/**
 * Told how a firmware update goes.
 */
public interface FirmwareUpdateHandler {

    void progressUpdate(int kilobytesSent, int totalKilobytesToSend);

    void firmwareDownloadComplete();

    void printerOnline(ZebraPrinterLinkOs printerLinkOs, String printerName);
}
