/*
 * Pushes a firmware file to one printer on a background thread, using the Zebra SDK's
 * unconditional update. It finds the printer's cached Connection by the combined thing and
 * customer ID, opens it if needed and starts the update. It then waits ten minutes, evicts the
 * printer from ThingsUtility's cache and removes its entry from
 * MessageProcessor.firmwareUpgradeThreadList. The keepRunning flag, cleared by the update
 * callbacks or after the wait, ends the retry loop early.
 */
package com.lanrotra.zebraprinterconnector.thing;

import com.lanrotra.zebraprinterconnector.AppConst;
import com.lanrotra.zebraprinterconnector.CameraBlockService;
import com.lanrotra.zebraprinterconnector.Utility;
import com.lanrotra.zebraprinterconnector.logging.Logger;
import com.lanrotra.zebraprinterconnector.mqtt.MessageProcessor;
import com.lanrotra.zebraprinterconnector.mqtt.ThingsUtility;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

public class FirmwareUpgradeThread extends Thread {
    private String thingId;
    private String filePath;
    private String customerId;
    /**
     * Replaced by the printer's own connection when the printerOnline callback fires.
     */
    Connection connection;
    /**
     * Shared between this thread's retry loop and the update handler's callbacks; clearing it
     * stops further tries.
     */
    boolean keepRunning;

    public FirmwareUpgradeThread(String thingId, String filePath, String customerId) {
        this.filePath = filePath;
        this.thingId = thingId;
        this.customerId = customerId;
    }

    @Override
    public void run() {
        try {
            performFirmwareUpgrade();
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    public void performFirmwareUpgrade() {
        keepRunning = true;
        int counter = 0;
        // counter goes up at the start of each pass, so the loop makes at most MAX_ACTION_RETRY
        // attempts. A pass that finds no connection, fails to open one, or throws uses up one try.
        while (keepRunning && counter < AppConst.MAX_ACTION_RETRY) {
            ++counter;
            try {
                Logger.logInfo("trying : " + counter + " action : FirmwareUpgrade");
                connection = CameraBlockService.connections.get(Utility.getCombineThingIDCustomerID(thingId, customerId));
                // A cached but closed connection is opened here; a missing (null) one skips the
                // update and moves on to the next try.
                if (connection != null && !connection.isConnected())
                    connection.open();

                if (connection != null && connection.isConnected()) {
                    Logger.logInfo("filepath : " + filePath);
                    Logger.logInfo("start upgrading..");
                    ZebraPrinterFactory.getLinkOsPrinter(connection).updateFirmwareUnconditionally(filePath, new FirmwareUpdateHandler() {
                        @Override
                        public void progressUpdate(int kilobytesSent, int totalKilobytesToSend) {
                            // Completion is detected when the sent count equals the total. At that
                            // point the list entry is removed and the printer evicted from the
                            // cache, before the ten-minute wait ends.
                            if (kilobytesSent == totalKilobytesToSend) {
                                Logger.logInfo("Progress update is complete");
                                MessageProcessor.firmwareUpgradeThreadList.remove(thingId);
                                ThingsUtility.removePrinterFromCache(Utility.getCombineThingIDCustomerID(thingId, customerId), true);
                            }
                        }

                        @Override
                        public void firmwareDownloadComplete() {
                            Logger.logInfo("Firmware download complete in Update Firmware");
                            keepRunning = false;
                        }

                        @Override
                        public void printerOnline(ZebraPrinterLinkOs printerLinkOs, String printerName) {
                            connection = printerLinkOs.getConnection();
                            keepRunning = false;
                        }
                    });

                    // Blocks for 10 * 60 * 1000 = 600000 ms, whatever the callbacks report, before
                    // the cleanup below.
                    Thread.sleep(10 * 60 * 1000);
                    ThingsUtility.removePrinterFromCache(Utility.getCombineThingIDCustomerID(thingId, customerId), true);
                    MessageProcessor.firmwareUpgradeThreadList.remove(thingId);
                    keepRunning = false;
                }
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
        // The cache entry is removed again on every exit. keepRunning is still true only when all
        // tries ran out without completing a wait, and then the list entry is removed here.
        ThingsUtility.removePrinterFromCache(Utility.getCombineThingIDCustomerID(thingId, customerId), true);
        if (keepRunning)
            MessageProcessor.firmwareUpgradeThreadList.remove(thingId);
    }
}
