/*
 * Collects a server path, account ID and password, and runs the login as a chain of messages on a
 * main-thread Handler. The button snapshots the three inputs into fields, checks them with
 * SettingsActivity.validateCredentials, saves them, shows the progress bar and starts the server
 * path ping. The ping result comes back as a message. On success, the handler passes the same
 * snapshot to BrokerValidator, which replies with message 2 to end the wait. A static flag set on
 * resume and cleared on pause lets other code know whether this screen is showing.
 */
package com.lanrotra.zebraprinterconnector.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrotra.zebraprinterconnector.AppConst;
import com.lanrotra.zebraprinterconnector.AppPreferences;
import com.lanrotra.zebraprinterconnector.R;
import com.lanrotra.zebraprinterconnector.Utility;
import com.lanrotra.zebraprinterconnector.logging.Logger;
import com.lanrotra.zebraprinterconnector.mqtt.BrokerValidator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Login screen: server path, account ID and password. The values are stored, the server path is
 * checked, then BrokerValidator asks the gateway for the broker and opens home on success.
 */
public class LoginPage extends AppCompatActivity {
    /**
     * True from resume until pause; BrokerValidator only sends message 2 while it is set.
     */
    private static boolean isVisible;
    private AutoCompleteTextView serverPathView;
    private EditText customerIdView;
    private EditText passwordView;
    private ProgressBar progressBar;
    private Handler handler;
    /**
     * Inputs captured when the button is tapped; the handler reuses these, so edits made during
     * the check do not change what is validated.
     */
    private String domain = "";
    private String customerId = "";
    private String passwordValue = "";

    /**
     * Static, so it reflects whichever instance last resumed or paused, and it is false before any
     * resume.
     */
    public static boolean isLoginPageVisible() {
        return isVisible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page);

        serverPathView = findViewById(R.id.cstServerPath);
        customerIdView = findViewById(R.id.cstid);
        passwordView = findViewById(R.id.password);
        progressBar = findViewById(R.id.serverPathProgress);
        Button loginButton = findViewById(R.id.login);

        // Typing a path with a dot suggests it completed with each of these endings.
        serverPathView.setAdapter(new ServerPathAdapter(this, R.layout.server_path_suggestions_row, R.id.lbl_name,
                new ArrayList<>(Arrays.asList("com", "net", "org"))));

        // Message 0 reports an unreachable server path, 1 starts the credential check and 2 (from
        // BrokerValidator) ends it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any other message code is ignored.
                switch (msg.what) {
                    case AppConst.TYPE_INVALID_SERVER_PATH:
                        // An unreachable server path gets the same toast as bad credentials, and
                        // the spinner is hidden.
                        Toast.makeText(LoginPage.this, R.string.invalid_creds, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        break;
                    case AppConst.TYPE_SERVER_PATH_VALIDATION_SUCCESS:
                        // The spinner stays visible; the handler is passed on so BrokerValidator
                        // can post message 2 when it finishes.
                        BrokerValidator.validateCreds(LoginPage.this, domain, customerId, passwordValue, handler);
                        break;
                    case 2:
                        progressBar.setVisibility(View.GONE);
                        break;
                }
            }
        };

        loginButton.setOnClickListener(view -> {
            domain = serverPathView.getText().toString();
            customerId = customerIdView.getText().toString();
            passwordValue = passwordView.getText().toString();

            // When validation fails nothing is saved and no request is made.
            if (SettingsActivity.validateCredentials(this, customerId, passwordValue, domain)) {
                try {
                    // The values are saved before the server is contacted, so they stay stored
                    // even if the path or the credentials are later rejected.
                    AppPreferences.serverPath(this, domain);
                    AppPreferences.customerID(this, customerId);
                    AppPreferences.password(this, passwordValue);
                    // Shown before the request; only message 0 or message 2 hides it again.
                    progressBar.setVisibility(View.VISIBLE);
                    Utility.validateServerPath(domain, handler);
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume(), so the flag turns true only once the activity is in the
        // foreground.
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on every pause, including when another activity covers this one.
        isVisible = false;
    }
}
