/*
 * Tracks the Bluetooth adapter's on/off state for the app and drops Bluetooth printer connections
 * when the adapter turns off. onReceive reads the new state from the broadcast and records it in
 * AppPreferences. On the off transition it calls removeAllbluetoothPrinterFromCache. That method
 * scans the shared CameraBlockService.connections map, evicts each Bluetooth entry through
 * ThingsUtility, then asks MainActivity to redraw on the main thread.
 */
package com.lanrotra.zebraprinterconnector.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanrotra.zebraprinterconnector.AppPreferences;
import com.lanrotra.zebraprinterconnector.CameraBlockService;
import com.lanrotra.zebraprinterconnector.MainActivity;
import com.lanrotra.zebraprinterconnector.logging.Logger;
import com.lanrotra.zebraprinterconnector.mqtt.ThingsUtility;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;

import java.util.ArrayList;
import java.util.List;

public class BluetoothReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // BluetoothAdapter.ERROR is the fallback when the extra is missing; it matches neither
            // case below, so the broadcast is ignored. In-between states such as turning on or
            // turning off are ignored the same way.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    // The purge runs only while the stored flag still says available, so a
                    // repeated off broadcast does not repeat the eviction.
                    if (AppPreferences.isBluetoothAvailable(context)) {
                        AppPreferences.setBluetoothStatus(context, false);
                        removeAllbluetoothPrinterFromCache(context);
                    }
                    Log.d("BluetoothReceiver","Bluetooth is off");
                    break;
                case BluetoothAdapter.STATE_ON:
                    // Turning on only records the flag; no connections are created again here.
                    AppPreferences.setBluetoothStatus(context, true);
                    Log.d("BluetoothReceiver","Bluetooth is on");
                    break;
            }
        }
    }

    /**
     * Evicts every cached connection that is a BluetoothConnection and leaves other connection
     * types in place. Any exception is logged and stops the remaining work, including the UI
     * refresh.
     */
    private void removeAllbluetoothPrinterFromCache(Context context) {
        List<String> keysToRemove = new ArrayList<String>();
        try {
            // Collect the keys first so the map is not modified while iterating it
            for (String key : CameraBlockService.connections.keySet()) {
                Connection connection = CameraBlockService.connections.get(key);

                if (connection instanceof BluetoothConnection) {
                    keysToRemove.add(key); // Add the key to the list for removal
                }
            }

            // Iterate over the list of keys and remove corresponding entries from the cache
            for (String key : keysToRemove) {
                // Each Bluetooth key is evicted with the second argument passed as true.
                ThingsUtility.removePrinterFromCache(key, true);
            }


            // Run the UI update on the main thread
            new Handler(Looper.getMainLooper()).post(() -> {
                MainActivity.refreshUI(context);
            });

        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }
}
