/*
 * Routes each incoming MQTT message for a printer thing by its "subTopic" field to a handler, and
 * most handlers answer with a JSON reply through MQTTManager.publish. The handlers share state
 * kept in CameraBlockService: the printerThings cache and the connections map, both keyed by
 * Utility.getCombineThingIDCustomerID(thingId, customerId). The two static maps below add
 * per-thing state: one blocks most work while a thing is listed there, and the other limits how
 * often compliance updates re-read the printer. Log upload takes two messages: "uploadLogs" asks
 * for an upload URL, and the later "GetS3UploadURLResponse" does the upload and reports the
 * result.
 */
package com.lanrotra.zebraprinterconnector.mqtt;

import android.net.Uri;
import android.os.Environment;

import com.lanrotra.zebraprinterconnector.AppConst;
import com.lanrotra.zebraprinterconnector.AppPreferences;
import com.lanrotra.zebraprinterconnector.BlockCamApplication;
import com.lanrotra.zebraprinterconnector.CameraBlockService;
import com.lanrotra.zebraprinterconnector.Utility;
import com.lanrotra.zebraprinterconnector.database.PrinterDBHandler;
import com.lanrotra.zebraprinterconnector.logging.Logger;
import com.lanrotra.zebraprinterconnector.thing.PrinterModel;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.UsbConnection;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Holds only static handlers and two static maps, so every caller shares the same state; no
 * instance is ever needed.
 */
public class MessageProcessor {

    /**
     * Keyed by the plain thingId, not the combined key. While a thing has an entry, "update",
     * "propertyJob", "actionJob", "uploadLogs" and "GetS3UploadURLResponse" are logged and dropped
     * with no reply, but the delete, password, registration and name-change subtopics still run.
     * The values are never read here, and nothing in this class adds or removes entries.
     */
    public static HashMap<String, String> firmwareUpgradeThreadList = new HashMap<>();

    /**
     * Keyed by the combined thing/customer ID, this stores the epoch milliseconds at which
     * updateProperties last passed its refresh gate. A refresh from a non-compliance update also
     * sets it, which restarts the window for compliance updates.
     */
    public static HashMap<String, Long> lastDeviceUpdateTime = new HashMap<>();

    /**
     * Entry point for one raw message. The content must pass ThingsUtility.validateData and must
     * hold "subTopic" and "data"; if either key is missing, the JSON getters throw, the outer
     * catch logs the error, and no reply is sent. Subtopics with no matching case are dropped
     * without a log line. No exception from any handler reaches the caller.
     */
    public static void processMessage(String content, final String thingId, final String customerId) {
        try {

            if (ThingsUtility.validateData(content)) {
                JSONObject jsonMessage = new JSONObject(content);
                String subtopic = jsonMessage.getString("subTopic");
                JSONObject data = jsonMessage.getJSONObject("data");
                // A switch on a String compares with equals, so subtopic names must match exactly,
                // including case.
                switch (subtopic) {
                    case "update":
                        if (!firmwareUpgradeThreadList.containsKey(thingId)) {
                            updateProperties(data, thingId, customerId);
                        } else {
                            Logger.logInfo("update job is not being process because of firmware upgrade is being process");
                        }
                        break;

                    case "propertyJob":
                        if (!firmwareUpgradeThreadList.containsKey(thingId)) {
                            processPropertyJob(data, thingId, customerId);
                        } else {
                            Logger.logInfo("propertyJob job is not being process because of firmware upgrade is being process");
                        }
                        break;

                    case "actionJob":
                        if (!firmwareUpgradeThreadList.containsKey(thingId)) {
                            processActionJob(data, thingId, customerId);
                        } else {
                            Logger.logInfo("actionJob job is not being process because of firmware upgrade is being process");
                        }
                        break;

                    // The cases from here through "nameChange" skip the firmware-upgrade check and
                    // run even while an upgrade is in progress.
                    case "DeleteDevice":
                        processDeleteDevice(data, thingId, customerId);
                        break;

                    case "secretPassword":
                        processSecretPassword(data, thingId, customerId);
                        break;

                    case "registrationFailed":
                        processRegistrationFailed(data, thingId, customerId);
                        break;

                    case "nameChange":
                        processNameChange(data, thingId, customerId);
                        break;

                    case "uploadLogs":
                        if (!firmwareUpgradeThreadList.containsKey(thingId)) {
                            processUploadLogs(data, thingId, customerId);
                        } else {
                            Logger.logInfo("actionJob job is not being process because of firmware upgrade is being process");
                        }
                        break;

                    case "GetS3UploadURLResponse":
                        if (!firmwareUpgradeThreadList.containsKey(thingId)) {
                            processGetS3UploadURLResponse(data, thingId, customerId);
                        } else {
                            Logger.logInfo("actionJob job is not being process because of firmware upgrade is being process");
                        }
                        break;
                }
            } else {
                Logger.logInfo("Invalid message");
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Builds a snapshot of printer properties and always publishes an "updateResponse", even after
     * a failure. isSuccess is true only when the whole property block below finished. The snapshot
     * comes from the cached PrinterModel, or from a fresh read over the live connection when the
     * throttle allows it.
     */
    private static void updateProperties(final JSONObject object, final String thingId, final String customerId) {
        // Defaults to an empty string so the contains check below works when "jobDetails" is
        // absent; the value is echoed back unchanged in the reply.
        String jobDetails = "";
        final JSONObject dataObject = new JSONObject();
        final JSONObject properties = new JSONObject();
        boolean isPropertyValueUpdated = false;
        try {
            if (object.has("jobDetails")) {
                jobDetails = object.getString("jobDetails");
            }

            // Any jobDetails text containing "COMPLIANCE_UPDATE" counts as a compliance update,
            // wherever the substring appears.
            final boolean isCompliance = jobDetails.contains("COMPLIANCE_UPDATE");
            Logger.logInfo("Processing Update");
            // Starts with the cached model, which may be stale or null. It is replaced only when a
            // connected link allows a fresh read.
            PrinterModel printer = CameraBlockService.printerThings.get(Utility.getCombineThingIDCustomerID(thingId, customerId));

            final long currentTimeMillis = System.currentTimeMillis();
            long previousTimeMillis = 0;

            // With no entry the previous time stays 0, so the first compliance update for a thing
            // always passes the gate.
            if (lastDeviceUpdateTime.containsKey(Utility.getCombineThingIDCustomerID(thingId, customerId))) {
                previousTimeMillis = lastDeviceUpdateTime.get(Utility.getCombineThingIDCustomerID(thingId, customerId));
            }

            // compliance updates re-read the printer at most once every five minutes
            if (!isCompliance || (previousTimeMillis + 300000L) < currentTimeMillis) {

                // The timestamp is stored before the connection is checked, so a failed read still
                // starts a new window. For example, a store at 1,000,000 ms followed by a
                // compliance update at 1,200,000 ms gives 1,300,000 < 1,200,000, which is false,
                // so the cached data is reported.
                lastDeviceUpdateTime.put(Utility.getCombineThingIDCustomerID(thingId, customerId), System.currentTimeMillis());
                final Connection connection = CameraBlockService.connections.get(Utility.getCombineThingIDCustomerID(thingId, customerId));
                if (connection != null && connection.isConnected()) {
                    // getDataFromPrinter may return a different or null model, and that result
                    // replaces the cached reference used below.
                    printer = CameraBlockService.getDataFromPrinter(printer, connection);
                    Logger.logInfo("update job with new data");
                }
                // When the read gave no model, or no connected link exists, the thing is removed
                // from the cache. The same combined key is then checked again before any
                // properties are built.
                if (printer == null || connection == null || !connection.isConnected()) {
                    ThingsUtility.removePrinterFromCache(Utility.getCombineThingIDCustomerID(thingId, customerId), true);
                }
            } else {
                Logger.logInfo("update job with old data");
            }
            // All three conditions must hold: a non-null model, a non-empty thingId, and an entry
            // still present in printerThings. Otherwise the reply goes out with empty properties
            // and isSuccess false.
            if (printer != null && !Utility.isNullOrEmpty(thingId) && CameraBlockService.printerThings.containsKey(Utility.getCombineThingIDCustomerID(thingId, customerId))) {

                // Each string property is added only when it is non-empty, so the dashboard keys
                // present in the reply vary from one call to the next.
                if (!Utility.isNullOrEmpty(printer.getBluetoothFriendlyName())) {
                    properties.put("Bluetooth Name", printer.getBluetoothFriendlyName());
                }

                // The three connection timing values are added with no emptiness check, so they
                // appear in every successful snapshot.
                properties.put("Timeout for Read", printer.getMaxTimeoutForRead());

                properties.put("Max Data to Write(Bytes)", printer.getMaxDataToWrite());

                properties.put("Time wait for Data", printer.getTimeToWaitForMoreData());

                if (!Utility.isNullOrEmpty(printer.getHeadStatus())) {
                    properties.put("Printer Head Status", printer.getHeadStatus());
                }

                if (!Utility.isNullOrEmpty(printer.getPaperStatus())) {
                    properties.put("Paper Out", printer.getPaperStatus());
                }

                if (!Utility.isNullOrEmpty(printer.getRibbonStatus())) {
                    properties.put("Ribbon Out Status", printer.getRibbonStatus());
                }

                if (!Utility.isNullOrEmpty(printer.getPrintSpeed())) {
                    properties.put("Print Speed", printer.getPrintSpeed());
                }

                if (!Utility.isNullOrEmpty(printer.getBatteryPercentage())) {
                    properties.put("BatteryPercent", printer.getBatteryPercentage());
                }

                if (!Utility.isNullOrEmpty(printer.getDeviceUptime())) {
                    properties.put("Device Uptime", printer.getDeviceUptime());
                }

                if (!Utility.isNullOrEmpty(printer.getTotalJobs())) {
                    properties.put("Total Jobs Applied", printer.getTotalJobs());
                }

                if (!Utility.isNullOrEmpty(printer.getAvailablePhysicalMemory())) {
                    properties.put("AvailablePhysicalMemory", printer.getAvailablePhysicalMemory());
                }

                if (!Utility.isNullOrEmpty(printer.getTotalPhysicalMemory())) {
                    properties.put("TotalPhysicalMemory", printer.getTotalPhysicalMemory());
                }

                if (!Utility.isNullOrEmpty(printer.getAvailableStorageMemory())) {
                    properties.put("AvailableStorageMemory", printer.getAvailableStorageMemory());
                }

                if (!Utility.isNullOrEmpty(printer.getTotalStorageMemory())) {
                    properties.put("TotalStorageMemory", printer.getTotalStorageMemory());
                }

                if (!Utility.isNullOrEmpty(printer.getModelName())) {
                    properties.put("Model Name", printer.getModelName());
                }

                if (!Utility.isNullOrEmpty(printer.getBatterySerial())) {
                    properties.put("Battery Serial", printer.getBatterySerial());
                }

                if (!Utility.isNullOrEmpty(printer.getFirmwareVersion())) {
                    properties.put("Firmware Version", printer.getFirmwareVersion());
                }

                if (!Utility.isNullOrEmpty(printer.getMacAddress())) {
                    properties.put("MAC Address", printer.getMacAddress());
                }

                if (!Utility.isNullOrEmpty(printer.getConnectionType())) {
                    properties.put("Interface Type", printer.getConnectionType());
                }

                if (!Utility.isNullOrEmpty(printer.getIPAddress())) {
                    properties.put("IP Address", printer.getIPAddress());
                }

                // Taken from this device's own clock through Utility.getDeviceTime, not from the
                // printer.
                final String deviceTime = Utility.getDeviceTime();
                if (!Utility.isNullOrEmpty(deviceTime)) {
                    properties.put("DeviceDateTime", deviceTime);
                }

                if (!Utility.isNullOrEmpty(printer.getIsLogsEnabled())) {
                    properties.put("Logs Enabled", printer.getIsLogsEnabled());
                }

                if (!Utility.isNullOrEmpty(printer.getErrorPacketsReceived())) {
                    properties.put("Error Packets Received", printer.getErrorPacketsReceived());
                }

                if (!Utility.isNullOrEmpty(printer.getTotalPacketsReceived())) {
                    properties.put("Total Packets Received", printer.getTotalPacketsReceived());
                }

                if (!Utility.isNullOrEmpty(printer.getErrorPacketsSent())) {
                    properties.put("Error Packets Sent", printer.getErrorPacketsSent());
                }

                if (!Utility.isNullOrEmpty(printer.getTotalPacketsSent())) {
                    properties.put("Total Packets Sent", printer.getTotalPacketsSent());
                }

                if (!Utility.isNullOrEmpty(printer.getNetworkSpeed())) {
                    properties.put("Network Speed(Mbps)", printer.getNetworkSpeed());
                }

                if (!Utility.isNullOrEmpty(printer.getTransmissionRate())) {
                    properties.put("Transmission Rate", printer.getTransmissionRate());
                }

                if (!Utility.isNullOrEmpty(printer.getSignalStrength())) {
                    properties.put("Signal Strength(%)", printer.getSignalStrength());
                }
                // Reached only when every put above succeeded. If one throws, the catch leaves
                // this false, but the properties already added are still sent.
                isPropertyValueUpdated = true;
            } else {
                Logger.logInfo("no things in available with thingID " + thingId);
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }

        // A separate try, so a failure while gathering properties still produces a reply.
        try {
            dataObject.put("subTopic", "updateResponse");
            final boolean isSuccess = isPropertyValueUpdated;
            final String jobDetail = jobDetails;
            // An anonymous JSONObject subclass filled in its instance initializer. Java captures
            // only effectively final locals there, which is why isSuccess and jobDetail are copied
            // into finals first.
            dataObject.put("data", new JSONObject() {{
                put("thingId", thingId);
                put("properties", properties);
                put("isSuccess", isSuccess);
                put("jobDetails", jobDetail);
            }});

            MQTTManager.publish(thingId, dataObject.toString(), customerId);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Applies each key of "propertyPayload" to the thing's connection and replies
     * "propertyJobResponse" with the original job object plus an isSuccess flag. Keys are
     * compared, ignoring case, with ThingsUtility.formatName of the display names used by
     * updateProperties. Keys that match none of them are skipped and do not change the result.
     */
    private static void processPropertyJob(JSONObject jsonObject, final String thingId, final String customerId) {
        boolean isSuccess = false;
        try {
            Logger.logInfo("Processing Property Job " + jsonObject.toString());

            // Starts true, so a job with no "propertyPayload", or an empty one, reports success.
            boolean isUpdated = true;
            if (jsonObject.has("propertyPayload")) {
                JSONObject payload = jsonObject.getJSONObject("propertyPayload");

                Iterator<String> keys = payload.keys();
                while (keys.hasNext()) {
                    // loop to get the dynamic key
                    String key = keys.next();

                    // getString also turns numbers into text, so only a truly empty value fails
                    // here. After that, the isUpdated guards skip every later known key. For
                    // example, payload {A: "", B: 5} with B a timing key leaves B unapplied and
                    // reports failure.
                    if (Utility.isNullOrEmpty(payload.getString(key))) {
                        isUpdated = false;
                        continue;
                    }
                    // bluetooth name
                    if (isUpdated && key.equalsIgnoreCase(ThingsUtility.formatName("Bluetooth Name"))) {

                        // Each setter's boolean result becomes the new isUpdated. A false from an
                        // offline device stops the remaining keys the same way an empty value
                        // does.
                        isUpdated = updateBluetoothName(payload.getString(key), thingId, customerId);
                        continue;
                    }
                    // time_wait_for_data
                    if (isUpdated && key.equalsIgnoreCase(ThingsUtility.formatName("Time wait for Data"))) {

                        // getInt throws when the value is not numeric. The exception leaves the
                        // loop through the catches below, so isSuccess stays false and later keys
                        // are not applied.
                        isUpdated = updateTimeToWaitForMoreData(payload.getInt(key), thingId, customerId);
                        continue;
                    }
                    // max timeout for read
                    if (isUpdated && key.equalsIgnoreCase(ThingsUtility.formatName("Timeout for Read"))) {

                        isUpdated = updateMaxTimeoutForRead(payload.getInt(key), thingId, customerId);
                        continue;
                    }
                    // max data to write
                    if (isUpdated && key.equalsIgnoreCase(ThingsUtility.formatName("Max Data to Write(Bytes)"))) {
                        isUpdated = updateMaxDataToWrite(payload.getInt(key), thingId, customerId);
                    }

                }
            }
            isSuccess = isUpdated;
        } catch (ConnectionException | NullPointerException cex) {
            Logger.logError(cex);
        } catch (Exception ex) {
            Logger.logError(ex);
        }

        try {
            JSONObject jsonResponse = new JSONObject();
            jsonResponse.put("subTopic", "propertyJobResponse");
            // Adds isSuccess to the received job object and sends that same object back as the
            // reply "data".
            jsonObject.put("isSuccess", isSuccess);
            jsonResponse.put("data", jsonObject);

            MQTTManager.publish(thingId, jsonResponse.toString(), customerId);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Sets the printer's "bluetooth.friendly_name" SGD value over the thing's connection, opening
     * the link first if it is closed. An empty name returns true without sending anything.
     * Exceptions from open or SGD.SET reach processPropertyJob, which then reports failure.
     */
    private static boolean updateBluetoothName(String bluetoothName, String thingId, String customerId) throws Exception {
        Logger.logInfo("trying to edit bluetooth name of device:" + bluetoothName);
        final Connection connection = CameraBlockService.connections.get(Utility.getCombineThingIDCustomerID(thingId, customerId));
        if (connection == null) {
            Logger.logInfo("connection is null");
        } else {
            Logger.logInfo("connection is not null");
        }

        // open can throw ConnectionException, which goes to the caller instead of being retried
        // here.
        if (!connection.isConnected()) {
            connection.open();
        }
        if (connection.isConnected()) {
            if (!Utility.isNullOrEmpty(bluetoothName)) {
                SGD.SET("bluetooth.friendly_name", bluetoothName, connection);
            }
            return true;
        } else {
            Logger.logInfo("Device is not Connected, BluetoothName is not changed");
        }
        return false;
    }

    /**
     * Sets the time-to-wait-for-more-data value on the Connection object held in
     * CameraBlockService.connections. Only Bluetooth, USB and TCP links get the value; any other
     * connected type skips it but still returns true. Returns false only when the link cannot be
     * opened.
     */
    private static boolean updateTimeToWaitForMoreData(int value, String thingId, String customerId) throws Exception {
        Logger.logInfo("trying to edit time to wait for more data:" + value);
        final Connection connection = CameraBlockService.connections.get(Utility.getCombineThingIDCustomerID(thingId, customerId));

        if (!connection.isConnected()) {
            connection.open();
        }
        if (connection != null) {
            Logger.logInfo("connection is null");
        }
        if (connection.isConnected()) {
            if (connection instanceof BluetoothConnection) {
                ((BluetoothConnection) connection).setTimeToWaitForMoreData(value);
            } else if (connection instanceof UsbConnection) {
                ((UsbConnection) connection).setTimeToWaitForMoreData(value);
            } else if (connection instanceof TcpConnection) {
                ((TcpConnection) connection).setTimeToWaitForMoreData(value);
            }

            return true;
        } else {
            Logger.logInfo("Device is offline, TimeToWaitForMoreData is not updated");
        }
        return false;
    }

    /**
     * Same open-then-set flow as the previous method, but for the maximum read timeout. Other
     * connection types are again skipped silently with a true result.
     */
    private static boolean updateMaxTimeoutForRead(int value, String thingId, String customerId) throws Exception {
        Logger.logInfo("trying to edit max timeout for read:" + value);
        final Connection connection = CameraBlockService.connections.get(Utility.getCombineThingIDCustomerID(thingId, customerId));

        if (!connection.isConnected()) {
            connection.open();
        }
        if (connection.isConnected()) {
            if (connection instanceof BluetoothConnection) {
                ((BluetoothConnection) connection).setMaxTimeoutForRead(value);
            } else if (connection instanceof UsbConnection) {
                ((UsbConnection) connection).setMaxTimeoutForRead(value);
            } else if (connection instanceof TcpConnection) {
                ((TcpConnection) connection).setMaxTimeoutForRead(value);
            }
            return true;
        } else {
            Logger.logInfo("Device is offline, Max timeout for read value is not updated");
        }

        return false;
    }

    /**
     * Same flow again for the maximum bytes per write. The value is passed through unchecked, so
     * any range check is left to the connection class.
     */
    private static boolean updateMaxDataToWrite(int value, String thingId, String customerId) throws Exception {
        Logger.logInfo("trying to edit max data for write:" + value);
        final Connection connection = CameraBlockService.connections.get(Utility.getCombineThingIDCustomerID(thingId, customerId));

        if (!connection.isConnected()) {
            connection.open();
        }
        if (connection.isConnected()) {
            if (connection instanceof BluetoothConnection) {
                ((BluetoothConnection) connection).setMaxDataToWrite(value);
            } else if (connection instanceof UsbConnection) {
                ((UsbConnection) connection).setMaxDataToWrite(value);
            } else if (connection instanceof TcpConnection) {
                ((TcpConnection) connection).setMaxDataToWrite(value);
            }

            return true;
        } else {
            Logger.logInfo("Device is offline, Max data for write is not updated");
        }
        return false;
    }

    /**
     * Runs one named action from "actionPayload" and replies "actionJobResponse" with the job
     * object plus isSuccess. Each action name is tested in its own if, and a name that matches
     * none leaves isSuccess false. Errors while parsing or running the action are caught by the
     * inner try, so a failure reply is still sent; only the outer catch returns without replying.
     */
    public static void processActionJob(JSONObject jsonObject, final String thingId, final String customerId) {
        boolean isSuccess = false;
        try {
            Logger.logInfo("Processing Action Job: " + jsonObject.toString());
            try {
                JSONObject payload = jsonObject.getJSONObject("actionPayload");
                String actionName = payload.getString("actionName");
                JSONObject inputs = payload.getJSONObject("inputs");

                if (actionName.equalsIgnoreCase(ThingsUtility.formatName("ZPL Configuration"))) {
                    if (inputs.has("ZPLData")) {
                        String zplData = inputs.getString("ZPLData");
                        // Turns the HTML entities for double and single quotes back into real
                        // quote characters before sending. For example, ^FD&quot;A&quot; becomes
                        // ^FD"A". replaceAll treats its argument as a regex, but these patterns
                        // hold no metacharacters.
                        if (zplData.contains("&quot;")) {
                            zplData = zplData.replaceAll("&quot;", "\"");
                        }
                        if (zplData.contains("&#039;")) {
                            zplData = zplData.replaceAll("&#039;", "'");
                        }
                        isSuccess = performZPLConfiguration(thingId, customerId, zplData);
                    }
                }

                if (actionName.equalsIgnoreCase(ThingsUtility.formatName("ZPL File Configuration"))) {
                    if (inputs.has("Url")) {
                        String url = inputs.getString("Url");
                        if (!Utility.isNullOrEmpty(url)) {
                            // The fetched text is sent to the printer as raw ZPL through the same
                            // retry path as inline data.
                            String zplData = Utility.readDataFromUrl(url);
                            isSuccess = performZPLConfiguration(thingId, customerId, zplData);
                        }
                    }
                }

                if (actionName.equalsIgnoreCase(ThingsUtility.formatName("Transfer File"))) {
                    if (inputs.has("Url")) {
                        String url = inputs.getString("Url");
                        Logger.logInfo("download url : " + url);
                        byte[] fileData;

                        if (!Utility.isNullOrEmpty(url)) {
                            URL urlObject = new URL(url);
                            try (InputStream in = urlObject.openStream()) {
                                fileData = IOUtils.toByteArray(in);
                            }
                            String fileName = FilenameUtils.getName(urlObject.getPath());
                            if (!Utility.isNullOrEmpty(fileName)) {
                                isSuccess = performTransferFileToDevice(thingId, customerId, fileData, fileName);
                            }
                        }
                    }
                }

                if (actionName.equalsIgnoreCase(ThingsUtility.formatName("Upgrade Firmware"))) {
                    // Preset to true, so an upgrade action with no "Url" or an empty one reports
                    // success without doing anything.
                    isSuccess = true;
                    if (inputs.has("Url")) {
                        String url = inputs.getString("Url");
                        if (!Utility.isNullOrEmpty(url)) {
                            // The result shows only whether updateFirmware started the download
                            // without error, not whether the printer firmware changed.
                            isSuccess = updateFirmware(thingId, url, customerId, true);
                        }
                    }
                }

            } catch (Exception ex) {
                Logger.logError(ex);
            }
        } catch (Exception ex) {
            Logger.logError(ex);
            return;
        }

        try {
            JSONObject jsonResponse = new JSONObject();
            jsonResponse.put("subTopic", "actionJobResponse");
            jsonObject.put("isSuccess", isSuccess);
            jsonResponse.put("data", jsonObject);

            MQTTManager.publish(thingId, jsonResponse.toString(), customerId);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Writes the ZPL text to the thing's connection as UTF-8 bytes. It tries up to
     * AppConst.MAX_ACTION_RETRY times with no pause between tries. The connection is looked up
     * again on each try, so a connection replaced in the map is picked up. Any exception,
     * including a missing map entry, is logged and counts as one failed try.
     */
    public static boolean performZPLConfiguration(String thingId, String customerId, String zplData) {
        for (int retry = 0; retry < AppConst.MAX_ACTION_RETRY; retry++) {
            try {
                Logger.logInfo("trying : " + (retry + 1) + " action : " + "ZPLConfigurationAction");
                final Connection connection = CameraBlockService.connections.get(Utility.getCombineThingIDCustomerID(thingId, customerId));
                if (!connection.isConnected()) {
                    connection.open();
                }
                if (connection != null && connection.isConnected()) {
                    Logger.logInfo("zplData : " + zplData);

                    InputStream inStream = new ByteArrayInputStream(zplData.getBytes(StandardCharsets.UTF_8));
                    connection.write(inStream);
                    Logger.logInfo("zpl data write completed");
                    return true;
                }
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
        return false;
    }

    /**
     * Stores the bytes as a file on a Link-OS printer under "E:" plus the name, so "logo.grf"
     * becomes "E:logo.grf". It uses the same retry loop as performZPLConfiguration, and each try
     * both looks up the connection and gets the Link-OS printer again.
     */
    public static boolean performTransferFileToDevice(String thingId, String customerId, byte[] fileData, String fileName) {
        for (int retry = 0; retry < AppConst.MAX_ACTION_RETRY; retry++) {
            try {
                Logger.logInfo("trying : " + (retry + 1) + " action : " + "UploadFileAction");
                final Connection connection = CameraBlockService.connections.get(Utility.getCombineThingIDCustomerID(thingId, customerId));
                if (!connection.isConnected()) {
                    connection.open();
                }
                if (connection != null && connection.isConnected()) {
                    ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.getLinkOsPrinter(connection);
                    String filePath = "E:" + fileName;
                    Logger.logInfo("file Path:" + filePath);
                    linkOsPrinter.storeFileOnPrinter(fileData, filePath);
                    Logger.logInfo("uploaded successfully");
                    return true;
                }
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
        return false;
    }

    /**
     * Downloads the file at url into the external storage root under its URL file name, first
     * deleting any file already there with that name. The flag picks the tag passed to
     * Utility.downloadFile. Returns true for a null or empty url without doing anything, false
     * when no file name can be found or anything throws, and true otherwise.
     */
    public static boolean updateFirmware(final String thingId, final String url, final String customerId, boolean isFirmwareUpgrade) {
        try {
            String fileName = "";
            if (url != null && !url.isEmpty()) {
                Logger.logInfo("Downloading firmware from " + url);
                Uri uri = Uri.parse(url);
                try {
                    // If parsing the path fails, fileName stays empty and the method returns false
                    // below.
                    fileName = FilenameUtils.getName(uri.getPath());
                    Logger.logInfo("FileName : " + fileName);
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
                if (!Utility.isNullOrEmpty(fileName)) {
                    File downloadedFile = new File(Environment.getExternalStorageDirectory(), fileName);
                    Logger.logInfo("File: " + downloadedFile.getAbsolutePath() + " URI " + uri);

                    // If the old file cannot be deleted, that is only logged and the download
                    // still goes ahead.
                    if (downloadedFile.exists()) {
                        if (!downloadedFile.delete()) {
                            Logger.logInfo("Firmware update will not work file deleted");
                        }
                    }
                    if (isFirmwareUpgrade) {
                        Utility.downloadFile(uri, downloadedFile, thingId, "FirmwareUpgrade");
                    } else {
                        Utility.downloadFile(uri, downloadedFile, thingId, "UploadFile");
                    }
                } else {
                    Logger.logInfo("filename is empty!");
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            Logger.logError(ex);
            return false;
        }
    }

    /**
     * Acknowledges a delete with "DeleteDeviceResponse", records the thing in the deleted-devices
     * preference, and evicts it from the cache. The payload's "thingId" must be present and
     * non-empty, but every later step uses the method's thingId argument, not the payload value.
     * The acknowledgment is published before any local cleanup, so a failure during cleanup still
     * leaves it sent.
     */
    private static void processDeleteDevice(JSONObject data, final String thingId, String customerId) {
        try {
            Logger.logInfo("Processing device deletion " + data.toString());

            if (data.has("thingId")) {
                String thing_id = data.getString("thingId");
                if (!Utility.isNullOrEmpty(thing_id)) {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("subTopic", "DeleteDeviceResponse");

                    JSONObject jsonData = new JSONObject();
                    jsonData.put("thingId", thingId);
                    jsonData.put("customerId", customerId);
                    jsonObject.put("data", jsonData);

                    MQTTManager.publish(thingId, jsonObject.toString(), customerId);
                    // The one-argument deleteDevices overload reads the stored list; the
                    // two-argument overload below writes it.
                    String deletedDevices = AppPreferences.deleteDevices(BlockCamApplication.context);
                    if (Utility.isNullOrEmpty(deletedDevices)) {
                        AppPreferences.deleteDevices(BlockCamApplication.context, thingId + "#;#");
                    } else {

                        // Entries are appended with the separator "#;#" after each one, with no
                        // check for duplicates. For example, "A#;#" becomes "A#;#B#;#" for thing
                        // B.
                        AppPreferences.deleteDevices(BlockCamApplication.context, deletedDevices + thingId + "#;#");
                    }
                    Logger.logInfo(thingId + " successfully deleted");
                    ThingsUtility.removePrinterFromCache(Utility.getCombineThingIDCustomerID(thingId, customerId), true);
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Needs both "thingId" and a non-empty "secretPassword". It stores the password, clears the
     * license-exceeded flag, and stores "DeviceName" when one is given. No reply is published.
     */
    private static void processSecretPassword(JSONObject data, final String thingId, String customerId) {
        try {
            if (data.has("thingId") && data.has("secretPassword")) {
                String secretPassword = data.getString("secretPassword");
                if (!Utility.isNullOrEmpty(secretPassword)) {
                    AppPreferences.hiddenPassword(BlockCamApplication.context, secretPassword);
                    AppPreferences.setLicenseExceeded(BlockCamApplication.context, false);
                    JSONObject customerIdData = new JSONObject();
                    customerIdData.put("customerId", AppPreferences.customerID(BlockCamApplication.context));
                    if (data.has("DeviceName") && !Utility.isNullOrEmpty(data.getString("DeviceName"))) {
                        AppPreferences.deviceName(BlockCamApplication.context, data.getString("DeviceName"));
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Shows a toast with the failure reason. It sets the license-exceeded flag when the reason
     * contains "license expired" in any case, so "Rejected: LICENSE EXPIRED" sets it. A missing or
     * empty reason does nothing.
     */
    private static void processRegistrationFailed(JSONObject data, final String thingId, String customerId) {
        try {
            if (data.has("thingId") && data.has("reason")) {
                String reason = data.getString("reason");
                if (!Utility.isNullOrEmpty(reason)) {
                    CameraBlockService.showToast("Registration failed " + data.getString("reason"));
                    if (data.getString("reason").toLowerCase(Locale.getDefault()).contains("License Expired".toLowerCase(Locale.getDefault()))) {
                        AppPreferences.setLicenseExceeded(BlockCamApplication.context, true);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Saves a new device name for the thing in PrinterDBHandler and echoes the request back with
     * isSuccess true. The name is stored as received; trim is applied only in the log line. If
     * either key or the name is missing, nothing is saved or published. An exception sends the
     * same payload with isSuccess false through sendJobResponse.
     */
    private static void processNameChange(JSONObject data, final String thingId, String customerId) {
        try {
            if (data.has("thingId") && data.has("nameChangeJobPayload")) {
                JSONObject nameChangeJobPayload = data.getJSONObject("nameChangeJobPayload");

                if (nameChangeJobPayload.has(AppConst.DEVICE_NAME) && !Utility.isNullOrEmpty(nameChangeJobPayload.getString(AppConst.DEVICE_NAME))) {
                    Logger.logInfo("Device Name changed to " + nameChangeJobPayload.getString(AppConst.DEVICE_NAME).trim() + " for :" + thingId);

                    PrinterDBHandler sqlConnector = PrinterDBHandler.getSqlConnector();
                    sqlConnector.addOrUpdatePrinterName(thingId, nameChangeJobPayload.getString(AppConst.DEVICE_NAME));

                    data.put("isSuccess", true);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("subTopic", AppConst.NAME_CHANGE_RESPONSE);
                    jsonObject.put("data", data);

                    MQTTManager.publish(thingId, jsonObject.toString(), customerId);
                }
            }
        } catch (Exception ex) {
            try {
                data.put("isSuccess", false);
                Logger.logError(ex);
                sendJobResponse(AppConst.NAME_CHANGE_RESPONSE, data, thingId, customerId);
            } catch (Exception ex1) {
                Logger.logError(ex1);
            }
        }
    }

    /**
     * Wraps data under the given subtopic and publishes it. Publish failures are logged here so
     * callers never see them.
     */
    private static void sendJobResponse(String subtopic, JSONObject data, String thingId, String customerId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("subTopic", subtopic);
            jsonObject.put("data", data);
            MQTTManager.publish(thingId, jsonObject.toString(), customerId);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * First step of log upload. It asks the server for an upload URL by publishing
     * "GetS3UploadURL" with the base path, the current log file size, and jobDetails. "jobDetails"
     * is read with getString, so if it is missing, the error is logged and no request is sent.
     */
    private static void processUploadLogs(JSONObject data, final String thingId, String customerId) {
        try {
            if (data != null && data.has("thingId") && data.has("uploadLogsPayload")) {
                JSONObject uploadLogsPayload = data.getJSONObject("uploadLogsPayload");
                if (uploadLogsPayload != null && uploadLogsPayload.has("S3Path")) {
                    JSONObject jsonResponse = new JSONObject();
                    jsonResponse.put("subTopic", "GetS3UploadURL");

                    String jobDetails = data.getString("jobDetails");
                    JSONObject responseData = new JSONObject();
                    responseData.put("thingId", thingId);
                    responseData.put("customerId", customerId);
                    responseData.put("S3BaseURL", uploadLogsPayload.getString("S3Path"));
                    responseData.put("FileSize", ThingsUtility.getLogFileSize(thingId, customerId));
                    responseData.put("jobDetails", jobDetails);
                    jsonResponse.put("data", responseData);
                    MQTTManager.publish(thingId, jsonResponse.toString(), customerId);
                } else {
                    Logger.logInfo("Invalid data in UploadLogsPayload, failed to request S3UploadURL");
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Second step of log upload. It uploads the logs to the received URL and replies
     * "uploadLogsResponse" with the received data plus isSuccess. A missing or empty "UploadURL"
     * still sends a reply, with isSuccess false. Null data sends nothing.
     */
    public static void processGetS3UploadURLResponse(JSONObject data, final String thingId, String customerId) {
        if (data != null) {
            try {
                boolean isSuccess = false;
                if (!data.has("UploadURL")) {
                    Logger.logInfo("UploadURL key not found in the response data. ");
                } else {
                    String URL = data.getString("UploadURL");
                    if (!Utility.isNullOrEmpty(URL)) {
                        // The reported success is whatever ThingsUtility.uploadToS3 returns for
                        // this thing's logs.
                        isSuccess = ThingsUtility.uploadToS3(thingId, customerId, URL);
                    } else {
                        Logger.logInfo("UploadURL received is invalid, failed to upload logs to s3");
                    }
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("subTopic", "uploadLogsResponse");
                data.put("isSuccess", isSuccess);
                jsonObject.put("data", data);
                MQTTManager.publish(thingId, jsonObject.toString(), customerId);
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
    }
}
