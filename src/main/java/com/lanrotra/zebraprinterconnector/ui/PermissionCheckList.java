package com.lanrotra.zebraprinterconnector.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanrotra.zebraprinterconnector.AppConst;
import com.lanrotra.zebraprinterconnector.AppPreferences;
import com.lanrotra.zebraprinterconnector.BlockCamApplication;
import com.lanrotra.zebraprinterconnector.MainActivity;
import com.lanrotra.zebraprinterconnector.OSUtils;
import com.lanrotra.zebraprinterconnector.R;
import com.lanrotra.zebraprinterconnector.Utility;
import com.lanrotra.zebraprinterconnector.accessibility.WindowChangeEvents;
import com.lanrotra.zebraprinterconnector.logging.LogbackLogger;
import com.lanrotra.zebraprinterconnector.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Activity to display permission checklist to the user.
 */
public class PermissionCheckList extends AppCompatActivity {

    /**
     * Request code for the main runtime-permission batch; onRequestPermissionsResult closes the
     * activity only on denials reported under this code.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    Button continueBtn;
    AlertDialog permissionInfoDialog;

    CardView runtimePermissioncard,
            displayOverOtherAppscard,
            enableLocationServiceCard,
            notificationAccessCard;

    ImageView runtimePermissionIcon,
            displayOverOtherAppsIcon,
            enableLocationServicesIcon,
            notificationAccessIcon;

    ImageView runtimePermissionStatus,
            displayOverOtherAppsStatus,
            enableLocationServicesStatus,
            notificationAccessStatus;

    TextView runtimePermissionText,
            displayOverOtherAppsText,
            enableLocationServicesText,
            notificationAccessText;

    TextView displayOverOtherAppsSummary,
            runtimePermissionSummary,
            enableLocationServicesSummary,
            notificationAccessSummary;


    LocationManager locationManager;
    /**
     * Default list, kept only when setPermissionList matches no SDK branch (SDK_INT at or below
     * Q). It is static and reassigned per device, so setPermissionList must run before any request
     * reads it.
     */
    private static String[] REQUIRED_SDK_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
    };
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        setContentView(R.layout.permission_checklist_new);
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.permissionchecklistTitle);
        // Must run before any card click can call checkRuntimePermissions, which requests
        // REQUIRED_SDK_PERMISSIONS as set here.
        setPermissionList();
        runtimePermissioncard = findViewById(R.id.runtimepermission);
        displayOverOtherAppscard = findViewById(R.id.displayoverotherapps);
        enableLocationServiceCard = findViewById(R.id.locationservice);
        notificationAccessCard = findViewById(R.id.notificationAccess);

        continueBtn = findViewById(R.id.continueButton);

        runtimePermissionText = findViewById(R.id.runtimepermissiontext);
        displayOverOtherAppsText = findViewById(R.id.displayoverotherappstext);
        enableLocationServicesText = findViewById(R.id.locationservicetext);
        notificationAccessText = findViewById(R.id.notificationtext);

        runtimePermissionIcon = findViewById(R.id.runtimepermissionicon);
        displayOverOtherAppsIcon = findViewById(R.id.displayoverappsicon);
        enableLocationServicesIcon = findViewById(R.id.locationserviceicon);
        notificationAccessIcon = findViewById(R.id.notificationicon);

        runtimePermissionStatus = findViewById(R.id.runtimepermissionstatus);
        displayOverOtherAppsStatus = findViewById(R.id.displayoverotherappsstatus);
        enableLocationServicesStatus = findViewById(R.id.locationservicestatus);
        notificationAccessStatus = findViewById(R.id.notificationstatus);

        runtimePermissionSummary = findViewById(R.id.runtimepermissionsummary);
        displayOverOtherAppsSummary = findViewById(R.id.displayoverappssummary);
        enableLocationServicesSummary = findViewById(R.id.locationservicesummary);
        notificationAccessSummary = findViewById(R.id.notificationsummary);

        //Add Read More TextView for Summary
        Utility.addReadMore(getString(R.string.configureRuntimePermissionSummary), runtimePermissionSummary);
        Utility.addReadMore(getString(R.string.enableOverlaySummary), displayOverOtherAppsSummary);
        Utility.addReadMore(getString(R.string.location_service_summary), enableLocationServicesSummary);
        Utility.addReadMore(getString(R.string.enableNotificationAccessSummary), notificationAccessSummary);

        // Each card checks its current state first, so a granted item shows a toast instead of
        // reopening the request or settings screen.
        runtimePermissioncard.setOnClickListener(v -> {
            if (Utility.areRuntimePermissionsGranted(BlockCamApplication.context)) {
                Toast.makeText(BlockCamApplication.context, "This permission is already granted", Toast.LENGTH_SHORT).show();
            } else {
                checkRuntimePermissions(PermissionCheckList.this);
            }
        });
        notificationAccessCard.setOnClickListener(v -> {
            boolean isNotificationAccessGranted = Utility.isNotificationAccessGranted(BlockCamApplication.context);
            if (!isNotificationAccessGranted) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivityForResult(intent, 0);
            } else {
                Toast.makeText(BlockCamApplication.context, "This permission is already granted", Toast.LENGTH_SHORT).show();
            }
        });
        displayOverOtherAppscard.setOnClickListener(v -> {
            boolean isOverlayPermissionGranted = Utility.canDrawOverlays(BlockCamApplication.context);
            if (isOverlayPermissionGranted) {
                Toast.makeText(BlockCamApplication.context, "This permission is already granted", Toast.LENGTH_SHORT).show();
            } else {
                enableDisplayOverlay();
            }
        });
        enableLocationServiceCard.setOnClickListener(v -> {
            boolean ok = Utility.isLocationServicesEnabled(BlockCamApplication.context);
            if (ok) {
                Toast.makeText(BlockCamApplication.context, "This permission is already granted", Toast.LENGTH_SHORT).show();
            } else {
                launchLocationServiceSettings();
            }
        });
        // NEW_TASK with CLEAR_TASK plus finishAndRemoveTask leaves the next screen alone in a
        // fresh task, so Back cannot return to this checklist.
        continueBtn.setOnClickListener(v -> {
            LogbackLogger.startLogger();
            AppPreferences.continueClicked(PermissionCheckList.this, true);
            Intent intent;
            // Users who have already logged in skip the login page.
            if(AppPreferences.isLoginDone(BlockCamApplication.context)) {
                intent = new Intent(PermissionCheckList.this, MainActivity.class);
            }
            else {
                intent = new Intent(PermissionCheckList.this, LoginPage.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishAndRemoveTask();
        });
    }
    /**
     * Returns true only when every listed check fails. A single granted item, such as coarse
     * location, makes it return false. The checked set depends on the OS level and matches the SDK
     * ranges in setPermissionList.
     */
    private boolean runtimePermissionChecker() {
        if (OSUtils.IS_ANDROID_13_ONWORDS) {
            return !(Utility.isPermissionGranted(BlockCamApplication.context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    Utility.isPermissionGranted(BlockCamApplication.context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    Utility.isPermissionGranted(BlockCamApplication.context, Manifest.permission.BLUETOOTH_CONNECT) ||
                    Utility.isPermissionGranted(BlockCamApplication.context, Manifest.permission.BLUETOOTH_SCAN) ||
                    Utility.canPostNotification(BlockCamApplication.context));
        } else if (OSUtils.IS_ANDROID_12_ONWORDS) {
            return !(Utility.isPermissionGranted(BlockCamApplication.context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    Utility.isPermissionGranted(BlockCamApplication.context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    Utility.isPermissionGranted(BlockCamApplication.context, Manifest.permission.BLUETOOTH_CONNECT) ||
                    Utility.isPermissionGranted(BlockCamApplication.context, Manifest.permission.BLUETOOTH_SCAN) ||
                    Utility.isStoragePermissionGranted());
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            return !(Utility.isPermissionGranted(BlockCamApplication.context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    Utility.isPermissionGranted(BlockCamApplication.context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    Utility.isPermissionGranted(BlockCamApplication.context, Manifest.permission.BLUETOOTH_CONNECT) ||
                    Utility.isStoragePermissionGranted());
        } else {
            return !(Utility.isPermissionGranted(BlockCamApplication.context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    Utility.isPermissionGranted(BlockCamApplication.context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    Utility.isStoragePermissionGranted());
        }
    }
    /**
     * The runtime permissions this screen requests on the running SDK level.
     */
    public static String[] getRequiredPermissions() {
        setPermissionList();
        return REQUIRED_SDK_PERMISSIONS;
    }

    private static void setPermissionList() {
        if (OSUtils.IS_ANDROID_13_ONWORDS) {
            REQUIRED_SDK_PERMISSIONS =
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CAMERA,
                            Manifest.permission.POST_NOTIFICATIONS,
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT,
                    };
        }
        // On Android 13 and later this assignment is the one that remains, replacing the one
        // above; it has no legacy storage permission, which Android 13 denies without a prompt.
        // Below Android 13, SDK_INT above R gets the Bluetooth set and SDK_INT above Q gets the
        // storage, location and camera set.
        if (OSUtils.IS_ANDROID_13_ONWORDS) {
            REQUIRED_SDK_PERMISSIONS =
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CAMERA,
                            Manifest.permission.POST_NOTIFICATIONS,
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT,
                    };
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            REQUIRED_SDK_PERMISSIONS =
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT,
                    };
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            REQUIRED_SDK_PERMISSIONS =
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CAMERA,
                    };
        }
    }
    void refreshUIStatus() {
    }


    /**
     * Background location is requested only after both foreground location permissions are held.
     * Otherwise the user is told to grant runtime permissions first. Results arrive under request
     * code BG_LOCATION_PERMISSION_CODE.
     */
    private void checkBGLocationPermission(Context context) {
        if (Utility.isPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                Utility.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (!Utility.isPermissionGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, AppConst.BG_LOCATION_PERMISSION_CODE);
            }

        } else {
            Toast.makeText(context, R.string.grantRuntimePermissionFirst, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * checkPermissions runs after either branch and requests only what is still missing.
     */
    private void checkRuntimePermissions(Context context) {
        if (runtimePermissionChecker()) {
            ActivityCompat.requestPermissions(this, REQUIRED_SDK_PERMISSIONS,
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT)
                    .show();
        }
        checkPermissions();
    }

    /**
     * Builds the missing subset of REQUIRED_SDK_PERMISSIONS. If none are missing, it sends an
     * all-granted result to onRequestPermissionsResult itself, so both paths end in the same
     * handler.
     */
    protected void checkPermissions() {
        final List<String> missingPermissions = new ArrayList<String>();
        // check all required dynamic permissions
        for (final String permission : REQUIRED_SDK_PERMISSIONS) {
            final int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            // request all missing permissions
            final String[] permissions = missingPermissions
                    .toArray(new String[missingPermissions.size()]);
            ActivityCompat.requestPermissions(this, permissions,
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            // Same length as REQUIRED_SDK_PERMISSIONS, so the handler's loop indexes both arrays
            // in step and finds no denial.
            final int[] grantResults = new int[REQUIRED_SDK_PERMISSIONS.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS, REQUIRED_SDK_PERMISSIONS,
                    grantResults);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // LOCATION_PERMISSION_CODE only drives the location toast. Results under other codes than
        // that and REQUEST_CODE_ASK_PERMISSIONS are ignored.
        if (requestCode == AppConst.LOCATION_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.locationServicesGranted, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.locationServicesDenied, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // Scans from last to first. The first denial found closes the activity, and its
            // permission name appears in the toast. An empty result, as with a cancelled request,
            // leaves the activity open.
            for (int index = permissions.length - 1; index >= 0; --index) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Required permission '" + permissions[index]
                            + "' not granted, exiting", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
        }
    }

    /**
     * Launch Device's location service settings screen
     */
    private void launchLocationServiceSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }
    /**
     * Launch system preference screen to ask for sys write settings permission
     */
    private void modifySystemSettings() {
        // The package: URI opens this app's own write-settings page rather than a list of apps.
        Intent writeSettingsIntent =
                new Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
        writeSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(writeSettingsIntent, 0);
    }
    /**
     * Targets an explicit component in another package. If that package or activity is absent,
     * startActivity throws, and the exception is logged rather than crashing the screen.
     */
    private void disableSecondSpaceSettings() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.securitycore", "com.miui.securityspace.ui.activity.PrivateSpaceMainActivity"));
            startActivity(intent);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Launch page to allow schedule exact alarm permission.
     */
    private void launchScheduleExactAlarm() {
        // The package: URI scopes the exact-alarm page to this app.
        Intent intent = new Intent(
                Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 0);

    }
    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
        // This only ever enables the button; nothing here disables it again.
        if (Utility.allPermissionsGranted(BlockCamApplication.context)) {
            continueBtn.setEnabled(true);
        }

        refreshUIStatus();
    }

    /**
     * Runs on every resume, so returning from a settings screen refreshes the cards.
     */
    void updateUI() {
        updateRuntimePermissioncardUI();
        updateDisplayOverOtherAppscardUI();
        updateLocationServicesCardUI();
        updateNotificationAccessUI();
    }
    
    /**
     * Cards are marked only when granted. A revoked permission does not reset a card that was
     * already marked.
     */
    private void updateNotificationAccessUI() {
        boolean isNotificationAccessGranted = Utility.isNotificationAccessGranted(BlockCamApplication.context);
        if (isNotificationAccessGranted) {
            updateCardUI(notificationAccessStatus, notificationAccessIcon, notificationAccessText);
        }
    }

    private void updateRuntimePermissioncardUI() {
        boolean isRuntimePermissionGranted = Utility.areRuntimePermissionsGranted(BlockCamApplication.context);
        if (isRuntimePermissionGranted) {
            updateCardUI(runtimePermissionStatus, runtimePermissionIcon, runtimePermissionText);
        }
    }
    void updateDisplayOverOtherAppscardUI() {
        boolean isDisplayOverOtherAppsGranted = Utility.canDrawOverlays(PermissionCheckList.this);
        if (isDisplayOverOtherAppsGranted) {
            updateCardUI(displayOverOtherAppsStatus, displayOverOtherAppsIcon, displayOverOtherAppsText);
        }
    }
    void updateLocationServicesCardUI() {
        boolean isLocationServicesEnable = Utility.isLocationServicesEnabled(BlockCamApplication.context);
        if (isLocationServicesEnable) {
            updateCardUI(enableLocationServicesStatus, enableLocationServicesIcon, enableLocationServicesText);
        }
    }
    /**
     * Marks an item as done by swapping in the check drawable and dimming the icon and title to
     * half opacity.
     */
    void updateCardUI(ImageView statusView, ImageView iconView, TextView titleView) {
        statusView.setImageDrawable(ContextCompat.getDrawable(BlockCamApplication.context, R.drawable.check));
        iconView.setAlpha(0.5f);
        titleView.setAlpha(0.5f);
    }

    /**
     * The package: URI opens this app's overlay toggle directly. The result code 0 is not checked,
     * because onResume re-reads the state.
     */
    private void enableDisplayOverlay() {
        Intent overLayPermissionIntent =
                new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        overLayPermissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(overLayPermissionIntent, 0);
    }

    /**
     * With setCancelable(false) on the builder, this leaves the two buttons as the only way to
     * close the dialog.
     */
    private AlertDialog showPermissionDialog(int type) {
        permissionInfoDialog = getPermissionDialog(this, type);
        permissionInfoDialog.setCanceledOnTouchOutside(false);
        return permissionInfoDialog;
    }

    private void launchSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 0);
    }

    /**
     * Builds the info dialog; type 0 is accessibility, 1 is background location, 2 is multi-user.
     */
    private AlertDialog getPermissionDialog(
            Context context, int type) {
        String acceptBtnTitle = "I ACCEPT";
        String cancelBtnTitle = "CANCEL";
        int title = R.string.accessibility_dialog_title;
        int summary = R.string.accessibility_dialog_summary;
        DialogInterface.OnClickListener accept;

        // Any type outside 0 to 2 keeps the accessibility title and summary assigned above.
        switch (type) {
            case 0:
                title = R.string.accessibility_dialog_title;
                summary = R.string.accessibility_dialog_summary;
                break;
            case 1:
                title = R.string.bg_location_dialog_title;
                summary = R.string.bg_location_dialog_summary;
                break;
            case 2:
                title = R.string.multi_user_dialog_title;
                summary = R.string.dialog_multi_user_summary;
                acceptBtnTitle = "OK";
                break;
        }
        accept =
                new DialogInterface.OnClickListener() {
                    @Override
                    public synchronized void onClick(DialogInterface dialog, int which) {
                        // Type 0 has no accept action; pressing the button only dismisses the
                        // dialog.
                        if(type == 1) {
                            checkBGLocationPermission(PermissionCheckList.this);
                        }
                        else if(type == 2) {
                            launchSettings();
                        }
                    }
                };

        DialogInterface.OnClickListener cancel =
                new DialogInterface.OnClickListener() {
                    @Override
                    public synchronized void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(summary)
                .setPositiveButton(acceptBtnTitle, accept)
                .setNegativeButton(cancelBtnTitle, cancel)
                .setOnDismissListener(
                        dialog -> {
                            // Clears the stored dialog and re-runs the onResume refresh so the
                            // cards reflect any change made from the dialog.
                            permissionInfoDialog = null;
                            onResume();
                        }).create();
    }
    private void openSecurityCenterSettings() {
        // The security-center screen opens only once the WindowChangeEvents accessibility service
        // is enabled. A missing component is logged rather than thrown.
        if (Utility.isAccessServiceEnabled(BlockCamApplication.context, WindowChangeEvents.class)) {
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.securityscan.MainActivity"));
                startActivity(intent);
            } catch (Exception e) {
                Logger.logError(e);
            }
        } else {
            Toast.makeText(
                    BlockCamApplication.context, R.string.grantaccessibilityfirst, Toast.LENGTH_SHORT).show();
        }
    }
}
