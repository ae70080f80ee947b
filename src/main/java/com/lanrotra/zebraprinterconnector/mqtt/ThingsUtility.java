/*
 * Static helpers that sit between the MQTT link and the connected printers. validateData screens
 * an incoming JSON command before it is acted on. prepareThingData turns a PrinterModel into a
 * "thingData" description and publishes it through MQTTManager. The removal methods keep the
 * static maps in CameraBlockService, MQTTManager and MessageProcessor in step, keyed by the
 * combined thing/customer id or by the bare thing id. getLogFileSize and uploadToS3 use SGD
 * commands over the cached printer Connection to find and read the printer's log file before
 * sending it out over HTTP.
 */
package com.lanrotra.zebraprinterconnector.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrotra.zebraprinterconnector.AppConst;
import com.lanrotra.zebraprinterconnector.AppPreferences;
import com.lanrotra.zebraprinterconnector.BlockCamApplication;
import com.lanrotra.zebraprinterconnector.CameraBlockService;
import com.lanrotra.zebraprinterconnector.MainActivity;
import com.lanrotra.zebraprinterconnector.Utility;
import com.lanrotra.zebraprinterconnector.database.PrinterDBHandler;
import com.lanrotra.zebraprinterconnector.logging.Logger;
import com.lanrotra.zebraprinterconnector.thing.PrinterModel;
import com.hivemq.client.mqtt.mqtt5.Mqtt5Client;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.printer.SGD;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every method is static and reads or changes the static maps of the
 * other classes.
 */
public class ThingsUtility {

    /**
     * Returns true only for a non-empty JSON object text with a non-empty "subTopic" and a "data"
     * value that parses as a JSONObject. For subTopic "propertyJob", data must also hold
     * "propertyPayload" and "jobDetails"; for "actionJob", it must hold "actionPayload" and
     * "jobDetails". Any other subTopic passes once data is an object. Every failure logs its
     * reason and returns false, for example {"subTopic":"propertyJob","data":{"jobDetails":{}}}
     * logs "'propertyPayload' missing".
     */
    public static boolean validateData(String message) {
        // Each failed check leaves this labelled block with break, which jumps straight to the
        // final return false, so the checks need no nested else branches.
        invalid:
        {
            try {
                // Catches both null and empty text before parsing, so the JSONObject constructor
                // never sees them.
                if (Utility.isNullOrEmpty(message)) {
                    Logger.logInfo("Message empty");
                    break invalid;
                }

                JSONObject json;
                try {
                    json = new JSONObject(message);
                } catch (JSONException e) {
                    Logger.logError(e);
                    Logger.logInfo("Message should be JSONObject");
                    break invalid;
                }

                // A present but empty subTopic is rejected the same way as a missing one.
                if (!json.has("subTopic") || Utility.isNullOrEmpty(json.getString("subTopic"))) {
                    Logger.logInfo("'subTopic' missing");
                    break invalid;
                }

                // When data is absent or empty, this branch is skipped and control falls to the
                // "'data' missing" log and the return false after it.
                if (json.has("data") && !Utility.isNullOrEmpty(json.getString("data"))) {
                    String subTopic = json.getString("subTopic");

                    JSONObject data;
                    try {
                        // A data value that exists but is not an object, such as a string or an
                        // array, fails here even though it passed the emptiness check above.
                        data = json.getJSONObject("data");
                    } catch (Exception e) {
                        Logger.logError(e);
                        Logger.logInfo("data should be JSONObject");
                        break invalid;
                    }

                    if (subTopic.equals("propertyJob")) {
                        if (!data.has("propertyPayload")) {
                            Logger.logInfo("'propertyPayload' missing");
                            break invalid;
                        }

                        if (!data.has("jobDetails")) {
                            Logger.logInfo("'jobDetails' missing");
                            break invalid;
                        }
                    } else if (subTopic.equals("actionJob")) {
                        if (!data.has("actionPayload")) {
                            Logger.logInfo("'actionPayload' missing");
                            break invalid;
                        }

                        if (!data.has("jobDetails")) {
                            Logger.logInfo("'jobDetails' missing");
                            break invalid;
                        }
                    }

                    // Reached for both job subtopics once their keys are present, and for any
                    // other subtopic with no further checks.
                    return true;
                }

                Logger.logInfo("'data' missing");
            } catch (Exception e) {
                // Any other exception, such as a failed getString, is logged and the method falls
                // through to return false.
                Logger.logError(e);
            }

            return false;
        }
        return false;
    }

    /**
     * Builds {subTopic:"thingData", data:{thingId, customerId, model, name, connectorVersion,
     * properties, actions}} and publishes its text with MQTTManager.publish under the model's
     * customer id. Properties take the form {label, readOnly, type, value}, with readOnly written
     * as the string "true" or "false", not a boolean. Optional string properties are left out when
     * their getter returns null or empty. Numeric counters are always sent. If any step throws,
     * the thing is dropped from every cache and disconnected.
     */
    public static void prepareThingData(String thingId, PrinterModel printerModel) {
        try {
            // Stores a default name the first time a thing is seen, so the name lookup below
            // normally finds a value. For thingId "ab12", the stored name is "Zebra Printer ab12".
            if (Utility.isNullOrEmpty(PrinterDBHandler.getSqlConnector().getPrinterName(thingId))) {
                PrinterDBHandler.getSqlConnector().addOrUpdatePrinterName(thingId, "Zebra Printer " + thingId);
            }

            // Each property and action object below is an anonymous JSONObject subclass filled in
            // its initializer. A JSONException thrown by any put there still reaches the catch at
            // the end of this method.
            JSONObject message = new JSONObject();
            message.put("subTopic", "thingData");
            JSONObject data = new JSONObject();
            data.put("thingId", thingId);
            data.put("customerId", printerModel.getCustomerId());
            data.put("model", printerModel.getModelName());
            // Reads the name from the database again and falls back to the same default text if
            // the read still comes back empty.
            data.put("name", !Utility.isNullOrEmpty(PrinterDBHandler.getSqlConnector().getPrinterName(thingId)) ? PrinterDBHandler.getSqlConnector().getPrinterName(thingId) : "Zebra Printer " + thingId);
            data.put("connectorVersion", Utility.getVersionString());
            JSONArray properties = new JSONArray();
            // Only this property and the three numeric limits that follow are sent with readOnly
            // "false". Every later property is read-only.
            if (!Utility.isNullOrEmpty(printerModel.getBluetoothFriendlyName())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Bluetooth Name");
                        this.put("readOnly", "false");
                        this.put("type", "string");
                        this.put("value", printerModel.getBluetoothFriendlyName());
                    }
                });
            }

            // The read timeout is offered in the range 5000 to 10000, while the other two limits
            // allow 0 to 10000. The value itself is sent as returned and is not clamped to these
            // bounds.
            properties.put(new JSONObject() {
                {
                    this.put("label", "Timeout for Read");
                    this.put("readOnly", "false");
                    this.put("type", "number");
                    this.put("minimum", 5000);
                    this.put("maximum", 10000);
                    this.put("value", printerModel.getMaxTimeoutForRead());
                }
            });

            properties.put(new JSONObject() {
                {
                    this.put("label", "Max Data to Write(Bytes)");
                    this.put("readOnly", "false");
                    this.put("type", "number");
                    this.put("minimum", 0);
                    this.put("maximum", 10000);
                    this.put("value", printerModel.getMaxDataToWrite());
                }
            });

            properties.put(new JSONObject() {
                {
                    this.put("label", "Time wait for Data");
                    this.put("readOnly", "false");
                    this.put("type", "number");
                    this.put("minimum", 0);
                    this.put("maximum", 10000);
                    this.put("value", printerModel.getTimeToWaitForMoreData());
                }
            });

            if (!Utility.isNullOrEmpty(printerModel.getHeadStatus())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Printer Head Status");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getHeadStatus());
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getPaperStatus())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Paper Out");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getPaperStatus());
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getRibbonStatus())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Ribbon Out Status");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getRibbonStatus());
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getPrintSpeed())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Print Speed");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getPrintSpeed());
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getDeviceUptime())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Device Uptime");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getDeviceUptime());
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getTotalJobs())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Total Jobs Applied");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getTotalJobs());
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getModelName())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Model Name");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getModelName());
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getBatterySerial())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Battery Serial");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getBatterySerial());
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getFirmwareVersion())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Firmware Version");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getFirmwareVersion());
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getConnectionType())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Interface Type");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getConnectionType());
                    }
                });
            }

            // The only property sent with "visibility" false. It is still included in the payload,
            // just flagged as hidden.
            if (!Utility.isNullOrEmpty(printerModel.getIsLogsEnabled())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Logs Enabled");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getIsLogsEnabled());
                        this.put("visibility", false);
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getTotalPacketsSent())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Total Packets Sent");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getTotalPacketsSent());
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getErrorPacketsSent())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Error Packets Sent");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getErrorPacketsSent());
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getTotalPacketsReceived())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Total Packets Received");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getTotalPacketsReceived());
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getErrorPacketsReceived())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Error Packets Received");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getErrorPacketsReceived());
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getNetworkSpeed())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Network Speed(Mbps)");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getNetworkSpeed());
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getSignalStrength())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Signal Strength(%)");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getSignalStrength());
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getTransmissionRate())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "Transmission Rate");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getTransmissionRate());
                    }
                });
            }

            // These seven counters are added whatever their value, with type "number". No null or
            // empty check is made on them.
            properties.put(new JSONObject() {
                {
                    this.put("label", "Total Label Count");
                    this.put("readOnly", "true");
                    this.put("type", "number");
                    this.put("value", printerModel.getTotalLabelCount());
                }
            });

            properties.put(new JSONObject() {
                {
                    this.put("label", "Total Print Length (cm)");
                    this.put("readOnly", "true");
                    this.put("type", "number");
                    this.put("value", printerModel.getTotalPrintLength());
                }
            });

            properties.put(new JSONObject() {
                {
                    this.put("label", "Latch Open Count");
                    this.put("readOnly", "true");
                    this.put("type", "number");
                    this.put("value", printerModel.getLatchOpenCount());
                }
            });

            properties.put(new JSONObject() {
                {
                    this.put("label", "Net Media Length (cm)");
                    this.put("readOnly", "true");
                    this.put("type", "number");
                    this.put("value", printerModel.getNetMediaLength());
                }
            });

            properties.put(new JSONObject() {
                {
                    this.put("label", "Label Dot Length");
                    this.put("readOnly", "true");
                    this.put("type", "number");
                    this.put("value", printerModel.getLabelDotLength());
                }
            });

            properties.put(new JSONObject() {
                {
                    this.put("label", "Head Clean (cm)");
                    this.put("readOnly", "true");
                    this.put("type", "number");
                    this.put("value", printerModel.getHeadClean());
                }
            });

            properties.put(new JSONObject() {
                {
                    this.put("label", "Head New (cm)");
                    this.put("readOnly", "true");
                    this.put("type", "number");
                    this.put("value", printerModel.getHeadNew());
                }
            });

            // From here on each optional property carries an extra SUREMDM_PROPERTY key that
            // repeats its label.
            if (!Utility.isNullOrEmpty(printerModel.getIPAddress())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "IP Address");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getIPAddress());
                        this.put("SUREMDM_PROPERTY", "IP Address");
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getMacAddress())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "MAC Address");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getMacAddress());
                        this.put("SUREMDM_PROPERTY", "MAC Address");
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getBatteryPercentage())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "BatteryPercent");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getBatteryPercentage());
                        this.put("SUREMDM_PROPERTY", "BatteryPercent");
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getAvailablePhysicalMemory())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "AvailablePhysicalMemory");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getAvailablePhysicalMemory());
                        this.put("SUREMDM_PROPERTY", "AvailablePhysicalMemory");
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getTotalPhysicalMemory())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "TotalPhysicalMemory");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getTotalPhysicalMemory());
                        this.put("SUREMDM_PROPERTY", "TotalPhysicalMemory");
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getAvailableStorageMemory())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "AvailableStorageMemory");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getAvailableStorageMemory());
                        this.put("SUREMDM_PROPERTY", "AvailableStorageMemory");
                    }
                });
            }

            if (!Utility.isNullOrEmpty(printerModel.getTotalStorageMemory())) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "TotalStorageMemory");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", printerModel.getTotalStorageMemory());
                        this.put("SUREMDM_PROPERTY", "TotalStorageMemory");
                    }
                });
            }

            // Unlike the fields above, this time value comes from Utility and not from the printer
            // model. It is skipped when empty.
            String deviceTime = Utility.getDeviceTime();
            if (!Utility.isNullOrEmpty(deviceTime)) {
                properties.put(new JSONObject() {
                    {
                        this.put("label", "DeviceDateTime");
                        this.put("readOnly", "true");
                        this.put("type", "string");
                        this.put("value", deviceTime);
                        this.put("SUREMDM_PROPERTY", "DeviceDateTime");
                    }
                });
            }

            // A fixed list of four actions, the same for every printer. Each action declares a
            // single input: "ZPLData" of type string for the first, and "Url" of type file for the
            // other three.
            JSONArray actions = new JSONArray();

            actions.put(new JSONObject() {
                {
                    this.put("label", "ZPL Configuration");
                    this.put("description", "Send ZPL Commands");
                    this.put("inputs", new JSONArray() {
                        {
                            this.put(new JSONObject() {
                                {
                                    this.put("name", "ZPLData");
                                    this.put("type", "string");
                                }
                            });
                        }
                    });
                }
            });

            actions.put(new JSONObject() {
                {
                    this.put("label", "ZPL File Configuration");
                    this.put("description", "Send ZPL Commands using file");
                    this.put("inputs", new JSONArray() {
                        {
                            this.put(new JSONObject() {
                                {
                                    this.put("name", "Url");
                                    this.put("type", "file");
                                }
                            });
                        }
                    });
                }
            });

            actions.put(new JSONObject() {
                {
                    this.put("label", "Transfer File");
                    this.put("description", "Transfer file to Printer");
                    this.put("inputs", new JSONArray() {
                        {
                            this.put(new JSONObject() {
                                {
                                    this.put("name", "Url");
                                    this.put("type", "file");
                                }
                            });
                        }
                    });
                }
            });

            actions.put(new JSONObject() {
                {
                    this.put("label", "Upgrade Firmware");
                    this.put("description", "Upgrade Firmware of Zebra Printer");
                    this.put("inputs", new JSONArray() {
                        {
                            this.put(new JSONObject() {
                                {
                                    this.put("name", "Url");
                                    this.put("type", "file");
                                }
                            });
                        }
                    });
                }
            });

            data.put("properties", properties);
            data.put("actions", actions);
            message.put("data", data);
            // The thing id and the model's customer id are passed separately. MQTTManager picks
            // the client from them.
            MQTTManager.publish(thingId, message.toString(), printerModel.getCustomerId());
        } catch (Exception e) {
            Logger.logError(e);
            // The combined id here uses the customer id from AppPreferences, not the one from
            // printerModel. Removal therefore only matches a cache entry whose key was built with
            // the stored preference value. Passing true also disconnects the MQTT client.
            removePrinterFromCache(Utility.getCombineThingIDCustomerID(thingId, AppPreferences.customerID(BlockCamApplication.context)), true);
        }
    }

    /**
     * Lowercases and trims the name, then strips everything outside a-z and 0-9. For example, "
     * Zebra Printer-01 " becomes "zebraprinter01". Returns null for null or empty input instead of
     * an empty string.
     */
    public static String formatName(String name) {
        return !Utility.isNullOrEmpty(name) ? name.toLowerCase().trim().replaceAll("[^a-zA-Z0-9]", "") : null;
    }

    /**
     * Posts a short toast on the UI thread, so it may be called from worker threads. The context
     * must be an AppCompatActivity. Any other context throws a ClassCastException, which is
     * logged, and no toast is shown.
     */
    public static void showToastMessage(final Context context, final String message) {
        try {
            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    // Maps comma separated day indexes ("0" = Monday ... "6" = Sunday) to short day names.
    public static String getDaysOfWeek(String dayIndexes) {
        ArrayList<String> days = new ArrayList<>();
        String result = "";
        // split runs outside the try, so a null argument throws NullPointerException to the caller
        // instead of being logged.
        List<String> parts = Arrays.asList(dayIndexes.split(","));

        try {
            Iterator<String> partIterator = parts.iterator();

            while (partIterator.hasNext()) {
                String part = partIterator.next();
                // Tokens are compared exactly, without trimming. " 1" or "7" adds nothing,
                // duplicates are kept, and input order is preserved. For example, "0,2,9" yields
                // "mon,wed".
                if (part.equals("0")) {
                    days.add("mon");
                } else if (part.equals("1")) {
                    days.add("tue");
                } else if (part.equals("2")) {
                    days.add("wed");
                } else if (part.equals("3")) {
                    days.add("thu");
                } else if (part.equals("4")) {
                    days.add("fri");
                } else if (part.equals("5")) {
                    days.add("sat");
                } else if (part.equals("6")) {
                    days.add("sun");
                }
            }

            // Joins the names with commas and puts none after the last one. If no token matched,
            // the result stays "".
            int size = days.size();
            int index = 0;

            String day;
            for (Iterator<String> dayIterator = days.iterator(); dayIterator.hasNext(); ++index) {
                day = dayIterator.next();
                if (index != size - 1) {
                    result = result + day + ",";
                } else {
                    result = result + day;
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        return result;
    }

    /**
     * Removes one printer, keyed by the combined thing/customer id, from every shared cache. The
     * MQTT client is fetched before its map entry is removed so it can still be disconnected when
     * disconnect is true. Maps keyed by the bare thing id are cleared through
     * Utility.extractThingId. An unknown id just removes nothing and still refreshes the status
     * and the UI.
     */
    public static void removePrinterFromCache(String combinedId, boolean disconnect) {
        try {
            // Removed first so the status message below already counts the remaining connections.
            // With three connections before the call, the message reads "Server is running with 2
            // things".
            CameraBlockService.connections.remove(combinedId);
            Mqtt5Client client = MQTTManager.clients.get(combinedId);
            MQTTManager.clients.remove(combinedId);
            if (disconnect) {
                MQTTManager.disconnect(combinedId, client);
            }

            CameraBlockService.printerThings.remove(combinedId);
            MessageProcessor.lastDeviceUpdateTime.remove(combinedId);
            // firmwareUpgradeThreadList and macSerialMap use the thing id without the customer
            // part, unlike the other maps.
            MessageProcessor.firmwareUpgradeThreadList.remove(Utility.extractThingId(combinedId));
            CameraBlockService.macSerialMap.remove(Utility.extractThingId(combinedId));
            CameraBlockService.message = "Server is running with " + CameraBlockService.connections.size() + " things";
            // MainActivity.refreshUI is posted to the main looper because this method can run on a
            // background thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    MainActivity.refreshUI(BlockCamApplication.context);
                }
            });
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * Clears every cache that removePrinterFromCache touches and always disconnects each MQTT
     * client. Unlike the single removal, it posts no UI refresh.
     */
    public static void removeAllPrinterFromCache() {
        try {
            // Cleared first, so the status message set at the end always reports 0 things.
            CameraBlockService.connections.clear();
            // Each client is removed from the map through the iterator, then disconnected.
            Iterator<String> keyIterator = MQTTManager.clients.keySet().iterator();

            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                Mqtt5Client client = MQTTManager.clients.get(key);
                keyIterator.remove();
                // The disconnect happens after the entry has left the map. A failure here stops
                // the loop and skips the remaining clears, since the whole body shares one catch.
                MQTTManager.disconnect(key, client);
            }

            CameraBlockService.printerThings.clear();
            MessageProcessor.lastDeviceUpdateTime.clear();
            MessageProcessor.firmwareUpgradeThreadList.clear();
            CameraBlockService.macSerialMap.clear();
            CameraBlockService.message = "Server is running with " + CameraBlockService.connections.size() + " things";
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * Builds a PrinterModel filled with fixed sample values, keyed by the lowercased thingId.
     * Every optional field that prepareThingData checks is non-empty here, so publishing this
     * model sends every property. A null thingId throws at toLowerCase, which is logged, and null
     * is returned.
     */
    public static PrinterModel createDummyThing(String thingId) {
        try {
            thingId = thingId.toLowerCase();
            PrinterModel model = new PrinterModel(thingId);
            model.setBatteryPercentage("80");
            model.setBatterySerial("29619BCI0318RB");
            model.setBluetoothFriendlyName("627");
            model.setDeviceUptime("00 days 00 hours 05 mins 29 secs");
            model.setFirmwareVersion("V91.21.09Z");
            model.setAvailablePhysicalMemory("8365056");
            model.setTotalPhysicalMemory("8388608");
            model.setAvailableStorageMemory("66830336");
            model.setTotalStorageMemory("134217728");
            model.setTimeToWaitForMoreData(500);
            model.setHeadStatus("close");
            model.setMaxDataToWrite(1024);
            model.setMaxTimeoutForRead(5000);
            model.setModelName("Zebra ZQ511R dummy");
            model.setPaperStatus("false");
            model.setPrintSpeed("5.0");
            model.setRibbonStatus("false");
            // Sets the same lowercased id that the constructor already received.
            model.setThingId(thingId);
            model.setTotalJobs("0");
            model.setMacAddress("aa:bb:cc:dd");
            model.setCustomerId("000000000");
            model.setIsLogsEnabled("on");
            model.setErrorPacketsReceived("0");
            model.setTotalPacketsReceived("13890");
            model.setErrorPacketsSent("2");
            model.setTotalPacketsSent("6319");
            model.setNetworkSpeed("65");
            model.setTransmissionRate("65.0");
            model.setSignalStrength("100");
            model.setHeadClean(1234L);
            model.setHeadNew(765L);
            model.setConnectionType("BT");
            model.setLabelDotLength(10000L);
            model.setLatchOpenCount(9000L);
            model.setNetMediaLength(1111L);
            model.setPrintTone(5);
            model.setRelativeDarkness(6);
            model.setTotalLabelCount(99999L);
            model.setTotalPrintLength(6000L);
            return model;
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        }
    }

    /**
     * Asks the printer for a listing of its E: drive and reads the size shown beside the
     * E:SYSLOG.TXT entry. Returns 0 when no entry matches and also when any step throws. A 0
     * result therefore cannot tell an empty log from a missing log or a failed read.
     */
    public static long getLogFileSize(String thingId, String customerId) {
        long size = 0L;

        try {
            Connection connection = CameraBlockService.connections.get(Utility.getCombineThingIDCustomerID(thingId, customerId));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The connection is looked up by the combined id, so the printer must already be
            // cached by the connection code.
            SGD.DO(stream, "file.dir", "E:", connection);
            String listing = null;

            try {
                // If decoding fails, listing stays null and matcher() below throws. That exception
                // is caught by the outer handler, which returns 0.
                listing = stream.toString("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Case-insensitive match of the syslog entry and its size in the directory listing
            Pattern pattern = Pattern.compile("\\*\\s" + Pattern.quote("E:SYSLOG.TXT") + "\\s+(\\d+)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(listing);
            if (matcher.find()) {
                // For a listing line such as "* E:SYSLOG.TXT    2048", group 1 is "2048" and the
                // size becomes 2048. Only the first match is used.
                size = Long.parseLong(matcher.group(1));
                Logger.logInfo("Log file size is " + size + " bytes.");
            } else {
                Logger.logInfo("Log file not found");
            }
        } catch (Exception e) {
            Logger.logError(e);
            return 0L;
        }

        return size;
    }

    /**
     * Reads the whole log file from the printer and sends it with an HTTP PUT to uploadUrl. The
     * method makes up to AppConst.MAX_RETRY_COUNT_LOGS attempts with no pause between them. Each
     * attempt reads the file again. Returns true as soon as one response code equals
     * AppConst.RESPONSE_STATUS_OK, and false once every attempt has failed.
     */
    public static boolean uploadToS3(String thingId, String customerId, String uploadUrl) {
        // The connection is created inside each attempt and always closed in finally, so a failed
        // attempt leaves no open HTTP connection behind.
        for (int attempt = 0; attempt < AppConst.MAX_RETRY_COUNT_LOGS; ++attempt) {
            HttpURLConnection httpConnection = null;
            try {
                Logger.logInfo("trying : " + (attempt + 1) + " action : " + "UploadLogFile");
                Connection connection = CameraBlockService.connections.get(Utility.getCombineThingIDCustomerID(thingId, customerId));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Uses the printer connection's own read timeout and the shared wait-for-more-data
                // constant. If the connection is not cached, the call on null throws, and that
                // attempt is logged as failed.
                SGD.DO(stream, "file.type", "E:SYSLOG.TXT", connection, connection.getMaxTimeoutForRead(), AppConst.TIME_TO_WAIT_FOR_MORE_DATA);
                // An empty read uses up one attempt without opening any HTTP connection, so
                // finally finds httpConnection still null.
                if (stream.size() == 0) {
                    continue;
                }

                httpConnection = (HttpURLConnection) (new URL(uploadUrl)).openConnection();
                httpConnection.setDoOutput(true);
                httpConnection.setRequestMethod("PUT");
                // The file bytes are the raw request body. try-with-resources closes the output
                // stream before the response code is read.
                try (OutputStream outputStream = httpConnection.getOutputStream()) {
                    outputStream.write(stream.toByteArray());
                    outputStream.flush();
                }
                // Only this exact status counts as success. Any other code is logged, and the loop
                // moves on to the next attempt.
                if (httpConnection.getResponseCode() == AppConst.RESPONSE_STATUS_OK) {
                    Logger.logInfo("Log File Uploaded Successfully");
                    return true;
                }

                Logger.logInfo("Failed to upload log file to S3. Response Code: " + httpConnection.getResponseCode());
            } catch (Exception e) {
                Logger.logInfo("Exception in uploading log file to S3 ");
                Logger.logError(e);
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
        }

        // Reached when every attempt gave an empty read, a non-OK response or an exception.
        return false;
    }
}
