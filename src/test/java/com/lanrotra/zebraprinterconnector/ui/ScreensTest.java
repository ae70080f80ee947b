/*
 * Drives the app's activities and LockService under Robolectric through each flow: first launch
 * and EULA, the permission checklist, login against a local HTTPS gateway, home, the printer
 * popup, settings and the lock overlay. Login and re-validation finish asynchronously, so tests
 * poll with TestSupport.await for a toast or a started activity instead of asserting at once.
 * ShadowToast is reset before every login attempt so that an older toast cannot satisfy the wait.
 */
package com.lanrotra.zebraprinterconnector.ui;

import static com.lanrotra.zebraprinterconnector.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;

import com.lanrotra.zebraprinterconnector.AppPreferences;
import com.lanrotra.zebraprinterconnector.CameraBlockService;
import com.lanrotra.zebraprinterconnector.LockService;
import com.lanrotra.zebraprinterconnector.MainActivity;
import com.lanrotra.zebraprinterconnector.R;
import com.lanrotra.zebraprinterconnector.TestSupport;
import com.lanrotra.zebraprinterconnector.database.PrinterDBHandler;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Null unless the test starts a gateway; tearDown stops it even after a failure. A test that
     * replaces it stops the old one first.
     */
    private GatewayStandIn gateway;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcessState();
    }

    @After
    public void tearDown() {
        if (gateway != null) {
            gateway.stop();
        }
    }

    @Test
    public void newInstallGoesFromGetStartedToThePermissionChecklist() {
        // With no EULA accepted, launching MainActivity leads to GetStarted. Accepting there
        // records the EULA, and a fresh MainActivity then moves on to the checklist.
        MainActivity home = TestSupport.launch().get();
        GetStarted getStarted = TestSupport.follow(home, GetStarted.class).get();
        getStarted.findViewById(R.id.button_getstarted).performClick();
        assertTrue(AppPreferences.isEULAAccepted(app()));
        MainActivity again = TestSupport.follow(getStarted, MainActivity.class).get();
        TestSupport.follow(again, PermissionCheckList.class);
    }

    @Test
    public void loginWithTheRightPasswordOpensHome() throws Exception {
        // false means the gateway is not disabled; startGateway(true) gives the gatewayDisable
        // case.
        gateway = TestSupport.startGateway(false);
        LoginPage login = openLogin();
        // This is the full form, with scheme and trailing slash. The broker host and port asserted
        // below come from the gateway's JSON broker reply as parsed by the app.
        enterLogin(login, "https://localhost:" + gateway.port() + "/", TestSupport.ACCOUNT, TestSupport.PASSWORD);
        // Login is done once LoginPage starts its next activity; polling waits out the HTTPS
        // calls.
        TestSupport.await("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(AppPreferences.isLoginDone(app()));
        assertEquals("localhost", AppPreferences.brokerUrl(app()));
        assertEquals(TestSupport.BROKER_PORT, AppPreferences.brokerPort(app()));
        TestSupport.follow(login, MainActivity.class);
    }

    @Test
    public void permissionChecklistMarksGrantedCardsAndContinuesToLogin() {
        AppPreferences.isEULAAccepted(app(), true);
        // Location is turned off here, and every status icon starts empty with Continue disabled.
        shadowOf(app().getSystemService(LocationManager.class)).setLocationEnabled(false);
        ActivityController<PermissionCheckList> controller =
                TestSupport.follow(TestSupport.launch().get(), PermissionCheckList.class);
        PermissionCheckList checklist = controller.get();
        int[] statuses = {R.id.runtimepermissionstatus, R.id.displayoverotherappsstatus,
                R.id.locationservicestatus, R.id.notificationstatus};
        for (int id : statuses) {
            assertNull(((ImageView) checklist.findViewById(id)).getDrawable());
        }
        assertFalse(checklist.findViewById(R.id.continueButton).isEnabled());
        // Tapping the runtime card must issue a permission request.
        checklist.findViewById(R.id.runtimepermission).performClick();
        assertNotNull(shadowOf(checklist).getLastRequestedPermission());

        TestSupport.grantAllPermissions();
        // Android 13 and later never grant the legacy storage permission to an app that targets them.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Pausing and resuming makes the checklist run its resume path again, where the statuses
        // are expected to refresh.
        controller.pause().resume();
        for (int id : statuses) {
            ImageView status = checklist.findViewById(id);
            // Each icon must be the check drawable, compared by resource ID.
            assertEquals(R.drawable.check, shadowOf(status.getDrawable()).getCreatedFromResId());
        }
        checklist.findViewById(R.id.continueButton).performClick();
        // Continue records continueClicked; openLogin sets the same flag directly to skip this
        // screen.
        assertTrue(AppPreferences.continueClicked(app()));
        TestSupport.follow(checklist, LoginPage.class);
    }

    @Test
    public void loginErrorsEachGiveTheirToast() throws Exception {
        // Each attempt adds one field, so each toast also proves that the fields before it passed:
        // server path, then account, then password.
        LoginPage login = openLogin();
        enterLogin(login, "", "", "");
        awaitToast(R.string.empty_serverPath);
        // A path without a scheme is enough to pass the empty check.
        enterLogin(login, "localhost:1", "", "");
        awaitToast(R.string.empty_AccountID);
        enterLogin(login, "localhost:1", TestSupport.ACCOUNT, "");
        awaitToast(R.string.empty_Password);
        // A complete form pointing at port 1, where this test runs no gateway, must end in
        // invalid_creds rather than another error.
        enterLogin(login, "https://localhost:1/", TestSupport.ACCOUNT, TestSupport.PASSWORD);
        awaitToast(R.string.invalid_creds);
        // A server path whose test page moves to http, or whose 200 reply breaks off, is refused too.
        HttpHandler moved = ex -> {
            ex.getResponseHeaders().add("Location", "http://localhost:1/test.html");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        };
        HttpHandler brokenOff = ex -> {
            // A length of 0 makes HttpServer send a chunked body. Throwing after a partial write
            // drops the connection mid-body.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("<html>".getBytes());
            ex.getResponseBody().flush();
            throw new IOException("connection lost");
        };
        for (HttpHandler testPage : new HttpHandler[]{moved, brokenOff}) {
            // Port 0 lets the system pick a free loopback port. The server uses the same keystore
            // file as the gateway, so only the reply differs.
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(GatewayStandIn.sslContext(TestSupport.buildDir().resolve("gateway-keystore.p12"))));
            server.createContext("/test.html", testPage);
            server.start();
            enterLogin(login, "localhost:" + server.getAddress().getPort(), TestSupport.ACCOUNT, TestSupport.PASSWORD);
            awaitToast(R.string.invalid_creds);
            // Each handler gets its own server, which is stopped before the next iteration.
            server.stop(0);
        }
        gateway = TestSupport.startGateway(false);
        // With the right account and a wrong password, the gateway replies INVALID PASSWORD, which
        // must map to invalid_creds.
        enterLogin(login, "localhost:" + gateway.port(), TestSupport.ACCOUNT, "wrong");
        awaitToast(R.string.invalid_creds);
        gateway.stop();
        // A disabled gateway answers every broker request with GATEWAY DISABLED.
        gateway = TestSupport.startGateway(true);
        enterLogin(login, "localhost:" + gateway.port(), TestSupport.ACCOUNT, TestSupport.PASSWORD);
        awaitToast(R.string.gatewayDisable);
        // None of the failed attempts may leave a login or broker setting behind.
        assertFalse(AppPreferences.isLoginDone(app()) || AppPreferences.isBrokerSet(app()));
    }

    @Test
    public void homeShowsOfflineAndTheServiceStatusAndStartsTheService() {
        TestSupport.loggedIn("localhost:1");
        // A static field that home reads for deviceName; it is set before launch so the first
        // render sees it.
        CameraBlockService.message = "Scanning for printers";
        MainActivity home = TestSupport.launch().get();
        assertEquals(app().getString(R.string.offline), text(home.findViewById(R.id.connectionStatus)));
        assertEquals("Scanning for printers", text(home.findViewById(R.id.deviceName)));
        // Launching home must start CameraBlockService.
        assertEquals(CameraBlockService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void scanPrinterPopupSaysNoneOrListsStoredNamesAndCloses() {
        TestSupport.loggedIn("localhost:1");
        MainActivity home = TestSupport.launch().get();
        home.findViewById(R.id.scanprinter).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // With an empty database, the popup shows the no-printers message.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.no_printers_message).getVisibility());
        popup.findViewById(R.id.close_button).performClick();
        assertFalse(popup.isShowing());

        // Once a name is stored for a serial, the row shows that name rather than the serial, with
        // the Offline sub message.
        PrinterDBHandler.getSqlConnector().addOrUpdatePrinterName("xxrj123456", "Front desk");
        home.findViewById(R.id.scanprinter).performClick();
        popup = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, popup.findViewById(R.id.no_printers_message).getVisibility());
        ListView list = popup.findViewById(R.id.printer_list_view);
        // The row is built straight from the adapter; position 0 is the only stored printer.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Front desk", text(row.findViewById(R.id.printer_name)));
        assertEquals("Offline", text(row.findViewById(R.id.printer_sub_message)));
    }

    @Test
    public void settingsShowsTheAccountOpensItsPagesAndDoneRevalidatesAnEdit() throws Exception {
        gateway = TestSupport.startGateway(false);
        TestSupport.loggedIn("https://localhost:" + gateway.port() + "/");
        MainActivity home = TestSupport.launch().get();
        home.findViewById(R.id.settings).performClick();
        SettingsActivity settings = TestSupport.follow(home, SettingsActivity.class).get();
        PreferenceFragmentCompat fragment = fragment(settings);
        assertEquals(TestSupport.ACCOUNT, summary(fragment, "accountIDPreference"));
        assertEquals(AppPreferences.serverPath(app()), summary(fragment, "serverPathPreference"));
        // The password summary is masked, never shown as text.
        assertEquals("••••••", summary(fragment, "gatewayPasswordPreference"));
        assertEquals("Offline", summary(fragment, "deviceStatusPreference"));
        fragment.findPreference("permissionChecklistPreference").performClick();
        TestSupport.follow(settings, SettingsPermissionList.class);
        fragment.findPreference("aboutCamlockPreference").performClick();
        AboutCamlock about = TestSupport.follow(settings, AboutCamlock.class).get();
        assertEquals("1.0", summary(fragment(about), "appVersionPreference"));

        View done = settings.findViewById(R.id.main_done_button);
        // Done stays disabled until a preference is edited.
        assertFalse(done.isEnabled());
        fragment.findPreference("serverPathPreference").performClick();
        // Idling the main looper shows the dialog fragment before it is looked up under the tag
        // androidx.preference gives its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog editor = (AlertDialog) ((DialogFragment) fragment.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
        ((EditText) editor.findViewById(android.R.id.edit)).setText("localhost:" + gateway.port());
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.isEnabled());
        done.performClick();
        // Done re-validates the edited path against the gateway and starts MainActivity on
        // success. The path is stored as entered and the broker is set.
        TestSupport.await("re-validation", () -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals("localhost:" + gateway.port(), AppPreferences.serverPath(app()));
        assertTrue(AppPreferences.isBrokerSet(app()));
        TestSupport.follow(settings, MainActivity.class);
    }

    @Test
    public void lockServiceOverlayAsksForTheMissingServiceAndBackClosesIt() {
        // With no active default network, the overlay asks for the internet.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        // The service is created, then started with flags 0 and startId 1.
        LockService service = Robolectric.buildService(LockService.class).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(WindowManager.class));
        // The overlay is the first view the service added to the window manager.
        View overlay = windows.getViews().get(0);
        assertEquals(app().getString(R.string.enableInternet), text(overlay.findViewById(R.id.warningmessage)));

        // Back on the overlay must hide it, stop the service and start a home intent.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Grants every permission and pre-sets the EULA and continue flags, so launch goes straight to
     * LoginPage.
     */
    private static LoginPage openLogin() {
        TestSupport.grantAllPermissions();
        AppPreferences.isEULAAccepted(app(), true);
        AppPreferences.continueClicked(app(), true);
        return TestSupport.follow(TestSupport.launch().get(), LoginPage.class).get();
    }

    private static void enterLogin(LoginPage login, String serverPath, String account, String password) {
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.cstServerPath)).setText(serverPath);
        ((EditText) login.findViewById(R.id.cstid)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    private static void awaitToast(int text) throws InterruptedException {
        // The string resource is resolved first, because showedToast compares text.
        TestSupport.await("toast", () -> ShadowToast.showedToast(app().getString(text)));
    }

    private static PreferenceFragmentCompat fragment(AppCompatActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String summary(PreferenceFragmentCompat fragment, String key) {
        // String.valueOf turns a null summary into "null", so a missing summary fails the
        // assertEquals instead of throwing.
        return String.valueOf(fragment.findPreference(key).getSummary());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
