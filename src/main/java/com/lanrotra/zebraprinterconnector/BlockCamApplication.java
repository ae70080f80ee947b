package com.lanrotra.zebraprinterconnector;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.lanrotra.zebraprinterconnector.receivers.DozeModeReceiver;
import com.lanrotra.zebraprinterconnector.receivers.ScreenOnReceiver;

/**
 * Keeps the application context for the whole app, and registers the receivers of the system
 * broadcasts that reach no receiver declared in the manifest (screen on, idle mode changes).
 */
public class BlockCamApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        CameraBlockService.dozeModeReceiver = new DozeModeReceiver();
        ScreenOnReceiver screenOnReceiver = new ScreenOnReceiver();
        IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        IntentFilter dozeFilter = new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        // Both are system broadcasts, so the receivers are exported from Android 13.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(screenOnReceiver, screenOnFilter, Context.RECEIVER_EXPORTED);
            registerReceiver(CameraBlockService.dozeModeReceiver, dozeFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(screenOnReceiver, screenOnFilter);
            registerReceiver(CameraBlockService.dozeModeReceiver, dozeFilter);
        }
    }
}
