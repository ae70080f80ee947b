/*
 * Shows a warning overlay over other apps while the network or location services are off, from a
 * foreground service that keeps a static flag set while it is alive. onCreate runs first: it puts
 * the service in the foreground with a notification and sets isLockServiceRunning. Each
 * onStartCommand then inflates the overlay layout, picks the warning text and calls showOverlay to
 * add it to the window manager. A configuration change removes the overlay and adds it again so it
 * is resized. The back key sends the user to the home screen and stops the service, and onDestroy
 * clears the flag and removes the overlay.
 */
package com.lanrotra.zebraprinterconnector;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.lanrotra.zebraprinterconnector.logging.Logger;

public class LockService extends Service {

    /**
     * Text view inside the inflated overlay that shows the warning chosen in onStartCommand.
     */
    TextView warningMessageTextView;
    View view = null;
    /**
     * Set by showOverlay before addView, so a non-null value here tells onConfigurationChanged and
     * performBackPress that an overlay may be attached.
     */
    WindowManager wm_new = null;
    
    /**
     * Set in onCreate and cleared in onDestroy, so other classes can tell whether this service is
     * alive without binding to it.
     */
    public static boolean isLockServiceRunning;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // On API 26 and later a foreground notification needs a channel, so one is created first;
        // earlier versions go straight to startForeground with an empty notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "ZebraPrinterConnector"+" Lock Service";
            String channelName = "Zebra Printer Connector"+" Service";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.drawable.printer_icon)
                    .setContentTitle("Zebra Printer Connector"+" is running in background")
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            startForeground(2, notification);
        }else {
            startForeground(1, new Notification());
        }
        isLockServiceRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        view = LayoutInflater.from(this).inflate(R.layout.block_camera, null);
        warningMessageTextView = view.findViewById(R.id.warningmessage);
        
        // When the network and location services are both available, none of these branches runs
        // and the text set in the layout stays. For example, with no network but location on, only
        // the second branch matches and the text is enableInternet.
        if (!isNetworkAvailable() && !Utility.isLocationServicesEnabled(BlockCamApplication.context)) {
            warningMessageTextView.setText(R.string.enableInternetAndGPS);
        } else if (!isNetworkAvailable() && Utility.isLocationServicesEnabled(BlockCamApplication.context)){
            warningMessageTextView.setText(R.string.enableInternet);
        } else if (isNetworkAvailable() && !Utility.isLocationServicesEnabled(BlockCamApplication.context)) {
            warningMessageTextView.setText(R.string.enableGPS);
        }

        showOverlay();
        // START_NOT_STICKY means the service is not started again with a null intent after the
        // system kills it; the overlay only comes back on a new start request.
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only on an overlay that is currently on screen, since removeView is only valid for
        // a view that was added.
        if(view != null && view.isShown())
        {
            if(wm_new != null)
            {
                // The overlay is removed and added again because showOverlay works out its size
                // from the display metrics at the moment it runs, for example after a rotation.
                wm_new.removeView(view);
                showOverlay();
            }
        }
    }

    private void showOverlay() {
        try {
            // Size comes from the system display metrics, at 80% of each side: on a 1080 by 2340
            // display the overlay is 864 by 1872 pixels.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            int height = Resources.getSystem().getDisplayMetrics().heightPixels;

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSPARENT);

            layoutParams.width = (int)(width*0.8);
            layoutParams.height = (int)(height*0.8);
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

            wm_new = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // The view must be focusable and hold focus to receive key events, so the back-key
            // listener below can see them.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener((v, keyCode, event) -> {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    performBackPress(v);
                    performBackPress(v);
                    // Consuming the back key stops it from reaching anything behind the overlay;
                    // every other key returns false and passes on.
                    return true;
                }
                return false;
            });

            // If adding the view throws, the catch below logs it and the service keeps running
            // with no overlay on screen.
            wm_new.addView(view, layoutParams);
        } catch (Exception ex){
            Logger.logError(ex);
            Logger.logInfo("Exception in Overlay...");
        }
    }

    private void performBackPress(View v) {
        try {
            if(v != null && wm_new != null)
            {
                // After this the view is GONE, so isShown() is false; the overlay is then taken
                // out of the window manager by onDestroy, which follows stopSelf.
                v.setVisibility(View.GONE);
                if(v.isShown())
                    wm_new.removeView(view);
            }
            // Opening the home screen needs FLAG_ACTIVITY_NEW_TASK because it is started from a
            // service, not from an activity.
            Intent a = new Intent(Intent.ACTION_MAIN);
            a.addCategory(Intent.CATEGORY_HOME);
            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(a);
            stopSelf();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
    
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            try {
                // From API 29 the capabilities of the active network are checked; with no active
                // network the capabilities are null and the result is false. Any exception is
                // swallowed and also gives false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // getActiveNetwork() is available only in API >= 23
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    if (capabilities == null) {
                        return false;
                    }
                    if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        return true;
                    }
                } else {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Reset first, so a failed removal below cannot leave the service reported as running.
        isLockServiceRunning = false;
        try
        {
            // A null view means no overlay was inflated, or it was already removed, so there is
            // nothing to take off the window manager.
            if(view != null)
            {
                view.setVisibility(View.GONE);
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                windowManager.removeView(view);
                view = null;
            }
        } catch (Exception e)
        {
            Logger.logError(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

}
