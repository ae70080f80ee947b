/*
 * Schedules reconnect alarms that wake ReconnectMQTTReceiver through a broadcast, in two kinds
 * chosen by the reconnectToSession flag. Each kind has its own PendingIntent because the action
 * differs, so setting one kind cancels and replaces only that kind.
 */
package com.lanrotra.zebraprinterconnector;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanrotra.zebraprinterconnector.logging.Logger;
import com.lanrotra.zebraprinterconnector.receivers.ReconnectMQTTReceiver;

public class MyAlarmManager {

    private final static String CUSTOM_INTENT_RECONNECT = "com.intent.action.RECONNECT_ALARM";
    private final static String CUSTOM_INTENT_RECONNECT_TO_SESSION = "com.intent.action.RECONNECT_TO_SESSION_ALARM";

    private final AlarmManager mAlarmManager;
    private final Context ctx;

    public MyAlarmManager(Context context) {
        this.ctx = context;
        mAlarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    // Schedules a one-shot exact alarm after the given delay
    public void setAlarm(long time, boolean reconnectToSession) {
        // With no network nothing is scheduled or cancelled, and any alarm set earlier stays as it
        // was.
        if (AppPreferences.isNetworkAvailable(ctx)) {
            checkAlarmsToCancel(reconnectToSession);
            // The delay is relative: time = 30000 at clock T fires at T + 30000 ms of wall-clock
            // time, waking the device even while it is idle.
            long alarmTill = System.currentTimeMillis() + time;
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTill, getPendingIntent(reconnectToSession));
            if (isAlarmActive(reconnectToSession)) {
                Logger.logInfo("AWS MQTT Alarm is active");
            } else {
                Logger.logInfo("AWS MQTT Alarm is not active");
            }
        }
    }

    public void checkAlarmsToCancel(boolean reconnectToSession) {
        mAlarmManager.cancel(getPendingIntent(reconnectToSession));
    }

    private PendingIntent getPendingIntent(boolean reconnectToSession) {
        Intent myIntent = new Intent(ctx, ReconnectMQTTReceiver.class);
        myIntent.setAction(reconnectToSession ? CUSTOM_INTENT_RECONNECT_TO_SESSION : CUSTOM_INTENT_RECONNECT);
        // Both kinds use request code 0 and differ only by action. FLAG_UPDATE_CURRENT reuses a
        // matching PendingIntent, and FLAG_IMMUTABLE states the mutability that newer Android
        // versions require.
        return PendingIntent.getBroadcast(ctx, 0, myIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean isAlarmActive(boolean reconnectToSession) {
        // Checks only that getPendingIntent returns a non-null PendingIntent.
        return (getPendingIntent(reconnectToSession) != null);
    }
}
