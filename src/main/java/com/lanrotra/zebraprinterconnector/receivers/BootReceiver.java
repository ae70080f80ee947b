/*
 * Launches the main activity whenever this receiver gets a broadcast, and calls
 * CameraBlockService.isCameraBlockServiceRunning first. The intent's action is not checked, and an
 * exception from either step is logged, not thrown.
 */
package com.lanrotra.zebraprinterconnector.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrotra.zebraprinterconnector.CameraBlockService;
import com.lanrotra.zebraprinterconnector.MainActivity;
import com.lanrotra.zebraprinterconnector.logging.Logger;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            CameraBlockService.isCameraBlockServiceRunning();
            launchApp(context);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Logs before and after startActivity, so a missing "launched app" entry shows that the start
     * call threw.
     */
    private void launchApp(Context context) {
        Logger.logInfo("launching app");
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Needed to start an activity from a non-activity context
        context.startActivity(mainIntent);
        Logger.logInfo("launched app");
    }

}
