/*
 * Checks Utility's pure helpers (joining IDs, Base64, SHA-512, URL trimming, parsing the broker
 * reply) and its two Android-facing helpers, download queuing and the permission check, under
 * Robolectric. Each test starts from TestSupport.resetProcessState, so preferences and shadow
 * state set by one test never reach the next.
 */
package com.lanrotra.zebraprinterconnector;

import static com.lanrotra.zebraprinterconnector.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcessState();
    }

    @Test
    public void combinedIdSplitsBackToItsThingId() {
        // Joining and then splitting must give back the first argument unchanged.
        String combined = Utility.getCombineThingIDCustomerID("xxrj123456", "acct42");
        assertEquals("xxrj123456" + AppConst.IDS_SEGREGATOR + "acct42", combined);
        assertEquals("xxrj123456", Utility.extractThingId(combined));
    }

    @Test
    public void gatewayRequestEncodings() throws Exception {
        // The expected value is getBase64 applied twice to "acct42". GatewayStandIn undoes this by
        // MIME-decoding customerId twice.
        assertEquals("WVdOamREUXk=", Utility.getBase64(Utility.getBase64("acct42")));
        String longValue = "an account id long enough that a wrapping encoder would break it";
        // These 64 bytes encode to 88 characters, more than the 76-character line width of
        // MIME-style encoders, so any inserted line break would show up here.
        assertFalse(Utility.getBase64(longValue).contains("\n"));
        // The digest is all 64 bytes as lowercase hex, 128 characters, which GatewayStandIn
        // compares without regard to case.
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", Utility.getSHA512("abc"));
    }

    @Test
    public void formattedUrlIsTheBareHostAndPort() {
        // getFormattedURL drops the scheme, the trailing slash and any path but keeps an explicit
        // port. A bare host passes through unchanged, and a lone scheme or empty input gives an
        // empty string.
        assertEquals("gw.example.com", Utility.getFormattedURL("https://gw.example.com/"));
        assertEquals("gw.example.com:8443", Utility.getFormattedURL("https://gw.example.com:8443/console/x"));
        assertEquals("gw.example.com", Utility.getFormattedURL("gw.example.com"));
        assertEquals("", Utility.getFormattedURL("https://"));
        assertEquals("", Utility.getFormattedURL(""));
    }

    @Test
    public void brokerReplyBecomesSecureHostPort() {
        // The broker JSON becomes "secure:host:port", in that order.
        assertEquals("false:127.0.0.1:1883",
                Utility.formatBrokerIPResponse("{\"secure\":false,\"host\":\"127.0.0.1\",\"port\":1883}"));
        // A reply that is not JSON, such as an HTML error page, must give null or empty rather
        // than throw.
        assertTrue(Utility.isNullOrEmpty(Utility.formatBrokerIPResponse("<html>Bad Gateway</html>")));
    }

    @Test
    public void downloadFileRecordsTheRequestForTheCompletionReceiver() {
        Uri uri = Uri.parse("https://localhost:1/files/firmware.zpl");
        File file = new File(app().getFilesDir(), "firmware.zpl");
        // downloadFile queues the request with DownloadManager and records the download ID, device
        // ID, file path and job type in the FIRMWARE_UPGRADE_REQUEST preferences. The test finds
        // the queued request through that stored ID; the default of -1 matches no request.
        Utility.downloadFile(uri, file, "xxrj123456", "FirmwareUpgrade");
        SharedPreferences record = app().getSharedPreferences(AppConst.FIRMWARE_UPGRADE_REQUEST, Context.MODE_PRIVATE);
        DownloadManager.Request request = shadowOf(app().getSystemService(DownloadManager.class))
                .getRequest(record.getLong(AppConst.DOWNLOAD_ID, -1));
        assertEquals(uri, shadowOf(request).getUri());
        assertEquals(Uri.fromFile(file), shadowOf(request).getDestination());
        assertEquals("xxrj123456", record.getString(AppConst.DEVICE_ID, null));
        assertEquals(file.getAbsolutePath(), record.getString(AppConst.FILE_PATH, null));
        assertEquals("FirmwareUpgrade", record.getString(AppConst.JOB_TYPE, null));
    }

    @Test
    public void allPermissionsGrantedNeedsEachOfTheFourCards() {
        LocationManager location = app().getSystemService(LocationManager.class);
        // Each check is broken alone after a fully granted state is restored, so every assertFalse
        // proves that one failing card is enough: a runtime permission, overlay drawing, location
        // service or notification listener access.
        TestSupport.grantAllPermissions();
        assertTrue(Utility.allPermissionsGranted(app()));
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        assertFalse(Utility.allPermissionsGranted(app()));
        TestSupport.grantAllPermissions();
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(Utility.allPermissionsGranted(app()));
        TestSupport.grantAllPermissions();
        shadowOf(location).setLocationEnabled(false);
        assertFalse(Utility.allPermissionsGranted(app()));
        TestSupport.grantAllPermissions();
        // An empty enabled_notification_listeners list means that no listener, this app included,
        // is enabled.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners", "");
        assertFalse(Utility.allPermissionsGranted(app()));
    }
}
