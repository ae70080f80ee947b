/*
 * Runs the app's printer service against a PrinterStandIn, a GatewayStandIn and a live MQTT
 * broker, with the test acting as the cloud. setUp clears the process-wide statics, starts the
 * printer and gateway, records a finished login and subscribes a cloud client to
 * DEVICETOCONNECTOR. Each received message is parsed into the fromDevice queue. Tests call
 * register to launch home and start the service, send jobs on CONNECTORTODEVICE/KEY with send, and
 * pull replies by subTopic with next. Most then check the printer's settings, the static caches,
 * the database or the preferences.
 */
package com.lanrotra.zebraprinterconnector;

import static com.lanrotra.zebraprinterconnector.TestSupport.ACCOUNT;
import static com.lanrotra.zebraprinterconnector.TestSupport.app;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.PowerManager;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.hivemq.client.mqtt.mqtt5.Mqtt5BlockingClient;
import com.hivemq.client.mqtt.mqtt5.Mqtt5Client;
import com.lanrotra.zebraprinterconnector.accessibility.WindowChangeEvents;
import com.lanrotra.zebraprinterconnector.database.PrinterDBHandler;
import com.lanrotra.zebraprinterconnector.logging.LogbackLogger;
import com.lanrotra.zebraprinterconnector.logging.Logger;
import com.lanrotra.zebraprinterconnector.mqtt.MQTTManager;
import com.lanrotra.zebraprinterconnector.mqtt.MessageProcessor;
import com.lanrotra.zebraprinterconnector.mqtt.ThingsUtility;
import com.lanrotra.zebraprinterconnector.ui.SettingsActivity;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.SGD;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;
import standin.PrinterStandIn;

/**
 * The printer service and every MQTT job, end to end: the printer and gateway stand-ins, the
 * broker that .ci/run starts, and this test playing the cloud on the broker.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsTest {
    private static final String SERIAL = "xxrj123456";
    /**
     * With ACCOUNT "acct42", KEY is "xxrj123456/acct42": the cache and client key, and the suffix
     * of the topic that jobs are sent on.
     */
    private static final String KEY = SERIAL + "/" + ACCOUNT;

    private PrinterStandIn printer;
    private GatewayStandIn gateway;
    private Mqtt5BlockingClient cloud;
    /**
     * Filled by the subscription callback on the MQTT client's thread and drained by next on the
     * test thread, hence a thread-safe queue.
     */
    private final BlockingQueue<JSONObject> fromDevice = new LinkedBlockingQueue<>();
    private MainActivity home;
    /**
     * Stays null in tests that never call register, which tearDown checks for.
     */
    private ServiceController<CameraBlockService> service;

    @Before
    public void setUp() throws Exception {
        // Must come first: the static caches, the database handle and the discovery thread from an
        // earlier test would otherwise leak into this one.
        TestSupport.resetProcessState();
        // Port 0 lets the PrinterStandIn take a free port, which getPort then reports.
        printer = PrinterStandIn.start(0, Paths.get("stubs", "data", "printer1.properties"));
        System.setProperty("zebra.printers", "127.0.0.1:" + printer.getPort());
        gateway = TestSupport.startGateway(false);
        // The login points the app's server path at the gateway's actual port.
        TestSupport.loggedIn("localhost:" + gateway.port());
        // A nanoTime suffix gives each test's cloud client its own identifier, so it never shares
        // a session with a client from an earlier test.
        cloud = Mqtt5Client.builder().identifier("cloud-" + System.nanoTime()).serverHost("localhost")
                .serverPort(TestSupport.BROKER_PORT).buildBlocking();
        cloud.connect();
        // join waits for the subscription to be acknowledged, so no device message sent after
        // setUp can be missed.
        cloud.toAsync().subscribeWith().topicFilter("DEVICETOCONNECTOR")
                .callback(p -> fromDevice.add(json(new String(p.getPayloadAsBytes(), UTF_8)))).send().join();
    }

    @After
    public void tearDown() {
        // The service is destroyed before the cloud, gateway and printer go down.
        if (service != null) {
            service.destroy();
        }
        cloud.disconnect();
        gateway.stop();
        printer.stop();
    }

    /** Home starts the service after login; the service finds, reads and registers the printer. */
    private JSONObject register() throws Exception {
        // Launching home with a finished login makes it ask for CameraBlockService. That request
        // is taken from the shadow application and the service is started with flags 0 and start
        // id 1.
        home = TestSupport.launch().get();
        service = Robolectric.buildService(CameraBlockService.class, shadowOf(app()).getNextStartedService())
                .create().startCommand(0, 1);
        // The first thingData is the service's registration of the printer found in its scan.
        return next("thingData");
    }

    /**
     * Waits up to 20 s for a device message with the given subTopic and returns its data object.
     * Messages with other subTopics are taken off the queue and dropped, so a later call cannot
     * see them. Throws AssertionError on timeout.
     */
    private JSONObject next(String subTopic) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper on every pass runs work the app posted to the main thread,
            // which some replies depend on.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            JSONObject message = fromDevice.poll(100, TimeUnit.MILLISECONDS);
            if (message != null && subTopic.equals(message.getString("subTopic"))) {
                return message.getJSONObject("data");
            }
        }
        throw new AssertionError("no " + subTopic + " from the device");
    }

    /**
     * data is spliced in as raw JSON, not quoted. send("update", "{\"jobDetails\":\"job-1\"}")
     * publishes {"subTopic":"update","data":{"jobDetails":"job-1"}}.
     */
    private void send(String subTopic, String data) {
        cloud.publishWith().topic("CONNECTORTODEVICE/" + KEY)
                .payload(("{\"subTopic\":\"" + subTopic + "\",\"data\":" + data + "}").getBytes(UTF_8)).send();
    }

    /**
     * Files under /files/ come from stubs/data/files, the folder passed to the gateway in
     * TestSupport.startGateway.
     */
    private String fileUrl(String name) {
        return "https://localhost:" + gateway.port() + "/files/" + name;
    }

    /**
     * Turns the checked JSONException into AssertionError, so json can be called from the
     * subscription lambda.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Linear search of thingData's properties by label; returns null when no entry matches.
     */
    private static JSONObject property(JSONArray properties, String label) throws Exception {
        for (int i = 0; i < properties.length(); i++) {
            if (label.equals(properties.getJSONObject(i).getString("label"))) {
                return properties.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Changes a setting over its own short-lived TCP connection, separate from the service's, as
     * though someone changed the printer directly.
     */
    private static void setOnPrinter(PrinterStandIn printer, String name, String value) throws Exception {
        TcpConnection connection = new TcpConnection("127.0.0.1", printer.getPort());
        connection.open();
        SGD.SET(name, value, connection);
        connection.close();
    }

    @Test
    public void discoveredPrinterIsRegisteredAndHomeTurnsOnline() throws Exception {
        JSONObject thingData = register();
        assertEquals(SERIAL, thingData.getString("thingId"));
        assertEquals("Zebra ZQ520", thingData.getString("model"));
        assertEquals("Zebra Printer " + SERIAL, thingData.getString("name"));
        assertEquals("V76.20.15Z", property(thingData.getJSONArray("properties"), "Firmware Version").getString("value"));
        // thingData lists four actions for this printer.
        assertEquals(4, thingData.getJSONArray("actions").length());
        assertEquals("Zebra Printer " + SERIAL, PrinterDBHandler.getSqlConnector().getPrinterName(SERIAL));
        // The status text changes through work on the main thread, so the check goes through
        // TestSupport.await, which idles the looper.
        TestSupport.await("home online", () -> "Online".contentEquals(((TextView) home.findViewById(R.id.connectionStatus)).getText()));
        assertEquals("Server is running with 1 things", ((TextView) home.findViewById(R.id.deviceName)).getText().toString());

        // A DISCOVER broadcast scans again and finds the printer that was dropped meanwhile.
        ThingsUtility.removePrinterFromCache(KEY, true);
        home.sendRefreshIntent();
        next("thingData");
        assertTrue(CameraBlockService.printerThings.containsKey(KEY));

        // A second printer joins; saving the settings then disconnects and forgets both.
        PrinterStandIn second = PrinterStandIn.start(0, Paths.get("stubs", "data", "printer1.properties"));
        // The second printer loads the same properties file, so its unique id and MAC are changed
        // to make it a separate device.
        setOnPrinter(second, "device.unique_id", "XXRJ654321");
        setOnPrinter(second, "card.mac_addr", "00:07:4D:5A:56:78");
        System.setProperty("zebra.printers", "127.0.0.1:" + printer.getPort() + ",127.0.0.1:" + second.getPort());
        home.sendRefreshIntent();
        next("thingData");
        // Waits for an MQTT client per printer before the settings are saved.
        TestSupport.await("two clients", () -> MQTTManager.clients.size() == 2);
        home.findViewById(R.id.settings).performClick();
        TestSupport.follow(home, SettingsActivity.class).get().findViewById(R.id.main_done_button).performClick();
        second.stop();
        // Saving the settings must have cleared the clients, the things and the MAC-to-serial map
        // together.
        assertTrue(MQTTManager.clients.isEmpty() && CameraBlockService.printerThings.isEmpty()
                && CameraBlockService.macSerialMap.isEmpty());
    }

    @Test
    public void syncNowAndScreenOnReReadThePrinter() throws Exception {
        register();
        // Uptime is the value re-read here. Changing it on the printer first shows that sync, and
        // later screen-on, really fetched fresh data.
        setOnPrinter(printer, "device.uptime", "0 days 05 hours 00 mins 00 secs");
        home.findViewById(R.id.syncnow).performClick();
        TestSupport.await("sync", () -> "0 days 05 hours 00 mins 00 secs".equals(CameraBlockService.printerThings.get(KEY).getDeviceUptime()));
        // The sync button is enabled again once the re-read has finished.
        assertTrue(home.findViewById(R.id.syncnow).isEnabled());

        setOnPrinter(printer, "device.uptime", "0 days 06 hours 00 mins 00 secs");
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestSupport.await("screen on", () -> "0 days 06 hours 00 mins 00 secs".equals(CameraBlockService.printerThings.get(KEY).getDeviceUptime()));
    }

    @Test
    public void updateRepliesWithThePrinterProperties() throws Exception {
        register();
        setOnPrinter(printer, "power.percent_full", "41");
        send("update", "{\"jobDetails\":\"job-1\"}");
        JSONObject reply = next("updateResponse");
        assertTrue(reply.getBoolean("isSuccess"));
        assertEquals("job-1", reply.getString("jobDetails"));
        // The battery value set as "41" comes back as the string "41" under BatteryPercent.
        assertEquals("41", reply.getJSONObject("properties").getString("BatteryPercent"));
        assertEquals("Zebra ZQ520", reply.getJSONObject("properties").getString("Model Name"));
    }

    @Test
    public void propertyJobSetsTheNameOnThePrinterAndTheConnectionLimits() throws Exception {
        register();
        send("propertyJob", "{\"jobDetails\":\"job-2\",\"propertyPayload\":{\"bluetoothname\":\"Dock 7\","
                + "\"timewaitfordata\":750,\"timeoutforread\":6000,\"maxdatatowritebytes\":2048}}");
        assertTrue(next("propertyJobResponse").getBoolean("isSuccess"));
        assertEquals("Dock 7", printer.getSetting("bluetooth.friendly_name"));
        TcpConnection connection = (TcpConnection) CameraBlockService.connections.get(KEY);
        assertEquals(750, connection.getTimeToWaitForMoreData());
        assertEquals(6000, connection.getMaxTimeoutForRead());
        assertEquals(2048, connection.getMaxDataToWrite());
    }

    @Test
    public void actionJobsWriteZplAndStoreFiles() throws Exception {
        register();
        send("actionJob", "{\"jobDetails\":\"j\",\"actionPayload\":{\"actionName\":\"zplconfiguration\","
                + "\"inputs\":{\"ZPLData\":\"^XA^FO20,20^FD&quot;Hi&quot;^FS^XZ\"}}}");
        assertTrue(next("actionJobResponse").getBoolean("isSuccess"));
        // getPrinted accumulates everything sent to the printer, so the check is contains, not
        // equality.
        assertTrue(printer.getPrinted().toString().contains("^XA^FO20,20^FD\"Hi\"^FS^XZ"));

        send("actionJob", "{\"jobDetails\":\"j\",\"actionPayload\":{\"actionName\":\"zplfileconfiguration\","
                + "\"inputs\":{\"Url\":\"" + fileUrl("label.zpl") + "\"}}}");
        assertTrue(next("actionJobResponse").getBoolean("isSuccess"));
        // The printer's output must include a line from label.zpl, served by the gateway.
        assertTrue(printer.getPrinted().toString().contains("^FDTest label^FS"));

        send("actionJob", "{\"jobDetails\":\"j\",\"actionPayload\":{\"actionName\":\"transferfile\","
                + "\"inputs\":{\"Url\":\"" + fileUrl("logo.txt") + "\"}}}");
        assertTrue(next("actionJobResponse").getBoolean("isSuccess"));
        // transferfile must store logo.txt on the printer byte for byte as it sits in
        // stubs/data/files.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "data", "files", "logo.txt")), printer.getFile("logo.txt"));
    }

    @Test
    public void firmwareUpgradeIsDownloadedThenSentToThePrinter() throws Exception {
        register();
        send("actionJob", "{\"jobDetails\":\"j\",\"actionPayload\":{\"actionName\":\"upgradefirmware\","
                + "\"inputs\":{\"Url\":\"" + fileUrl("firmware.zpl") + "\"}}}");
        // The reply only confirms the job was accepted. The download and the transfer to the
        // printer follow.
        assertTrue(next("actionJobResponse").getBoolean("isSuccess"));

        // The host's part: DownloadManager fetches the file, then announces the download.
        long id = app().getSharedPreferences("FirmwareUpgradeRequest", 0).getLong("downloadId", -1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(app().getSystemService(DownloadManager.class)).getRequest(id));
        // Robolectric's DownloadManager records requests but fetches nothing, so the test copies
        // the file from the request's URI to its destination itself.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.write(Paths.get(request.getDestination().getPath()), in.readAllBytes());
        }
        // The completion broadcast carries the same id, which lets the app match it to its saved
        // request.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The printer's appl.name turns into the new version once the firmware file has been sent.
        TestSupport.await("firmware on the printer", () -> "V77.20.01Z".equals(printer.getSetting("appl.name")));
        TestSupport.await("printer dropped while it restarts", () -> !CameraBlockService.printerThings.containsKey(KEY));
    }

    @Test
    public void jobsWaitWhileAFirmwareUpgradeRuns() throws Exception {
        register();
        // An entry for SERIAL in firmwareUpgradeThreadList marks an upgrade as running for this
        // printer.
        MessageProcessor.firmwareUpgradeThreadList.put(SERIAL, "127.0.0.1");
        send("update", "{\"jobDetails\":\"during-upgrade\"}");
        // Gives the first update time to be held while the entry is present.
        Thread.sleep(1000);
        MessageProcessor.firmwareUpgradeThreadList.remove(SERIAL);
        send("update", "{\"jobDetails\":\"after-upgrade\"}");
        // next returns the first updateResponse that arrives, so this holds only if the job sent
        // during the upgrade was not answered first.
        assertEquals("after-upgrade", next("updateResponse").getString("jobDetails"));
    }

    @Test
    public void deletedPrinterIsDroppedAndSkippedByLaterScans() throws Exception {
        register();
        send("DeleteDevice", "{\"thingId\":\"" + SERIAL + "\"}");
        assertEquals(SERIAL, next("DeleteDeviceResponse").getString("thingId"));
        TestSupport.await("printer dropped", () -> !CameraBlockService.printerThings.containsKey(KEY));
        // The deleted serial is also saved in the preferences, which is how later scans can skip
        // it.
        assertTrue(AppPreferences.deleteDevices(app()).contains(SERIAL));

        int open = printer.openConnections();
        home.sendRefreshIntent();
        // An entry for SERIAL in macSerialMap with discovery finished shows the scan saw the
        // printer again, so the two checks after it are not vacuous.
        TestSupport.await("scan done", () -> CameraBlockService.macSerialMap.containsKey(SERIAL) && !CameraBlockService.isDiscoveryInProgress);
        assertFalse(CameraBlockService.printerThings.containsKey(KEY));
        assertFalse(MQTTManager.clients.containsKey(KEY));
        // Back at the baseline, the connection the scan opened to the skipped printer has been
        // closed.
        TestSupport.await("the skipped printer's connection closed", () -> printer.openConnections() == open);
    }

    @Test
    public void nameChangeIsStoredAndShownInThePrinterList() throws Exception {
        register();
        send("nameChange", "{\"thingId\":\"" + SERIAL + "\",\"nameChangeJobPayload\":{\"deviceName\":\"Front desk\"}}");
        assertTrue(next("nameChangeResponse").getBoolean("isSuccess"));
        assertEquals("Front desk", PrinterDBHandler.getSqlConnector().getPrinterName(SERIAL));
    }

    @Test
    public void secretPasswordAndRegistrationFailedAreRecorded() throws Exception {
        register();
        send("secretPassword", "{\"thingId\":\"" + SERIAL + "\",\"secretPassword\":\"hidden-1\",\"DeviceName\":\"Dock\"}");
        TestSupport.await("hidden password", () -> "hidden-1".equals(AppPreferences.hiddenPassword(app())));
        send("registrationFailed", "{\"thingId\":\"" + SERIAL + "\",\"reason\":\"License Expired\"}");
        // The toast text is "Registration failed " followed by the reason from the message.
        TestSupport.await("toast", () -> "Registration failed License Expired".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void uploadLogsSendsThePrinterSyslogToTheUploadUrl() throws Exception {
        register();
        send("uploadLogs", "{\"thingId\":\"" + SERIAL + "\",\"jobDetails\":\"j\",\"uploadLogsPayload\":{\"S3Path\":\"logs/\"}}");
        // Log upload takes two round trips: the device first asks for an upload URL, giving the
        // syslog's size and echoing S3Path as S3BaseURL.
        JSONObject ask = next("GetS3UploadURL");
        assertEquals(printer.getFile("SYSLOG.TXT").length, ask.getLong("FileSize"));
        assertEquals("logs/", ask.getString("S3BaseURL"));

        String uploadUrl = "https://localhost:" + gateway.port() + "/uploads/" + SERIAL + ".txt";
        send("GetS3UploadURLResponse", "{\"thingId\":\"" + SERIAL + "\",\"UploadURL\":\"" + uploadUrl + "\"}");
        assertTrue(next("uploadLogsResponse").getBoolean("isSuccess"));
        assertArrayEquals(printer.getFile("SYSLOG.TXT"), Files.readAllBytes(TestSupport.uploadsDir().resolve(SERIAL + ".txt")));
    }

    @Test
    public void gatewayBroadcastAndALostPrinterDropThePrinter() throws Exception {
        register();
        // A broadcast on the account's topic with the payload "disabled" makes the device drop its
        // MQTT client for the printer.
        cloud.publishWith().topic("broadcast/" + ACCOUNT).payload("disabled".getBytes(UTF_8)).send();
        TestSupport.await("dropped on broadcast", () -> !MQTTManager.clients.containsKey(KEY));

        // The printer is registered again so the second case starts from a connected printer.
        ThingsUtility.removePrinterFromCache(KEY, true);
        home.sendRefreshIntent();
        next("thingData");
        printer.stop();
        // With the printer stopped, this update finds it gone, and that drops both the thing and
        // its client.
        send("update", "{\"jobDetails\":\"j\"}");
        TestSupport.await("dropped when the printer is gone", () -> !CameraBlockService.printerThings.containsKey(KEY)
                && !MQTTManager.clients.containsKey(KEY));
    }

    @Test
    public void receiversReactAsTheSystemBroadcasts() throws Exception {
        register();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast receivers run on the main looper, so it is idled before each check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(AppPreferences.isBluetoothAvailable(app()));
        // Bluetooth turning off is recorded in the preferences but keeps the TCP printer
        // registered.
        assertTrue(CameraBlockService.printerThings.containsKey(KEY));

        PowerManager power = app().getSystemService(PowerManager.class);
        shadowOf(power).setIsDeviceIdleMode(true);
        app().sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Entering idle mode schedules an alarm and leaving it clears that alarm, while the MQTT
        // connection stays up.
        assertNotNull(shadowOf(app().getSystemService(android.app.AlarmManager.class)).peekNextScheduledAlarm());
        shadowOf(power).setIsDeviceIdleMode(false);
        app().sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app().getSystemService(android.app.AlarmManager.class)).peekNextScheduledAlarm());
        assertTrue(MQTTManager.isDeviceConnected());
    }

    @Test
    public void callNotificationIsAnsweredAndTheLockScreenShown() throws Exception {
        // The camera-block preference is set before any notification is posted.
        app().getSharedPreferences(AppConst.PREFERENCENAME, 0).edit().putBoolean(AppConst.blockCameraProperty, true).commit();
        Intent decline = new Intent("decline-call");
        Notification call = new Notification.Builder(app(), "calls").setContentText("Incoming video call")
                .addAction(new Notification.Action.Builder(null, "Decline",
                        PendingIntent.getBroadcast(app(), 0, decline, PendingIntent.FLAG_IMMUTABLE)).build()).build();
        NotificationService listener = Robolectric.setupService(NotificationService.class);
        Notification chat = new Notification.Builder(app(), "chats").setContentText("Join our video call at 5").build();
        // A chat notification with no actions starts no service.
        listener.onNotificationPosted(new StatusBarNotification("com.whatsapp", "com.whatsapp", 2, null, 0, 0, 0, chat,
                UserHandle.getUserHandleForUid(0), 0));
        assertNull(shadowOf(app()).getNextStartedService());
        listener.onNotificationPosted(new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null, 0, 0, 0, call,
                UserHandle.getUserHandleForUid(0), 0));
        // For the call, the PendingIntent of its Decline action is sent, visible as the
        // "decline-call" broadcast, and LockService is started.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "decline-call".equals(i.getAction())));
        assertEquals(LockService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceUpkeepAndLogging() throws Exception {
        File log = TestSupport.logFile();
        log.delete();
        register();
        TestSupport.await("the app starts its file logger", log::exists);
        // Removing the task makes the service ask the system to start CameraBlockService again.
        service.get().onTaskRemoved(null);
        Intent restart = shadowOf(app()).getNextStartedService();
        assertEquals(CameraBlockService.class.getName(), restart.getComponent().getClassName());
        // The restarted service gets a discovery loop of its own once the old one has ended.
        Field loop = CameraBlockService.class.getDeclaredField("printerDiscoveryThread");
        loop.setAccessible(true);
        Thread oldLoop = (Thread) loop.get(null);
        service.destroy();
        oldLoop.interrupt();
        oldLoop.join();
        service = Robolectric.buildService(CameraBlockService.class, restart).create().startCommand(0, 1);
        assertTrue(((Thread) loop.get(null)).isAlive());

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.camera");
        Robolectric.setupService(WindowChangeEvents.class).onAccessibilityEvent(event);
        // A window-state change records the package of the app now in front.
        assertEquals("com.example.camera", WindowChangeEvents.currentAppPackageName);

        log.delete();
        // The log file is deleted and the logger restarted, and the test waits until the new file
        // has any content.
        LogbackLogger.startLogger();
        Logger.logInfo("marker line for the log");
        TestSupport.await("log file", () -> log.length() > 0);
        String written = new String(Files.readAllBytes(log.toPath()), UTF_8);
        assertFalse(written.contains("marker line"));
    }

    @Test
    public void validateDataAcceptsOnlyWellFormedJobs() {
        // Rejected cases: empty text, text that is not JSON, no subTopic, no data, data that is
        // not an object, a propertyJob without propertyPayload, and an actionJob without
        // jobDetails.
        assertFalse(ThingsUtility.validateData(""));
        assertFalse(ThingsUtility.validateData("not json"));
        assertFalse(ThingsUtility.validateData("{\"data\":{}}"));
        assertFalse(ThingsUtility.validateData("{\"subTopic\":\"update\"}"));
        assertFalse(ThingsUtility.validateData("{\"subTopic\":\"update\",\"data\":\"text\"}"));
        assertFalse(ThingsUtility.validateData("{\"subTopic\":\"propertyJob\",\"data\":{\"jobDetails\":\"j\"}}"));
        assertFalse(ThingsUtility.validateData("{\"subTopic\":\"actionJob\",\"data\":{\"actionPayload\":{}}}"));
        // An actionJob passes with jobDetails and an empty actionPayload, and update accepts any
        // data object.
        assertTrue(ThingsUtility.validateData("{\"subTopic\":\"actionJob\",\"data\":{\"actionPayload\":{},\"jobDetails\":\"j\"}}"));
        assertTrue(ThingsUtility.validateData("{\"subTopic\":\"update\",\"data\":{\"x\":1}}"));
    }
}
