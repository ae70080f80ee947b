/*
 * Lets the user edit the account ID, server path and gateway password, then saves them and starts
 * a two-step check of the server path and the credentials. The nested preference fragment seeds
 * the static customerId, domain and passwordValue fields from stored preferences and overwrites
 * them as the user edits, while the activity's done button reads those same fields. An accepted
 * edit that differs from the stored value re-enables the shared static done button. On done, the
 * values are checked for emptiness, saved, and passed to Utility.validateServerPath, whose reply
 * message to the main-thread handler triggers BrokerValidator.validateCreds. Lifecycle callbacks
 * keep the static isVisible flag in step with the screen.
 */
package com.lanrotra.zebraprinterconnector.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.lanrotra.zebraprinterconnector.AppConst;
import com.lanrotra.zebraprinterconnector.AppPreferences;
import com.lanrotra.zebraprinterconnector.BlockCamApplication;
import com.lanrotra.zebraprinterconnector.MainActivity;
import com.lanrotra.zebraprinterconnector.R;
import com.lanrotra.zebraprinterconnector.Utility;
import com.lanrotra.zebraprinterconnector.logging.Logger;
import com.lanrotra.zebraprinterconnector.mqtt.BrokerValidator;
import com.lanrotra.zebraprinterconnector.mqtt.MQTTManager;
import com.lanrotra.zebraprinterconnector.mqtt.ThingsUtility;

import java.util.Objects;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Working copies of the three settings, shared by the activity and its fragment; the fragment
     * fills them from stored preferences when its view is created, so they hold the stored values
     * until the user edits one.
     */
    static String customerId = "";
    static String passwordValue = "";
    static String domain = "";
    /**
     * Set true in onCreate, onResume and onRestart and false in onPause and onStop, so it follows
     * whether this screen is in the foreground.
     */
    public static boolean isVisible;
    /**
     * Static so the fragment's change listeners can re-enable it; it refers to the button of the
     * most recently created activity.
     */
    static Button doneButton;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isVisible = true;
        setContentView(R.layout.preference_activity);

        doneButton = findViewById(R.id.main_done_button);
        ImageView backButton = findViewById(R.id.toolbar_back_button);
        doneButton.setVisibility(View.VISIBLE);
        Objects.requireNonNull(getSupportActionBar()).hide();
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, new SettingsFragment())
                    .commit();
        }

        // Message 0 reports invalid credentials, message 1 starts the credential check
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The handler runs on the main looper, so the toast and the follow-up call happen
                // on the UI thread whichever thread the reply comes from.
                switch (msg.what) {
                    case AppConst.TYPE_INVALID_SERVER_PATH: {
                        Toast.makeText(SettingsActivity.this, R.string.invalid_creds, Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case AppConst.TYPE_SERVER_PATH_VALIDATION_SUCCESS: {
                        // The same handler is passed along, so replies from the credential check
                        // are delivered back to this switch.
                        BrokerValidator.validateCreds(SettingsActivity.this, domain, customerId, passwordValue, handler);
                    }
                    break;

                }

            }
        };

        backButton.setOnClickListener(view -> {
            onBackPressed();
        });

        doneButton.setOnClickListener(view -> {
            Log.d("hello", "csid: " + customerId);
            Log.d("hello", "domain: " + domain);

            // Disabled and greyed before any work; only a later edit that differs from the stored
            // value turns it back on, so after a save the user must change something to submit
            // again.
            doneButton.setEnabled(false);
            doneButton.setTextColor(getResources().getColor(R.color.darkGrey, null));

            // Cached printers are dropped before validation, even if the entered values then fail
            // the emptiness check.
            ThingsUtility.removeAllPrinterFromCache();

            Handler mainUiHandler = new Handler(Looper.getMainLooper());
            // Posted rather than called directly, so the MainActivity refresh runs after this
            // click handler returns, using the application context.
            mainUiHandler.post(() -> {
                MainActivity.refreshUI(BlockCamApplication.context);
            });

            // On failure nothing is saved and validation does not start.
            if (validateCredentials(this, customerId, passwordValue, domain)) {
                try {
                    // The values are stored before the server check starts, so they stay saved
                    // even if the server later rejects them.
                    AppPreferences.customerID(this, customerId);
                    AppPreferences.password(this, passwordValue);
                    AppPreferences.serverPath(this, domain);
                    AppPreferences.isBrokerSet(this, false);
                    AppPreferences.hiddenPassword(this, "");
                    // This only starts the check; the outcome arrives later as a message on
                    // handler, which drives the credential step.
                    Utility.validateServerPath(domain, handler);

                } catch (Exception ex) {
                    // Any exception from saving or starting validation is only logged, and the
                    // done button stays disabled.
                    Logger.logError(ex);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    // Replaces every character with a bullet
    private static String maskPassword(String password) {
        // Null gives an empty summary instead of throwing.
        if (password == null) return "";
        // A new char array of length n holds n NUL characters, so replacing each gives n bullets,
        // for example four bullets for "abcd".
        return new String(new char[password.length()]).replace("\0", "•");
    }

    /**
     * Checks only for null or empty values, in the order server path, account ID, password, and
     * shows a toast for the first empty one only; for example an empty domain and an empty
     * customerId show just the server-path toast.
     */
    static boolean validateCredentials(Context context, String customerId, String password, String domain) {
        boolean isValid = true;
        if (Utility.isNullOrEmpty(domain)) {
            isValid = false;
            Toast.makeText(context, context.getString(R.string.empty_serverPath), Toast.LENGTH_SHORT).show();
        } else if (Utility.isNullOrEmpty(customerId)) {
            isValid = false;
            Toast.makeText(context, context.getString(R.string.empty_AccountID), Toast.LENGTH_SHORT).show();
        } else if (Utility.isNullOrEmpty(password)) {
            isValid = false;
            Toast.makeText(context, context.getString(R.string.empty_Password), Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    /**
     * Built from the camlock_settings XML; each editable preference mirrors its accepted value
     * into the activity's static fields.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        Preference employeeName;
        Preference employeeID;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.camlock_settings, rootKey);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            EditTextPreference accountIDPreference = findPreference("accountIDPreference");
            if (accountIDPreference != null) {
                accountIDPreference.setSummary(AppPreferences.customerID(BlockCamApplication.context));
                accountIDPreference.setText(AppPreferences.customerID(BlockCamApplication.context));
                // Seeds the shared field, so pressing done without editing submits the stored
                // account ID.
                customerId = AppPreferences.customerID(BlockCamApplication.context);

                accountIDPreference.setOnPreferenceClickListener(preference -> {
                    return true;
                });

                // Returning false rejects the edit, so an empty entry leaves both the preference
                // and customerId unchanged.
                accountIDPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                    String enteredText = newValue.toString();
                    if (Utility.isNullOrEmpty(enteredText)) {
                        return false;
                    } else {
                        customerId = enteredText;
                        accountIDPreference.setSummary(enteredText);
                        accountIDPreference.setText(customerId);

                        // Compared with the stored value, so re-entering the saved account ID does
                        // not enable the button; nothing here disables it, so an earlier differing
                        // edit keeps it enabled.
                        if (!Objects.equals(customerId, AppPreferences.customerID(BlockCamApplication.context))) {
                            doneButton.setEnabled(true);
                            doneButton.setTextColor(getResources().getColor(R.color.white, null));
                        }

                        return true;
                    }
                });
            }

            EditTextPreference serverPathPreference = findPreference("serverPathPreference");
            if (serverPathPreference != null) {
                serverPathPreference.setSummary(AppPreferences.serverPath(BlockCamApplication.context));
                serverPathPreference.setText(AppPreferences.serverPath(BlockCamApplication.context));
                domain = AppPreferences.serverPath(BlockCamApplication.context);

                serverPathPreference.setOnPreferenceClickListener(preference -> {
                    return true;
                });

                // Same rule as the account ID: empty input is rejected, and only a value different
                // from the stored server path enables done.
                serverPathPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                    String enteredText = newValue.toString();
                    if (Utility.isNullOrEmpty(enteredText)) {
                        return false;
                    } else {
                        domain = enteredText;
                        serverPathPreference.setSummary(enteredText);
                        serverPathPreference.setText(domain);

                        if (!Objects.equals(domain, AppPreferences.serverPath(BlockCamApplication.context))) {
                            doneButton.setEnabled(true);
                            doneButton.setTextColor(getResources().getColor(R.color.white, null));
                        }

                        return true;
                    }
                });
            }

            EditTextPreference gatewayPasswordPreference = findPreference("gatewayPasswordPreference");
            if (gatewayPasswordPreference != null) {
                // The summary shows one bullet per character of the stored password, while the
                // text keeps the real value for the edit dialog.
                gatewayPasswordPreference.setSummary(maskPassword(AppPreferences.password(BlockCamApplication.context)));
                gatewayPasswordPreference.setText(AppPreferences.password(BlockCamApplication.context));
                passwordValue = AppPreferences.password(BlockCamApplication.context);

                gatewayPasswordPreference.setOnPreferenceClickListener(preference -> {
                    return true;
                });

                // Runs each time the edit dialog binds its field: the input is masked, prefilled
                // with the current passwordValue, and the cursor is placed at its end.
                gatewayPasswordPreference.setOnBindEditTextListener(editText -> {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editText.setText(passwordValue);
                    editText.setSelection(passwordValue.length());
                });

                gatewayPasswordPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                    String enteredText = newValue.toString();
                    if (Utility.isNullOrEmpty(enteredText)) {
                        return false;
                    } else {
                        passwordValue = enteredText;
                        gatewayPasswordPreference.setSummary(maskPassword(enteredText));
                        gatewayPasswordPreference.setText(enteredText);

                        // Compared with the stored password, so the done button reacts the same
                        // way as for the other two fields.
                        if (!Objects.equals(passwordValue, AppPreferences.password(BlockCamApplication.context))) {
                            doneButton.setEnabled(true);
                            doneButton.setTextColor(getResources().getColor(R.color.white, null));
                        }

                        return true;
                    }
                });
            }

            Preference deviceStatusPreference = findPreference("deviceStatusPreference");
            if (deviceStatusPreference != null) {
                // Read once when the view is created; the summary does not change if the
                // connection state changes while the screen stays open.
                deviceStatusPreference.setSummary(MQTTManager.isDeviceConnected() ? "Online" : "Offline");

                deviceStatusPreference.setOnPreferenceClickListener(preference -> {
                    return true;
                });
            }

            Preference permissionChecklistPreference = findPreference("permissionChecklistPreference");
            if (permissionChecklistPreference != null) {
                permissionChecklistPreference.setOnPreferenceClickListener(preference -> {
                    Intent intent = new Intent(view.getContext(), SettingsPermissionList.class);
                    startActivity(intent);

                    // Returning false after starting the activity leaves the click unhandled, so
                    // the preference's default click handling still runs.
                    return false;
                });
            }

            Preference aboutCamlockPreference = findPreference("aboutCamlockPreference");
            if (aboutCamlockPreference != null) {
                aboutCamlockPreference.setOnPreferenceClickListener(preference -> {
                    Intent intent = new Intent(view.getContext(), AboutCamlock.class);
                    startActivity(intent);

                    return false;
                });
            }
        }

        /**
         * refreshUI runs on every resume, including the first one after onViewCreated.
         */
        @Override
        public void onResume() {
            super.onResume();
            refreshUI();
        }

        private void refreshUI() {
            String employeeNameFromPrefs = AppPreferences.empName(BlockCamApplication.context);
            String employeeIDFromPrefs = AppPreferences.empID(BlockCamApplication.context);

            // Each summary is replaced only when it is not the same object as the stored string; a
            // null preference is skipped.
            if (employeeName != null) {
                if (employeeName.getSummary() != employeeNameFromPrefs) {
                    employeeName.setSummary(employeeNameFromPrefs);
                }
            }

            if (employeeID != null) {
                if (employeeID.getSummary() != employeeIDFromPrefs) {
                    employeeID.setSummary(employeeIDFromPrefs);
                }
            }
        }
    }
}
