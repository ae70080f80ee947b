package com.lanrotra.zebraprinterconnector;

import android.accessibilityservice.AccessibilityService;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.format.Formatter;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.lanrotra.zebraprinterconnector.accessibility.WindowChangeEvents;
import com.lanrotra.zebraprinterconnector.logging.Logger;
import com.lanrotra.zebraprinterconnector.mqtt.MQTTManager;
import com.lanrotra.zebraprinterconnector.mqtt.MessageProcessor;
import com.lanrotra.zebraprinterconnector.mqtt.ThingsUtility;
import com.lanrotra.zebraprinterconnector.receivers.BluetoothReceiver;
import com.lanrotra.zebraprinterconnector.receivers.DozeModeReceiver;
import com.lanrotra.zebraprinterconnector.thing.FirmwareUpgradeThread;
import com.lanrotra.zebraprinterconnector.thing.PrinterModel;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.UsbConnection;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterUsb;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.NetworkDiscoverer;
import com.zebra.sdk.settings.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements DiscoveryHandler so the Zebra discoverers report to foundPrinter, discoveryFinished
 * and discoveryError on this instance; most state is static so activities and the MQTT classes
 * read it directly.
 */
public class CameraBlockService extends Service implements DiscoveryHandler {
    private static final String ACTION_USB_PERMISSION = "com.lanrotra.zebraprinterconnector.USB_PERMISSION";
    /**
     * Checked at the top of each pass of the discovery loop; onDestroy sets it false and
     * onStartCommand sets it true again.
     */
    private static Boolean keepRunning = true;
    /**
     * Open connections of registered printers, keyed by the key Utility builds from serial number
     * and customer ID; onFinishDiscovery closes any connection that did not end up here.
     */
    public static HashMap<String, Connection> connections = new HashMap<>();
    /**
     * Printer models filled by getDataFromPrinter, stored under the same key as their connection
     * in connections.
     */
    public static HashMap<String, PrinterModel> printerThings = new HashMap<>();
    public static ZebraPrinterLinkOs linkOsPrinter;
    public static ZebraPrinter zebraPrinter;
    public static DozeModeReceiver dozeModeReceiver;
    private static Thread printerDiscoveryThread;
    /**
     * Set at the end of onCreate and cleared in onDestroy, so it is non-null only while an
     * instance is alive.
     */
    private static CameraBlockService cameraBlockService;
    /**
     * Partial wake lock created and acquired in onStartCommand, released in onDestroy or when a
     * later start replaces it.
     */
    static PowerManager.WakeLock wl;
    BluetoothReceiver btreceiver;
    public static Connection connection;
    /**
     * Fetched in each onStartCommand; onFinishDiscovery uses it to check and request USB
     * permission.
     */
    private static UsbManager usbManager;
    /**
     * Set by foundPrinter to the device of a USB result.
     */
    static UsbDevice usbDevice = null;
    // 1 = Bluetooth, 2 = network, 3 = USB
    public static int discoveryStatus = 1;
    /**
     * True from startDiscovery until discoveryFinished, discoveryError, a scan exception, the USB
     * step or the 60 s timeout in discovery() clears it; while true and less than 60 s old,
     * discovery() does not start another Bluetooth scan.
     */
    public static boolean isDiscoveryInProgress = false;
    public static boolean isCameraOpened = false;
    static boolean isServerStarted = false;

    /**
     * Status text for the UI; discoveryFinished replaces it with a count of connections, e.g.
     * three registered printers give "Server is running with 3 things".
     */
    public static String message = "Server is not started! Please wait...";

    /**
     * True between onCreate and onDestroy of an instance.
     */
    public static boolean isCameraBlockServiceRunning() {
        return cameraBlockService != null;
    }

    /**
     * Maps lower-case serial number to lower-case address for each printer whose serial was read;
     * foundPrinter skips a Bluetooth printer whose address is a value here and a network printer
     * whose serial is a key, so known printers are not opened again.
     */
    public static HashMap<String, String> macSerialMap = new HashMap<>();
    private static long lastDiscoveryStatusChange; //time of the last change of the discovery state

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    /**
     * Matches only the private USB permission action, which mPermissionIntent broadcasts with the
     * user's answer.
     */
    private IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
    /**
     * Bound to the looper of the thread that constructs the service, which Android does on the
     * main thread.
     */
    private Handler handle = new Handler(Looper.myLooper());

    /**
     * Printers from the scan under way: startDiscovery clears it, foundPrinter fills it, and
     * onFinishDiscovery reads it before checkDiscoveryStatus starts the next interface, so each
     * interface's results are handled before the list is cleared again.
     */
    public ArrayList<DiscoveredPrinter> discoveredPrinterArrayList = new ArrayList<DiscoveredPrinter>();

    public CameraBlockService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores the Bluetooth status preference as on each time an instance is created.
        AppPreferences.setBluetoothStatus(getApplicationContext(), true);
        btreceiver = new BluetoothReceiver();
        // From Android 13 runtime receivers declare whether other apps may send to them. The
        // download receiver is exported, as the download provider sends its broadcast; the others
        // are not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Code to run on this version.
            registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(receiver, new IntentFilter("DISCOVER"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
            registerReceiver(btreceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mUsbReceiver, filter);
            registerReceiver(receiver, new IntentFilter("DISCOVER"));
            registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            registerReceiver(btreceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        }
        Logger.logInfo("ZebraPrinterConnectorService : onCreate");
        // Called here as well as in onStartCommand so the service enters the foreground as soon as
        // it exists; Android expects a service launched with startForegroundService to do so
        // within a few seconds.
        startForeground();
        // Assigned last, so isCameraBlockServiceRunning turns true only after the receivers are
        // registered and the service is in the foreground.
        cameraBlockService = this;
    }

    private PendingIntent mPermissionIntent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logInfo("ZebraPrinterConnectorService : onStartCommand");
        // Kept in a static field so onFinishDiscovery, which runs from discovery callbacks, can
        // check USB permission.
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // From Android 12 every PendingIntent must state its mutability, so the immutable flag is
        // added there; request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
        // repeated starts.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial lock keeps the CPU awake with the screen off so the discovery loop keeps
        // running. onDestroy releases the lock held here; a repeated start releases the earlier one.
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
        wl = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MQTTWakelock");
        wl.acquire();
        // Repeated on every start request, including the restart the system makes after
        // START_STICKY.
        startForeground();

        // Set true before the thread check so a loop created here does not stop at once after an
        // earlier onDestroy set it false.
        keepRunning = true;
        // Created again once the earlier loop has ended. The loop sleeps first, so its first scan
        // comes 60 s after start; the immediate scan comes from initializeCameraCallback.
        if (printerDiscoveryThread == null || !printerDiscoveryThread.isAlive()) {
            printerDiscoveryThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Each pass sleeps 60 s, runs discovery() and posts a UI refresh; an
                        // exception, including an interrupt during sleep, is logged and ends the
                        // loop, and the next onStartCommand builds a new thread because this one
                        // is no longer alive.
                        while (keepRunning) {
                            Logger.logInfo("Discovery thread is running");
                            Thread.sleep(60000);
                            discovery();
                            // The loop runs on its own thread, so the refresh is posted to the
                            // main looper.
                            new Handler(Looper.getMainLooper()).post(() -> MainActivity.refreshUI(BlockCamApplication.context));
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            });
            printerDiscoveryThread.start();
        }
        // On a start where isServerStarted is false this fetches the device IP and starts a scan
        // at once instead of waiting for the loop's first pass.
        initializeCameraCallback();
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent; the intent is not read here.
        return START_STICKY;
    }

    public void getIPAddresOfDevice() {
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            //------------ IP Address----------
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            AppConst.DEVICE_IP = Formatter.formatIpAddress(ipAddress);
            Logger.logInfo("Device IP:" + AppConst.DEVICE_IP);

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * With isServerStarted false, reads the device IP and starts the scan chain; otherwise it only
     * logs when no current connection is set.
     */
    private void initializeCameraCallback() {
        if (!isServerStarted) {
            getIPAddresOfDevice();
            startDiscovery();
        } else {
            if (connection == null) {
                Logger.logInfo("Service is already started, trying to connect any device");
            }
        }
    }


    /**
     * Builds the ongoing notification and enters the foreground. From Android 8 a channel is
     * required, and creating one again with the same ID keeps the existing channel; from Android
     * 11 the camera foreground type is declared. Each API branch always uses the same notification
     * ID, so repeated calls update one notification.
     */
    private void startForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel("ZebraPrinterConnector Service", "Zebra Printer Connector Service", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(this, "ZebraPrinterConnector Service")
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.printer_icon)
                    .setContentTitle("Zebra Printer Connector")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA);
            } else {
                startForeground(3, notification);
            }
        } else {
            startForeground(1, new Notification());
        }
    }

    /**
     * Lets other parts of the app request a scan with a "DISCOVER" broadcast; on Android 13 and
     * later it is registered not exported, so only this app can send it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("DISCOVER")) {
                // Runs discovery() on the main thread, which starts a Bluetooth scan only when
                // none is in progress or clears a scan state older than 60 s.
                discovery();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loop at its next check; a thread already sleeping still runs one more
        // discovery() and refresh before it exits.
        keepRunning = false;
        wl.release();
        // Unregisters the same four receivers that onCreate registered.
        unregisterReceiver(receiver);
        unregisterReceiver(mUsbReceiver);
        unregisterReceiver(onDownloadComplete);
        unregisterReceiver(btreceiver);
        // Cleared last so isCameraBlockServiceRunning reports false once the service has stopped.
        cameraBlockService = null;
    }

    private void startForegroundService() {

        if (!WindowChangeEvents.currentAppPackageName.equalsIgnoreCase("com.lanrotra.zebraprinerconnector")) {
            if (WindowChangeEvents.accessContext != null) {
                WindowChangeEvents.accessContext.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            }
            handle.removeCallbacksAndMessages(null);
            handle.postDelayed(() -> {
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);

                Intent serviceIntent = new Intent(this, LockService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    BlockCamApplication.context.startForegroundService(serviceIntent);
                } else {
                    BlockCamApplication.context.startService(serviceIntent);
                }
            }, 200);
        }
    }

    /**
     * Called when the user removes the app's task from recents; restarting is left to
     * Utility.restartApplicationService before the base call.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Utility.restartApplicationService(this);
        super.onTaskRemoved(rootIntent);

    }


    private boolean isScreenLocked() {
        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.inKeyguardRestrictedInputMode()) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * Static so it can be called from any thread: a Toast needs a Looper, so the call is posted to
     * the main looper, and nothing is shown while the application context is null.
     */
    public static void showToast(String message) {
        try {
            if (BlockCamApplication.context != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BlockCamApplication.context, message, Toast.LENGTH_SHORT).show();

                    }
                });
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Starts the scan for the current discoveryStatus and returns; results come later through
     * foundPrinter and discoveryFinished or discoveryError. The in-progress flag and timestamp set
     * here feed the 60 s timeout in discovery(). An exception clears the flag but leaves
     * discoveryStatus as it is, so at status 1 the next loop pass scans Bluetooth again, while at
     * status 2 discovery() waits for the timeout to reset it.
     */
    public void startDiscovery() {
        try {
            discoveredPrinterArrayList.clear();
            isDiscoveryInProgress = true;
            lastDiscoveryStatusChange = System.currentTimeMillis();
            Logger.logInfo("starting discovery : " + discoveryStatus);
            if (discoveryStatus == 1) {
                Logger.logInfo("Start Scanning printers via bluetooth");
                BluetoothDiscoverer.findPrinters(getApplicationContext(), this);
                Logger.logInfo("Start Scanning printers via bluetooth1");
            } else if (discoveryStatus == 2) {
                Logger.logInfo("Start Scanning printers via network");
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Android drops multicast Wi-Fi packets unless a multicast lock is held; it is
                // held while findPrinters runs, and the finally block releases it even when
                // findPrinters throws, keeping the reference-counted acquire and release paired.
                WifiManager.MulticastLock lock = wifi.createMulticastLock("wifi_multicast_lock");
                lock.setReferenceCounted(true);
                lock.acquire();
                try {
                    NetworkDiscoverer.findPrinters(this);
                } finally {
                    lock.release();
                }

            } else if (discoveryStatus == 3) {
                discoveryStatus = 3;
                // Status 3 starts no scan; checkDiscoveryStatus clears the in-progress flag and
                // sets discoveryStatus back to 1, ending the cycle.
                checkDiscoveryStatus();
            }

            Logger.logInfo("Start Scanning printers via bluetooth out if");

        } catch (Exception e) {
            Logger.logInfo("Exception in scanning printers");
            isDiscoveryInProgress = false;
            lastDiscoveryStatusChange = System.currentTimeMillis();
            Logger.logError(e);
        }
    }

    /**
     * Called once per printer found. A Bluetooth printer's lower-case address is compared with the
     * values of macSerialMap and firmwareUpgradeThreadList, while a network printer's lower-case
     * serial is compared with their keys; only printers in neither map are queued for
     * onFinishDiscovery.
     */
    @Override
    public void foundPrinter(DiscoveredPrinter discoveredPrinter) {
        // MAC address and serial number are compared in lower case
        if (discoveryStatus == 1) {
            Logger.logInfo("found bluetooth printer");
            String macAddress = discoveredPrinter.address.toLowerCase();
            if (!macSerialMap.containsValue(macAddress) && !MessageProcessor.firmwareUpgradeThreadList.containsValue(macAddress)) {
                discoveredPrinterArrayList.add(discoveredPrinter);
            }
        } else if (discoveryStatus == 2) {
            try {
                Logger.logInfo("found network printer");
                // A result without SERIAL_NUMBER makes get return null, so toLowerCase throws; the
                // exception is logged and that printer is not queued.
                String serialNumberKey = discoveredPrinter.getDiscoveryDataMap().get("SERIAL_NUMBER").toLowerCase();
                if (!macSerialMap.containsKey(serialNumberKey) && !MessageProcessor.firmwareUpgradeThreadList.containsKey(serialNumberKey)) {
                    discoveredPrinterArrayList.add(discoveredPrinter);
                }
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
        if (discoveryStatus == 3) {
            // The cast assumes the result comes from USB discovery; the device is kept in
            // usbDevice.
            usbDevice = ((DiscoveredPrinterUsb) discoveredPrinter).device;
        }

    }

    @Override
    public void discoveryFinished() {
        Logger.logInfo("finish discovery");
        if (AppPreferences.isBrokerSet(BlockCamApplication.context)) {
            // discovery has finished, trying to finish the configuration of new devices
            onFinishDiscovery();
        }
        isDiscoveryInProgress = false;
        lastDiscoveryStatusChange = System.currentTimeMillis();
        message = "Server is running with " + connections.size() + " things";
    }

    @Override
    public void discoveryError(String s) {
        Logger.logInfo("Error occured at discovery:" + s);
        isDiscoveryInProgress = false;
        lastDiscoveryStatusChange = System.currentTimeMillis();
        checkDiscoveryStatus();
    }

    /**
     * Receives the user's answer to usbManager.requestPermission; "device" and "permission" are
     * the values of UsbManager.EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice usbDevice = intent.getParcelableExtra("device");
                    if (intent.getBooleanExtra("permission", false)) {
                        if (usbDevice != null) {
                            hasPermissionToCommunicate = true;
                        }
                    }
                }
            }

        }
    };
    private boolean hasPermissionToCommunicate = false;

    /**
     * For each queued printer it builds a connection for the current interface, opens it, reads
     * the serial, records serial to address, registers the printer unless it is on the delete list
     * and closes the connection unless it was registered. Both the normal path and the catch call
     * checkDiscoveryStatus, so the cycle moves on even after a failure, though an exception part
     * way through skips the printers after it.
     */
    public void onFinishDiscovery() {
        try {
            Logger.logInfo("discovery finished of printers and found printers:" + discoveredPrinterArrayList.size() + " via " + getInterfaceByStatus());
            if (discoveredPrinterArrayList.size() == 0) {
                // No printers to manage
            } else {
                for (int i = 0; i < discoveredPrinterArrayList.size(); i++) {
                    Connection c = null;
                    if (discoveryStatus == 1) {
                        // The address is passed without colons, e.g. "AC:3F:A4:00:00:01" becomes
                        // "AC3FA4000001".
                        String bluetoothMacAddress = discoveredPrinterArrayList.get(i).address.replace(":", "");
                        c = new BluetoothConnection(bluetoothMacAddress);
                    } else if (discoveryStatus == 2) {
                        try {
                            String ip = ((DiscoveredPrinterNetwork) discoveredPrinterArrayList.get(i)).address;
                            // The port comes from discovery data, e.g. "9100" parses to 9100; a
                            // missing or non-numeric value throws, is logged, and c stays null.
                            String port = ((DiscoveredPrinterNetwork) discoveredPrinterArrayList.get(i)).getDiscoveryDataMap().get("PORT_NUMBER");
                            c = new TcpConnection(ip, Integer.parseInt(port));
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    } else if (discoveryStatus == 3) {
                        // Without permission, the system asks the user and the answer goes to
                        // mUsbReceiver through mPermissionIntent; that printer is not opened in
                        // this pass.
                        if (usbManager.hasPermission(((DiscoveredPrinterUsb) discoveredPrinterArrayList.get(i)).device)) {
                            hasPermissionToCommunicate = true;
                            c = discoveredPrinterArrayList.get(i).getConnection();
                        } else {
                            usbManager.requestPermission(((DiscoveredPrinterUsb) discoveredPrinterArrayList.get(i)).device, mPermissionIntent);
                        }
                    }
                    //Establish connection
                    try {
                        // When c is null this throws; the exception is logged, and the isConnected
                        // check below skips the printer.
                        c.open();
                        zebraPrinter = null;
                    } catch (Exception connectionException) {
                        Logger.logError(connectionException);
                        Logger.logInfo("Connection is not open with " + discoveredPrinterArrayList.get(i).address);
                    }
                    // check the connection is available and get serial number of printer
                    if (c != null && c.isConnected()) {
                        String macAddress = discoveredPrinterArrayList.get(i).address.toLowerCase();
                        // Reads the printer's unique ID over the open connection and lower-cases
                        // it so it matches the lower-case keys foundPrinter compares.
                        String serialNo = SGD.GET("device.unique_id", c).toLowerCase();
                        if (Utility.isNullOrEmpty(serialNo)) {
                            // invalid printer
                        } else {
                            //-----------------Checking the delete device start----------------------------------------
                            String serialNumberForDelete = AppPreferences.deleteDevices(BlockCamApplication.context);
                            // Recorded before the delete check, so a deleted printer is also
                            // skipped by foundPrinter in later scans.
                            macSerialMap.put(serialNo, macAddress);
                            if (Utility.isNullOrEmpty(serialNumberForDelete) || !serialNumberForDelete.contains(serialNo)) {
                                getConnectedPrinterData(c, serialNo);
                            } else {
                                // If this device is deleted manually then avoid the connection
                            }
                        }
                        // Only a registered printer keeps its connection; one that is deleted, has no
                        // serial or could not be read is closed.
                        if (!connections.containsValue(c)) {
                            c.close();
                        }
                    } else {
                        // invalid connection
                    }
                }
            }
            // Runs after every queued printer is handled, moving to the next interface or ending
            // the cycle.
            checkDiscoveryStatus();
        } catch (Exception e) {
            checkDiscoveryStatus();
            Logger.logError(e);
        }
    }

    /**
     * Builds a model for the serial and current customer ID and fills it through
     * getDataFromPrinter. On success the connection and model are stored under the combined key,
     * replacing any earlier entries for it, and an MQTT client is created if none exists, or
     * replaced if the existing one is not connected; a connected client is left alone. On failure
     * nothing is stored and the caller closes c.
     */
    public static void getConnectedPrinterData(Connection c, String serialNo) {
        try {
            ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(c));
            String customerID = AppPreferences.customerID(BlockCamApplication.context);
            PrinterModel printerModel = new PrinterModel(serialNo);
            printerModel.setCustomerId(customerID);
            PrinterModel p = getDataFromPrinter(printerModel, c);
            if (p != null) {
                connections.put(Utility.getCombineThingIDCustomerID(serialNo, customerID), c);
                printerThings.put(Utility.getCombineThingIDCustomerID(serialNo, customerID), p);
                if (!MQTTManager.clients.containsKey(Utility.getCombineThingIDCustomerID(serialNo, customerID))) {
                    MQTTManager.init(serialNo, customerID);
                } else {
                    if (!MQTTManager.clients.get(Utility.getCombineThingIDCustomerID(serialNo, customerID)).getState().isConnected()) {
                        MQTTManager.clients.remove(Utility.getCombineThingIDCustomerID(serialNo, customerID));
                        MQTTManager.init(serialNo, customerID);
                    }
                }
            } else {
                //invalid printer

            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public String getInterfaceByStatus() {
        if (discoveryStatus == 1) {
            return "Bluetooth ";
        } else if (discoveryStatus == 2) {
            return "Network ";
        } else if (discoveryStatus == 3) {
            return "USB ";
        } else {
            return "Unknown ";
        }
    }

    public void checkDiscoveryStatus() {
        Logger.logInfo("check status...");
        if (discoveryStatus == 3) {
            Logger.logInfo("check status else: " + discoveryStatus);
            isDiscoveryInProgress = false;
            discoveryStatus = 1;
        } else {
            Logger.logInfo("check status if: " + discoveryStatus);
            discoveryStatus = discoveryStatus + 1;
            startDiscovery();
        }
    }

    /**
     * Returns the given model filled from the printer, or null when no printer instance or status
     * can be read or any step throws. Each setting is copied only when present and non-empty, so a
     * missing one leaves the model's value unchanged. On an exception the printer is also removed
     * from the cache under its combined key.
     */
    public static PrinterModel getDataFromPrinter(PrinterModel printerModel, Connection c) {
        try {
            ZebraPrinter printer = ZebraPrinterFactory.getInstance(c);
            PrinterStatus printerStatus = null;
            if (printer != null) {
                printerStatus = printer.getCurrentStatus();
            }
            if (printer != null && printerStatus != null) {
                if (!Utility.isNullOrEmpty(String.valueOf(printerStatus.isHeadOpen))) {
                    printerModel.setHeadStatus(Utility.getHeadStatus(printerStatus.isHeadOpen));
                }
                if (!Utility.isNullOrEmpty(String.valueOf(printerStatus.isPaperOut))) {
                    printerModel.setPaperStatus(String.valueOf(printerStatus.isPaperOut));
                }
                if (!Utility.isNullOrEmpty(String.valueOf(printerStatus.isRibbonOut))) {
                    printerModel.setRibbonStatus(String.valueOf(printerStatus.isRibbonOut));
                }

                // One request fetches all settings as a map keyed by setting name; names the
                // printer does not report give null, which the checks below skip.
                Map<String, Setting> settings = ZebraPrinterFactory.getLinkOsPrinter(c).getAllSettings();

                Setting modelName = settings.get("device.product_name");
                if (modelName != null && !Utility.isNullOrEmpty(modelName.getValue())) {
                    printerModel.setModelName("Zebra " + modelName.getValue());
                }

                Setting printSpeed = settings.get("media.speed");
                if (printSpeed != null && !Utility.isNullOrEmpty(printSpeed.getValue())) {
                    printerModel.setPrintSpeed(printSpeed.getValue());
                }

                Setting batterySerial = settings.get("power.serial_number");
                if (batterySerial != null && !Utility.isNullOrEmpty(batterySerial.getValue())) {
                    printerModel.setBatterySerial(batterySerial.getValue());
                }

                Setting batteryPercentage = settings.get("power.percent_full");
                if (batteryPercentage != null && !Utility.isNullOrEmpty(batteryPercentage.getValue())) {
                    printerModel.setBatteryPercentage(batteryPercentage.getValue());
                }

                Setting deviceUptime = settings.get("device.uptime");
                if (deviceUptime != null && !Utility.isNullOrEmpty(deviceUptime.getValue())) {
                    printerModel.setDeviceUptime(deviceUptime.getValue());
                }

                Setting totalPrintJobs = settings.get("device.job_log.total_jobs");
                if (totalPrintJobs != null && !Utility.isNullOrEmpty(totalPrintJobs.getValue())) {
                    printerModel.setTotalJobs(totalPrintJobs.getValue());
                }

                Setting physicalMemory = settings.get("memory.ram_size");
                if (physicalMemory != null && !Utility.isNullOrEmpty(physicalMemory.getValue())) {
                    // Keeps only the number, e.g. "8388608 Bytes" becomes "8388608".
                    printerModel.setTotalPhysicalMemory(physicalMemory.getValue().replace(" Bytes", ""));
                }
                Setting availablePhysicalMemory = settings.get("memory.ram_free");
                if (availablePhysicalMemory != null && !Utility.isNullOrEmpty(availablePhysicalMemory.getValue())) {
                    // Free memory uses a different suffix, e.g. "1048576 Bytes Free" becomes
                    // "1048576".
                    printerModel.setAvailablePhysicalMemory(availablePhysicalMemory.getValue().replace(" Bytes Free", ""));
                }

                Setting storageMemory = settings.get("memory.flash_size");
                if (storageMemory != null && !Utility.isNullOrEmpty(storageMemory.getValue())) {
                    printerModel.setTotalStorageMemory(storageMemory.getValue().replace(" Bytes", ""));
                }
                Setting availableStorageMemory = settings.get("memory.flash_free");
                if (availableStorageMemory != null && !Utility.isNullOrEmpty(availableStorageMemory.getValue())) {
                    printerModel.setAvailableStorageMemory(availableStorageMemory.getValue().replace(" Bytes Free", ""));
                }

                Setting bluetoothFriendlyName = settings.get("bluetooth.friendly_name");
                if (bluetoothFriendlyName != null && !Utility.isNullOrEmpty(bluetoothFriendlyName.getValue())) {
                    printerModel.setBluetoothFriendlyName(bluetoothFriendlyName.getValue());
                }

                Setting firmwareVersion = settings.get("appl.name");
                if (firmwareVersion != null && !Utility.isNullOrEmpty(firmwareVersion.getValue())) {
                    printerModel.setFirmwareVersion(firmwareVersion.getValue());
                }

                Setting macAddress = settings.get("card.mac_addr");
                if (macAddress != null && !Utility.isNullOrEmpty(macAddress.getValue())) {
                    printerModel.setMacAddress(macAddress.getValue());
                }

                // The connection type label and the maximum bytes per write come from the concrete
                // connection class.
                if (c instanceof BluetoothConnection) {
                    printerModel.setConnectionType("Bluetooth");
                    if (!Utility.isNullOrEmpty(String.valueOf(((BluetoothConnection) c).getMaxDataToWrite()))) {
                        printerModel.setMaxDataToWrite(((BluetoothConnection) c).getMaxDataToWrite());
                    }
                } else if (c instanceof TcpConnection) {
                    printerModel.setConnectionType("TCP");
                    if (!Utility.isNullOrEmpty(String.valueOf(((TcpConnection) c).getMaxDataToWrite()))) {
                        printerModel.setMaxDataToWrite(((TcpConnection) c).getMaxDataToWrite());
                    }
                } else if (c instanceof UsbConnection) {
                    printerModel.setConnectionType("USB");
                    if (!Utility.isNullOrEmpty(String.valueOf(((UsbConnection) c).getMaxDataToWrite()))) {
                        printerModel.setMaxDataToWrite(((UsbConnection) c).getMaxDataToWrite());
                    }
                }
                if (!Utility.isNullOrEmpty(String.valueOf(c.getTimeToWaitForMoreData()))) {
                    printerModel.setTimeToWaitForMoreData(c.getTimeToWaitForMoreData());
                }
                if (!Utility.isNullOrEmpty(String.valueOf(c.getMaxTimeoutForRead()))) {
                    printerModel.setMaxTimeoutForRead(c.getMaxTimeoutForRead());
                }
                if (!Utility.isNullOrEmpty(String.valueOf(c.getTimeToWaitForMoreData()))) {
                    printerModel.setTimeToWaitForMoreData(c.getTimeToWaitForMoreData());
                }
                Setting ipAddress = settings.get("wlan.ip.addr");
                if (ipAddress != null && !Utility.isNullOrEmpty(ipAddress.getValue())) {
                    printerModel.setIPAddress(ipAddress.getValue());
                }
                if (printerModel.getIPAddress().equals("0.0.0.0")) {
                    Setting altIPAddress = settings.get("interface.network.active.ip_addr");
                    if (altIPAddress != null && !Utility.isNullOrEmpty(altIPAddress.getValue())) {
                        printerModel.setIPAddress(altIPAddress.getValue());
                    }
                }
                Setting deviceLogsEnabled = settings.get("device.syslog.enable");
                if (deviceLogsEnabled != null && !Utility.isNullOrEmpty(deviceLogsEnabled.getValue())) {
                    printerModel.setIsLogsEnabled(deviceLogsEnabled.getValue());
                }

                Setting errorPacketsReceived = settings.get("interface.network.active.rx_errors");
                if (errorPacketsReceived != null && !Utility.isNullOrEmpty(errorPacketsReceived.getValue())) {
                    printerModel.setErrorPacketsReceived(errorPacketsReceived.getValue());
                }

                Setting totalPacketsReceived = settings.get("interface.network.active.rx_packets");
                if (totalPacketsReceived != null && !Utility.isNullOrEmpty(totalPacketsReceived.getValue())) {
                    printerModel.setTotalPacketsReceived(totalPacketsReceived.getValue());
                }

                Setting errorPacketsSent = settings.get("interface.network.active.tx_errors");
                if (errorPacketsSent != null && !Utility.isNullOrEmpty(errorPacketsSent.getValue())) {
                    printerModel.setErrorPacketsSent(errorPacketsSent.getValue());
                }

                Setting totalPacketsSent = settings.get("interface.network.active.tx_packets");
                if (totalPacketsSent != null && !Utility.isNullOrEmpty(totalPacketsSent.getValue())) {
                    printerModel.setTotalPacketsSent(totalPacketsSent.getValue());
                }

                Setting networkSpeed = settings.get("interface.network.active.speed");
                if (networkSpeed != null && !Utility.isNullOrEmpty(networkSpeed.getValue())) {
                    printerModel.setNetworkSpeed(networkSpeed.getValue());
                }

                Setting transmissionRate = settings.get("wlan.current_tx_rate");
                if (transmissionRate != null && !Utility.isNullOrEmpty(transmissionRate.getValue())) {
                    printerModel.setTransmissionRate(transmissionRate.getValue());
                }

                Setting signalStrength = settings.get("wlan.signal_strength");
                if (signalStrength != null && !Utility.isNullOrEmpty(signalStrength.getValue())) {
                    printerModel.setSignalStrength(signalStrength.getValue());
                }

                Setting totalLabelCount = settings.get("odometer.total_label_count");
                if (totalLabelCount != null && !Utility.isNullOrEmpty(totalLabelCount.getValue())) {
                    // Odometer values are parsed as whole numbers; a value Long.valueOf cannot
                    // parse throws NumberFormatException, which sends the method to its catch,
                    // drops the printer from the cache and returns null.
                    printerModel.setTotalLabelCount(Long.valueOf(totalLabelCount.getValue()));
                }

                Setting totalPrintLength = settings.get("odometer.total_print_length");
                if (totalPrintLength != null && !Utility.isNullOrEmpty(totalPrintLength.getValue())) {
                    printerModel.setTotalPrintLength(Long.valueOf(totalPrintLength.getValue()));
                }

                Setting latchOpenCount = settings.get("odometer.latch_open_count");
                if (latchOpenCount != null && !Utility.isNullOrEmpty(latchOpenCount.getValue())) {
                    printerModel.setLatchOpenCount(Long.valueOf(latchOpenCount.getValue()));
                }

                Setting mediaLength = settings.get("odometer.net_media_length");
                if (mediaLength != null && !Utility.isNullOrEmpty(mediaLength.getValue())) {
                    printerModel.setNetMediaLength(Long.valueOf(mediaLength.getValue()));
                }

                Setting labelDotLength = settings.get("odometer.label_dot_length");
                if (labelDotLength != null && !Utility.isNullOrEmpty(labelDotLength.getValue())) {
                    printerModel.setLabelDotLength(Long.valueOf(labelDotLength.getValue()));
                }

                Setting headClean = settings.get("odometer.headclean");
                if (headClean != null && !Utility.isNullOrEmpty(headClean.getValue())) {
                    printerModel.setHeadClean(Long.valueOf(headClean.getValue()));
                }

                Setting headNew = settings.get("odometer.headnew");
                if (headNew != null && !Utility.isNullOrEmpty(headNew.getValue())) {
                    printerModel.setHeadNew(Long.valueOf(headNew.getValue()));
                }
                return printerModel;
            }
        } catch (Exception e) {
            Logger.logError(e);
            // Uses the model's thing ID and the current customer ID to build the same key that
            // connections and printerThings use.
            ThingsUtility.removePrinterFromCache(Utility.getCombineThingIDCustomerID(printerModel.getThingId(), AppPreferences.customerID(BlockCamApplication.context)), true);
        }
        return null;

    }

    /**
     * Called by the loop and the DISCOVER receiver. At status 1 with no scan running it starts a
     * Bluetooth scan; in any other state, once the last state change is over 60 s old, it resets
     * to status 1 and idle without scanning, so the next call starts a fresh cycle. Example: a
     * network scan starts at t=0 and never reports back; a call at 30 s only logs, a call at 61 s
     * resets, and the following call starts Bluetooth.
     */
    private void discovery() {
        if (discoveryStatus == 1) {
            if (!isDiscoveryInProgress) {
                Logger.logInfo(getInterfaceByStatus() + " discovery starting...");
                startDiscovery();
            } else {
                // Clears a Bluetooth scan that has reported nothing for more than 60 s.
                if ((lastDiscoveryStatusChange + 60000) < System.currentTimeMillis()) {
                    isDiscoveryInProgress = false;
                    discoveryStatus = 1;
                } else {
                    Logger.logInfo(getInterfaceByStatus() + "discovery is in progress.");
                }
            }
        } else {
            // Network and USB scans are never started here; only the callback chain or this
            // timeout moves them on.
            if ((lastDiscoveryStatusChange + 60000) < System.currentTimeMillis()) {
                isDiscoveryInProgress = false;
                discoveryStatus = 1;
            } else {
                Logger.logInfo(getInterfaceByStatus() + "discovery is in progress.");
            }
        }
    }

    private static void sendMessageToActivity() {
        try {
            String msg = "";
            int thingCount = CameraBlockService.connections.size();
            if (thingCount == 0) {
                msg = "No things are available";
            } else {
                msg = "Server is running with " + thingCount + " things";
            }
            if (connection != null && connection.isConnected()) {
                if (connection instanceof BluetoothConnection)
                    msg = "Server is running with " + thingCount + " things" + "\n" + " Device is Connected to " + ((BluetoothConnection) connection).getMACAddress();
                if (connection instanceof TcpConnection)
                    msg = "Server is running with " + thingCount + " things" + "\n" + " Device is Connected to " + ((TcpConnection) connection).getAddress();
                if (connection instanceof UsbConnection)
                    msg = "Server is running with " + thingCount + " things" + "\n" + " Device is Connected to " + ((UsbConnection) connection).getSerialNumber();
            }
            message = msg;
            MainActivity.refreshUI(MainActivity.getContext());

        } catch (Exception e) {
            Logger.logError(e);
        }
    }


    // Starts the requested job once its file download has completed
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            // A missing extra gives -1 while a missing stored request gives 0, so an intent
            // without an ID never matches an absent request.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The request is read from the "FirmwareUpgradeRequest" preferences; "na" marks a
            // missing device ID, file path or job type.
            SharedPreferences sharedPreferences = MainActivity.getContext().getSharedPreferences("FirmwareUpgradeRequest", MODE_PRIVATE);
            long requestedId = sharedPreferences.getLong("downloadId", 0);
            String deviceID = sharedPreferences.getString("deviceID", "na");
            String filepath = sharedPreferences.getString("filepath", "na");
            String jobtype = sharedPreferences.getString("jobType", "na");
            // Only the download whose ID matches the stored request starts a job; other completed
            // downloads are ignored.
            if (requestedId == downloadId) {
                if (jobtype.equalsIgnoreCase("FirmwareUpgrade")) {
                    // AsyncTask.execute hands the work to a background executor so onReceive
                    // returns quickly.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FirmwareUpgradeThread firmwareUpgradeThread = new FirmwareUpgradeThread(deviceID, filepath, AppPreferences.customerID(BlockCamApplication.context));
                                // deviceID is a serial number key of macSerialMap; listing it with
                                // its address in firmwareUpgradeThreadList makes foundPrinter skip
                                // this printer in both Bluetooth and network scans while the
                                // upgrade runs. An unknown serial is not listed, but the thread
                                // still starts.
                                if (macSerialMap.containsKey(deviceID)) {
                                    String serialNumber = macSerialMap.get(deviceID);
                                    MessageProcessor.firmwareUpgradeThreadList.put(deviceID, serialNumber);
                                }
                                // Started after the list entry is added, so a scan that overlaps
                                // the upgrade already skips the printer.
                                firmwareUpgradeThread.start();
                            } catch (Exception e) {
                                Logger.logError(e);
                            }
                        }
                    });

                } else if (jobtype.equalsIgnoreCase("ZPLConfig")) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else if (jobtype.equalsIgnoreCase("UploadFile")) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

            }
        }
    };

}
