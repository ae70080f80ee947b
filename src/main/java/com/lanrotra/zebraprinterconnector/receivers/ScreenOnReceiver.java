/*
 * Republishes data for all connected things over MQTT shortly after any broadcast reaches this
 * receiver, and never inspects the intent's action. The work runs on a new background thread, so
 * onReceive returns at once.
 */
package com.lanrotra.zebraprinterconnector.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrotra.zebraprinterconnector.logging.Logger;
import com.lanrotra.zebraprinterconnector.mqtt.MQTTManager;

public class ScreenOnReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits 2 * 1000 = 2000 ms before publishing; an interrupt or a publish
                        // failure is only logged.
                        Thread.sleep(2 * 1000);
                        MQTTManager.publishAllConnectThingData();
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            }).start();
        } catch (Exception ex) {
            // Logging is itself wrapped so that a failure while logging cannot escape onReceive.
            try {
                Logger.logError(ex);
            }catch (Exception e){
                Logger.logError(e);
            }
        }
    }
}
