/*
 * Keeps one MQTT 5 client per printer in the static clients map and routes traffic between those
 * clients and the printers. createMqttClient connects a client with the stored broker settings,
 * stores it, and subscribes to the printer's own topic and the customer broadcast topic.
 * Device-topic messages go to MessageProcessor on one pool, while broadcast messages lead to cache
 * removal on another. The connected listener marks the gateway enabled, prepares the printer's
 * data and refreshes the main screen. The disconnected listener schedules a 60 s reconnect while
 * the network is up and the client is still mapped.
 */
package com.lanrotra.zebraprinterconnector.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrotra.zebraprinterconnector.AppConst;
import com.lanrotra.zebraprinterconnector.AppPreferences;
import com.lanrotra.zebraprinterconnector.BlockCamApplication;
import com.lanrotra.zebraprinterconnector.CameraBlockService;
import com.lanrotra.zebraprinterconnector.MainActivity;
import com.lanrotra.zebraprinterconnector.MyAlarmManager;
import com.lanrotra.zebraprinterconnector.Utility;
import com.lanrotra.zebraprinterconnector.logging.Logger;
import com.lanrotra.zebraprinterconnector.thing.PrinterModel;
import com.hivemq.client.mqtt.mqtt5.Mqtt5Client;
import com.hivemq.client.mqtt.mqtt5.lifecycle.Mqtt5ClientDisconnectedContext;
import com.hivemq.client.util.TypeSwitch;
import com.zebra.sdk.comm.Connection;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MQTTManager {

    /**
     * Keyed by Utility.getCombineThingIDCustomerID(thingId, customerId); createMqttClient skips
     * keys already present, and disconnectCallback reconnects only mapped keys.
     */
    public static HashMap<String, Mqtt5Client> clients = new HashMap<>();
    /**
     * Runs device-topic message processing so it stays off the MQTT callback thread.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(AppConst.THREADPOOL_COUNT);
    /**
     * A separate pool for broadcast handling, so cache removals do not queue behind device
     * messages.
     */
    private static ExecutorService gatewayDisableExecutor = Executors.newFixedThreadPool(AppConst.THREADPOOL_COUNT);

    public static void init(String thingId, String customerId) {
        try {
            createMqttClient(thingId, customerId);

        } catch (Exception e) {
            Logger.logError(e);
        }
    }
    /**
     * Only logs when the key is already mapped. Otherwise the identifier is the lowercased thing
     * id, a comma and the customer id, e.g. ABC and 7 give abc,7; the connect is blocking with
     * keep-alive 10 s and the stored customer id as username. Any failure, including a refused
     * connect, calls removePrinterFromCache and logs.
     */
    public static void createMqttClient(String thingId, String customerId) {
        try {
            if (!clients.containsKey(Utility.getCombineThingIDCustomerID(thingId, customerId))) {
                Mqtt5Client client;
                String password = connectPassword();
                // The two builds differ only in the secure one adding TLS with the default
                // configuration.
                if (!AppPreferences.isBrokerSecure(BlockCamApplication.context)) {
                    client = Mqtt5Client.builder()
                            .addConnectedListener(context -> connected(true, thingId, customerId))
                            .addDisconnectedListener(context -> TypeSwitch.when(context).is(Mqtt5ClientDisconnectedContext.class, context1 -> disconnectCallback(context1, thingId, customerId)))
                            .identifier(thingId.toLowerCase() + "," + customerId)
                            .serverHost(AppPreferences.brokerUrl(BlockCamApplication.context))
                            .serverPort(AppPreferences.brokerPort(BlockCamApplication.context))

                            .build();


                }
                else {
                    client = Mqtt5Client.builder()
                            .addConnectedListener(context -> connected(true, thingId, customerId))
                            .addDisconnectedListener(context -> TypeSwitch.when(context).is(Mqtt5ClientDisconnectedContext.class, context1 -> disconnectCallback(context1,thingId, customerId)))
                            .identifier(thingId.toLowerCase() + "," + customerId)
                            .serverHost(AppPreferences.brokerUrl(BlockCamApplication.context))
                            .serverPort(AppPreferences.brokerPort(BlockCamApplication.context))
                            .sslWithDefaultConfig()
                            .build();
                }


                client.toBlocking()
                        .connectWith()
                        .simpleAuth()
                        .username(AppPreferences.customerID(BlockCamApplication.context))
                        .password(password.getBytes())
                        .applySimpleAuth()
                        .keepAlive(10)
                        .send();

                // Put client to the map
                clients.put(Utility.getCombineThingIDCustomerID(thingId, customerId), client);
                // Subscribing comes after the map entry because subscribe looks the client up by
                // key; a failed connect leaves no entry, so a later call tries again.
                subscribe(thingId,customerId);
                // The connected listener refreshed home before the client was in the map; now it counts.
                setOnlineUI();
            } else {
                Logger.logInfo("client is already connected");
            }
        } catch (Exception e) {
            ThingsUtility.removePrinterFromCache(Utility.getCombineThingIDCustomerID(thingId, customerId),true);
            Logger.logError(e);
        }
    }



    /**
     * Both subscriptions are sent asynchronously and not awaited, so the closing log line does not
     * mean the broker accepted them. A missing map entry throws on get and is logged.
     */
    public static void subscribe( String thingId, String customerId) {
        try {

            clients.get(Utility.getCombineThingIDCustomerID(thingId, customerId))
                    .toAsync()
                    .subscribeWith()
                    .topicFilter("CONNECTORTODEVICE/" + thingId + "/" + customerId)
                    .callback(publish -> {
                        // Decoded as UTF-8 on the client's callback thread; the processing itself
                        // is handed to the executor.
                        String message = new String(publish.getPayloadAsBytes(), StandardCharsets.UTF_8);
                        Logger.logInfo("Received message on topic " + publish.getTopic() + ": " + message);

                        executor.submit(() -> {
                            try {
                                MessageProcessor.processMessage(message, thingId, customerId);
                            } catch (Exception e) {
                                Logger.logError(e);
                            }
                        });
                    })
                    .send();




            clients.get(Utility.getCombineThingIDCustomerID(thingId, customerId))
                    .toAsync()
                    .subscribeWith()
                    .topicFilter("broadcast/" + customerId)
                    .callback(publish -> {
                        String message = new String(publish.getPayloadAsBytes(), StandardCharsets.UTF_8);
                        Logger.logInfo("Received message on topic " + publish.getTopic() + ": " + message);

                        // Submit the task to the executor
                        gatewayDisableExecutor.submit(() -> {
                            ThingsUtility.removePrinterFromCache(Utility.getCombineThingIDCustomerID(thingId, customerId),true);
                        });
                    })
                    .send();

            Logger.logInfo("Started subscribing on CONNECTORTODEVICE/" + thingId + "/" + customerId);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }


    /**
     * A null client is skipped, though both log lines are still written; the map entry is not
     * removed here.
     */
    public static void disconnect(String thingId,Mqtt5Client client) {

        try {
            Logger.logInfo("disconnecting..");
            if(client != null)
                client.toBlocking().disconnect();

            Logger.logInfo("disconnectted..");
        } catch (Exception e) {
            Logger.logError(e);
        }
    }



    /**
     * The password every connect sends: the hidden one once it is set, else the login password.
     */
    private static String connectPassword() {
        String password = AppPreferences.hiddenPassword(BlockCamApplication.context);
        return Utility.isNullOrEmpty(password) ? AppPreferences.password(BlockCamApplication.context) : password;
    }

    /**
     * Schedules a reconnect only while the network is reported available and the key is still
     * mapped, reusing the client after a 60 s delay. With no network nothing is scheduled here;
     * reconnectToSession covers mapped clients found disconnected later.
     */
    private static void disconnectCallback(Mqtt5ClientDisconnectedContext cause,String thingId, String customerId)
    {
        try
        {
            Logger.logInfo("Disconnected");
            Logger.logInfo("Reconnecting...");
            if(AppPreferences.isNetworkAvailable(BlockCamApplication.context)) {
                if(clients.containsKey(Utility.getCombineThingIDCustomerID(thingId, customerId))) {
                    // Credentials are set again so the reconnect sends the current hidden or login
                    // password, not the one from the first connect.
                    cause.getReconnector()
                            .connectWith()
                            .simpleAuth()
                            .username(AppPreferences.customerID(BlockCamApplication.context))
                            .password(connectPassword().getBytes())
                            .applySimpleAuth()
                            .applyConnect()
                            .reconnect(true)
                            .delay(60, TimeUnit.SECONDS);

                    Logger.logInfo("reconnecting...");
                }
                else {
                    Logger.logInfo("disconnecting...");
                }
            }
            else
            {
                Logger.logInfo("Network not available");
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }


    /**
     * Both listeners pass true, so the false branch only logs and refreshes. Printer data is
     * prepared on a new thread so the MQTT listener thread is not held while it runs.
     */
    private static void connected(boolean connectionStatus,String printerKey,String printerCustomerId)
    {
        try
        {
            Logger.logInfo("MQTT client connected: " + connectionStatus);
            if (connectionStatus) {

                AppPreferences.setGatewayEnabled(BlockCamApplication.context,true);
               new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A printer missing from printerThings gets nothing prepared.
                        PrinterModel printer = CameraBlockService.printerThings.get(Utility.getCombineThingIDCustomerID(printerKey,printerCustomerId));
                        if(printer != null) {
                            ThingsUtility.prepareThingData(printerKey, printer);
                        }
                    }
                }).start();


            }


            setOnlineUI();
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * Walks every printer connection, skipping any whose thing id has a firmware-upgrade thread
     * registered. A closed connection is opened before its data is fetched. Each connection has
     * its own try, so one failing printer does not stop the rest.
     */
    public static void publishAllConnectThingData() {
        try {
            for (String connectionKey : CameraBlockService.connections.keySet()) {
                try {

                    // Skip if firmware upgrade is in progress for this printer
                    if(!MessageProcessor.firmwareUpgradeThreadList.containsKey(Utility.extractThingId(connectionKey))) {
                        Connection ch = CameraBlockService.connections.get(connectionKey);
                        if (ch != null) {
                            if (!ch.isConnected()) {
                                ch.open();
                                CameraBlockService.getConnectedPrinterData(ch, Utility.extractThingId(connectionKey));
                            } else {
                                CameraBlockService.getConnectedPrinterData(ch, Utility.extractThingId(connectionKey));
                            }
                        }
                    }
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Each mapped client found disconnected while the network is up gets
     * MyAlarmManager.setAlarm(30 * 1000, false) followed by a blocking connect. Unlike
     * createMqttClient, no keep-alive is set here, so the library default applies. Connected
     * clients, or any client while offline, only get a log line, and the closing line is logged
     * even when some reconnects failed.
     */
    public static void reconnectToSession(Context context) {
        try {
            for(String key : MQTTManager.clients.keySet()) {
                // Each client has its own try, so one that fails does not keep the rest from
                // reconnecting.
                try {
                    Mqtt5Client client = clients.get(key);

                    if (!client.getState().isConnected() && AppPreferences.isNetworkAvailable(context)) {
                        Logger.logInfo("MQTT connecting in doz " + key);
                        new MyAlarmManager(context).setAlarm(30 * 1000, false);

                        client.toBlocking().connectWith()
                                .simpleAuth()
                                .username(AppPreferences.customerID(context))
                                .password(connectPassword().getBytes())
                                .applySimpleAuth()
                                .send();
                    }
                    else
                    {
                        Logger.logInfo("MQTT already connected for " + key);
                    }
                } catch (Exception e) {
                    Logger.logInfo("MQTT doz error");
                    Logger.logError(e);
                }
            }
            Logger.logInfo("MQTT all clients connected " );
        } catch (Exception e) {
            Logger.logInfo("MQTT doz error");
            Logger.logError(e);
        }
    }

    /**
     * Blocking publish to the shared DEVICETOCONNECTOR topic through the printer's own client;
     * getBytes uses the platform charset, UTF-8 on Android. A failure, including a missing client,
     * is logged and the printer removed from cache.
     */
    public static void publish(String printerid, String data,String customerId) {
        try {

            clients.get(Utility.getCombineThingIDCustomerID(printerid, customerId))
                    .toBlocking()
                    .publishWith()
                    .topic("DEVICETOCONNECTOR")
                    .payload(data.getBytes())
                    .send();

            Logger.logInfo("Payload :" + data);

        } catch (Exception e) {
            Logger.logError(e);
            ThingsUtility.removePrinterFromCache(Utility.getCombineThingIDCustomerID(printerid, customerId),true);
        }
    }

    /**
     * True as soon as any mapped client reports connected; an empty map, or only null or
     * disconnected clients, gives false.
     */
    public static boolean isDeviceConnected() {
        boolean isConnected = false;
        try {
            for (Map.Entry<String, Mqtt5Client> e : clients.entrySet()) {
                if (e.getValue() != null && e.getValue().getState().isConnected()) {
                    isConnected = true;
                    break;
                }
            }

        } catch (Exception e) {
            Logger.logError(e);
        }
        return isConnected;
    }


    /**
     * Posts to the main looper so refreshUI runs on the UI thread whichever thread calls this;
     * errors inside the posted task are logged there, not in the caller.
     */
    public static void setOnlineUI() {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                public void run() {
                    try {
                        MainActivity.refreshUI(BlockCamApplication.context);
                    } catch (Exception e) {
                        Logger.logError(e);
                    }

                }
            });
        } catch (Exception e1) {
            Logger.logError(e1);
        }
    }
}
