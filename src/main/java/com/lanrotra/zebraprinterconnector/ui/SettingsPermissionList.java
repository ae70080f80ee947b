/*
 * Shows a read-only checklist of app permissions and system settings. The activity reuses the
 * settings layout, retitles it, and hosts a preference fragment built from the
 * permissions_checklist XML, while the back and done buttons both just go back. When the
 * fragment's view is created, each check runs once through a Utility helper and sets its
 * preference's summary to "Granted" only on success, otherwise leaving the summary from the XML.
 * The exact-alarm entry is shown only on Android 12 (API 31) and later.
 */
package com.lanrotra.zebraprinterconnector.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.lanrotra.zebraprinterconnector.BlockCamApplication;
import com.lanrotra.zebraprinterconnector.R;
import com.lanrotra.zebraprinterconnector.Utility;

import java.util.Objects;

public class SettingsPermissionList extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_activity);

        TextView titleActivity = findViewById(R.id.activity_title);
        Button doneButton = findViewById(R.id.main_done_button);
        ImageView backButton = findViewById(R.id.toolbar_back_button);
        titleActivity.setText(R.string.permissionchecklistTitle);
        Objects.requireNonNull(getSupportActionBar()).hide();


        // Only on first creation, so a fragment restored after recreation is not duplicated.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, new PermissionsChecklistFragment())
                    .commit();
        }

        backButton.setOnClickListener(view -> {
            onBackPressed();
        });

        // Done saves nothing on this screen; it behaves exactly like back.
        doneButton.setOnClickListener(view -> {
            onBackPressed();
        });
    }

    public static class PermissionsChecklistFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.permissions_checklist, rootKey);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Each check below runs only when the view is created, so a permission granted
            // elsewhere shows as granted only after this fragment's view is created again.
            Preference runtimePermissionPreference = findPreference("runtimePermissionPreference");
            if (runtimePermissionPreference != null) {
                if (Utility.areRuntimePermissionsGranted(BlockCamApplication.context))
                    runtimePermissionPreference.setSummary("Granted");

                // Returning true consumes the click, so tapping an entry does nothing further; the
                // other entries use the same listener.
                runtimePermissionPreference.setOnPreferenceClickListener(preference -> {
                    return true;
                });
            }

            Preference bgLocationPreference = findPreference("bgLocationPreference");
            if (bgLocationPreference != null) {
                if (Utility.isBackgroundLocationEnabled(BlockCamApplication.context)) {
                    bgLocationPreference.setSummary("Granted");
                }

                bgLocationPreference.setOnPreferenceClickListener(preference -> {
                    return true;
                });
            }

            Preference overlayPreference = findPreference("overlayPreference");
            if (overlayPreference != null) {
                if (Utility.canDrawOverlays(BlockCamApplication.context))
                    overlayPreference.setSummary("Granted");

                overlayPreference.setOnPreferenceClickListener(preference -> {
                    return true;
                });
            }

            Preference notificationAccessPreference = findPreference("notificationAccessPreference");
            if (notificationAccessPreference != null) {
                if (Utility.isNotificationAccessGranted(BlockCamApplication.context))
                    notificationAccessPreference.setSummary("Granted");

                notificationAccessPreference.setOnPreferenceClickListener(preference -> {
                    return true;
                });
            }

            Preference locationServicePreference = findPreference("locationServicePreference");
            if (locationServicePreference != null) {
                if (Utility.isLocationServicesEnabled(BlockCamApplication.context))
                    locationServicePreference.setSummary("Granted");

                locationServicePreference.setOnPreferenceClickListener(preference -> {
                    return true;
                });
            }

            Preference exactAlarmPreference = findPreference("exactAlarmPreference");
            if (exactAlarmPreference != null) {
                // Build.VERSION_CODES.S is API 31; on older versions the entry is hidden and gets
                // no click listener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    exactAlarmPreference.setVisible(true);

                    if (Utility.canScheduleExactAlarm())
                        exactAlarmPreference.setSummary("Granted");

                    exactAlarmPreference.setOnPreferenceClickListener(preference -> {
                        return true;
                    });
                } else {
                    exactAlarmPreference.setVisible(false);
                }

            }
        }
    }
}
