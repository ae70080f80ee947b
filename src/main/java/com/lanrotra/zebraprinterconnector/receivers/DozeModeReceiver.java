/*
 * Responds to device idle (Doze) transitions by reconnecting the MQTT session and adjusting the
 * app's alarms. Entering idle reconnects and schedules a 10-minute alarm through MyAlarmManager.
 * Leaving idle reconnects and asks MyAlarmManager which alarms to cancel. Each log message also
 * shows whether the package is exempt from battery optimization.
 */
package com.lanrotra.zebraprinterconnector.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.lanrotra.zebraprinterconnector.MyAlarmManager;
import com.lanrotra.zebraprinterconnector.logging.Logger;
import com.lanrotra.zebraprinterconnector.mqtt.MQTTManager;

public class DozeModeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        String packageName = "com.lanrotra.zebraprinterconnector";
        boolean isIgnoringBatteryOpt = false;
        Logger.logInfo("AWS MQTT Device entered Doze mode and batteryOpt before: " + isIgnoringBatteryOpt);
        // Queried for a hard-coded package name, so the result describes this app only if that
        // name matches the installed package.
        isIgnoringBatteryOpt = pm.isIgnoringBatteryOptimizations(packageName);
        // A null intent, or a broadcast with any other action, does nothing after the logging
        // above.
        if (intent != null && PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(intent.getAction())) {
            if (pm.isDeviceIdleMode()) {
                // Device Entered Doze Mode
                Logger.logInfo("AWS MQTT Device entered Doze mode and batteryOpt: "+isIgnoringBatteryOpt);
                MQTTManager.reconnectToSession(context);
                MyAlarmManager myAlarmManager = new MyAlarmManager(context);
                // 10 * 60 * 1000 = 600000 ms.
                myAlarmManager.setAlarm(10 * 60 * 1000L, true); // 10 minutes in milliseconds
            } else {
                // Device Exited Doze Mode
                Logger.logInfo("AWS MQTT Device exited Doze mode and batteryOpt: "+isIgnoringBatteryOpt);
                MQTTManager.reconnectToSession(context);
                MyAlarmManager myAlarmManager = new MyAlarmManager(context);
                myAlarmManager.checkAlarmsToCancel(true);
            }
        }
    }
}
