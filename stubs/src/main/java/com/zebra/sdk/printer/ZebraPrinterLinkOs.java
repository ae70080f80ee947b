// Stand-in for the Zebra Link-OS SDK interface com.zebra.sdk.printer.ZebraPrinterLinkOs, written
// from the app's calls.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.settings.Setting;

import java.util.Map;

/**
 * A Link-OS printer: settings, stored files and firmware.
 */
public interface ZebraPrinterLinkOs extends ZebraPrinter {

    /** Every setting of the printer, by name. */
    Map<String, Setting> getAllSettings() throws ConnectionException;

    /** Stores fileData on the printer under filePath, e.g. "E:LABEL.ZPL". */
    void storeFileOnPrinter(byte[] fileData, String filePath) throws ConnectionException;

    /** Sends the local firmware file to the printer, reporting to handler. */
    void updateFirmwareUnconditionally(String firmwareFilePath, FirmwareUpdateHandler handler) throws ConnectionException;
}
