/*
 * Handles two reconnect alarm actions, and both call MQTTManager.reconnectToSession. The session
 * alarm also sets a new 10-minute alarm while the device is idle, so reconnects keep recurring
 * through Doze. The plain reconnect alarm reconnects once and sets nothing.
 */
package com.lanrotra.zebraprinterconnector.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.lanrotra.zebraprinterconnector.MyAlarmManager;
import com.lanrotra.zebraprinterconnector.logging.Logger;
import com.lanrotra.zebraprinterconnector.mqtt.MQTTManager;

public class ReconnectMQTTReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Idle state is read before reconnecting, so the decision to set the alarm again reflects
        // the state at delivery time.
        boolean isIdleMode = pm.isDeviceIdleMode();
        if (intent != null && "com.intent.action.RECONNECT_TO_SESSION_ALARM".equals(intent.getAction())) {
            Logger.logInfo("AWS MQTT RECONNECT_MQTT to session");
            MQTTManager.reconnectToSession(context);
            if (isIdleMode) {
                MyAlarmManager myAlarmManager = new MyAlarmManager(context);
                // 10 * 60 * 1000 = 600000 ms until the next session reconnect.
                myAlarmManager.setAlarm(10 * 60 * 1000L, true); // 10 minutes in milliseconds
            }
        } else if (intent != null && "com.intent.action.RECONNECT_ALARM".equals(intent.getAction())) {
            Logger.logInfo("AWS MQTT RECONNECT_MQTT to session");
            MQTTManager.reconnectToSession(context);
        }
    }
}
