/*
 * Shows the about page: the activity reuses the shared settings layout, hides the action bar in
 * favour of the layout's own title and back button, and hosts a preference fragment. The fragment
 * loads its entries from XML and fills the version summary once its view exists.
 */
package com.lanrotra.zebraprinterconnector.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.lanrotra.zebraprinterconnector.R;
import com.lanrotra.zebraprinterconnector.Utility;

import java.util.Objects;

/**
 * About page: the app's name and version, shown in the settings layout.
 */
public class AboutCamlock extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_activity);

        TextView titleActivity = findViewById(R.id.activity_title);
        ImageView backButton = findViewById(R.id.toolbar_back_button);
        titleActivity.setText(R.string.aboutCamlock);
        // Throws if the theme gives the activity no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();

        // On recreation the fragment manager restores the existing fragment, so it is only added
        // on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, new AboutFragment())
                    .commit();
        }

        // The toolbar arrow behaves exactly like the system back key.
        backButton.setOnClickListener(view -> {
            onBackPressed();
        });
    }

    public static class AboutFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.about_camlock, rootKey);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The key must match the one in about_camlock.xml; if it is missing the page still
            // shows, just without a version.
            Preference appVersionPreference = findPreference("appVersionPreference");
            if (appVersionPreference != null) {
                // Shows "" when the package info cannot be read.
                appVersionPreference.setSummary(Utility.getVersionString());
            }
        }
    }
}
