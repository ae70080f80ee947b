package com.lanrotra.zebraprinterconnector;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.lanrotra.zebraprinterconnector.database.PrinterDBHandler;
import com.lanrotra.zebraprinterconnector.logging.LogbackLogger;
import com.lanrotra.zebraprinterconnector.mqtt.ThingsUtility;
import com.lanrotra.zebraprinterconnector.ui.PermissionCheckList;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import standin.GatewayStandIn;

/**
 * What a user and the host do around the app in tests: grant what system settings grant, start
 * what the app asked to start, wait for background work, and reset the process-wide caches
 * between tests (Robolectric keeps static fields from one test to the next).
 */
public final class TestSupport {
    public static final String ACCOUNT = "acct42";
    public static final String PASSWORD = "s3cret";
    public static final int BROKER_PORT = Integer.getInteger("broker.port", 1883);

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants the four checklist cards as a user does in the system settings. */
    public static void grantAllPermissions() {
        shadowOf(app()).grantPermissions(PermissionCheckList.getRequiredPermissions());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app().getSystemService(LocationManager.class)).setLocationEnabled(true);
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), NotificationService.class).flattenToString());
    }

    /** The state a finished first start and login leave behind, with the broker on loopback. */
    public static void loggedIn(String serverPath) {
        grantAllPermissions();
        AppPreferences.isEULAAccepted(app(), true);
        AppPreferences.continueClicked(app(), true);
        AppPreferences.serverPath(app(), serverPath);
        AppPreferences.customerID(app(), ACCOUNT);
        AppPreferences.password(app(), PASSWORD);
        AppPreferences.isBrokerSet(app(), true);
        AppPreferences.isBrokerSecure(app(), false);
        AppPreferences.brokerUrl(app(), "localhost");
        AppPreferences.brokerPort(app(), BROKER_PORT);
        AppPreferences.isLoginDone(app(), true);
    }

    public static GatewayStandIn startGateway(boolean disabled) throws Exception {
        return GatewayStandIn.start(0, buildDir().resolve("gateway-keystore.p12"), ACCOUNT, PASSWORD,
                "localhost", BROKER_PORT, false, Paths.get("stubs", "data", "files"), uploadsDir(), disabled);
    }

    public static Path uploadsDir() {
        return buildDir().resolve("uploads");
    }

    public static Path buildDir() {
        return Paths.get(System.getProperty("build.directory", "target"));
    }

    public static File logFile() {
        return buildDir().resolve("logs").resolve("connector.log").toFile();
    }

    /** Opens the launcher activity as Android does. */
    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens the activity that the given one started, as Android would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** Starts the service that the app asked the system to start, as Android does. */
    public static CameraBlockService startRequestedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null || !CameraBlockService.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("CameraBlockService was not asked to start: " + intent);
        }
        return Robolectric.buildService(CameraBlockService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * Runs the main looper's posted work until the condition holds or 45 s pass (the file logger
     * sleeps 30 s when its queue runs dry).
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 45000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Forgets the printers, MQTT clients and database that an earlier test left in the process. */
    public static void resetProcessState() throws Exception {
        ThingsUtility.removeAllPrinterFromCache();
        Field db = PrinterDBHandler.class.getDeclaredField("sqlConnector");
        db.setAccessible(true);
        db.set(null, null);
        // The service's 60 s discovery loop belongs to the service of an earlier test: end it.
        Field loop = CameraBlockService.class.getDeclaredField("printerDiscoveryThread");
        loop.setAccessible(true);
        if (loop.get(null) != null) {
            ((Thread) loop.get(null)).interrupt();
            loop.set(null, null);
        }
        CameraBlockService.discoveryStatus = 1;
        CameraBlockService.isDiscoveryInProgress = false;
        CameraBlockService.message = "Server is not started! Please wait...";
        LockService.isLockServiceRunning = false;
        // The file logger writes where this setting points, here in the build folder.
        LogbackLogger.resetLogger();
        AppPreferences.setLogFilename(app(), logFile().getPath());
    }
}
