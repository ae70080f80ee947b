package com.lanrotra.zebraprinterconnector.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrotra.zebraprinterconnector.AppPreferences;
import com.lanrotra.zebraprinterconnector.MainActivity;
import com.lanrotra.zebraprinterconnector.R;

/**
 * Landing page shown on first start. Get Started accepts the EULA and hands back to MainActivity,
 * whose checks then lead on to the permission checklist.
 */
public class GetStarted extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landingpage);

        Button getStartedButton = findViewById(R.id.button_getstarted);
        getStartedButton.setOnClickListener(view -> {
            AppPreferences.isEULAAccepted(this, true);
            startActivity(new Intent(GetStarted.this, MainActivity.class));
            finish();
        });
    }
}
