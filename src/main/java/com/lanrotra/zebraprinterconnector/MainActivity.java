/*
 * Home screen that shows whether MQTTManager reports the device as connected, the device name held
 * in CameraBlockService.message, and the online or offline state of each saved printer. onCreate
 * stores the views in static fields so that the static refreshUI can redraw them from other
 * classes, which means refreshUI needs onCreate to have run first. Each onResume, including one
 * forced by onNewIntent, redraws the screen and then calls launchActivities. That method sends the
 * user to the EULA, permission or login screens, or otherwise starts CameraBlockService. isVisible
 * follows the activity lifecycle so other code can tell whether this screen is in front.
 */
package com.lanrotra.zebraprinterconnector;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lanrotra.zebraprinterconnector.database.PrinterDBHandler;
import com.lanrotra.zebraprinterconnector.mqtt.MQTTManager;
import com.lanrotra.zebraprinterconnector.ui.GetStarted;
import com.lanrotra.zebraprinterconnector.ui.LoginPage;
import com.lanrotra.zebraprinterconnector.ui.PermissionCheckList;
import com.lanrotra.zebraprinterconnector.ui.SettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {
    /**
     * Holds the application context, not the activity, so a static reference does not keep a
     * finished activity alive.
     */
    private static Context context;
    /**
     * Set true in onCreate, onRestart and onResume and false in onPause and onStop, so it reads
     * true only while the activity is in front.
     */
    public static boolean isVisible = false;
    public static LinearLayout connectionBackground;
    public static Button bSyncNow;
    public static Button bCamlockSettings;
    public static Button scanprinter ;
    public static ImageView connectionDot;
    public static ImageView connectionImage;
    public static TextView connectionStatus;
    public static TextView deviceName;

    public static Context getContext(){
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isVisible = true;
        context = getApplicationContext();

        setContentView(R.layout.home_page);

        bSyncNow = findViewById(R.id.syncnow);
        bCamlockSettings = findViewById(R.id.settings);
        connectionImage = findViewById(R.id.connectionimage);
        connectionStatus = findViewById(R.id.connectionStatus);
        deviceName = findViewById(R.id.deviceName);
        scanprinter = findViewById(R.id.scanprinter);
        connectionBackground = findViewById(R.id.connectionBackground);
        connectionDot = findViewById(R.id.connectiondot);

        Objects.requireNonNull(getSupportActionBar()).hide();

        // Shows the text that CameraBlockService.message holds at this moment; refreshUI and
        // launchActivities set it again later.
        deviceName.setText(CameraBlockService.message);

        bSyncNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays dimmed at half opacity and disabled until refreshUI restores
                // it, which blocks a second sync while one is still running.
                bSyncNow.setAlpha(.5f);
                bSyncNow.setEnabled(false);
                // Publishing runs off the main thread, and the refresh is posted back to the main
                // looper because views may only be changed from the main thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MQTTManager.publishAllConnectThingData();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            refreshUI(context);
                        });
                    }
                });
                thread.start();
            }
        });
        
        scanprinter.setOnClickListener(v -> showPrinterListPopup());

        bCamlockSettings.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        refreshUI(MainActivity.this);
        launchActivities();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Calling onResume directly repeats the refresh and the routing in launchActivities for
        // the new intent.
        onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    @SuppressLint({"SoonBlockedPrivateApi", "UseCompatLoadingForDrawables", "DefaultLocale"})
    public static void refreshUI(Context context){
        // Every call also re-enables the sync button, so it is usable again after a sync whether
        // or not it connected.
        if(MQTTManager.isDeviceConnected()){
            
            connectionBackground.setBackgroundColor(context.getColor(R.color.connectionStatusBGColorOnline));
            connectionImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.online_icon));
            connectionStatus.setText(R.string.online);
            connectionStatus.setTextColor(context.getColor(R.color.connectionStatusTextColorOnline));
            connectionDot.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.greendot));
        } else {
            // The offline background is the color 145,56,49 at 20% opacity, an alpha of
            // (int)(255*0.2) = 51.
            connectionBackground.setBackgroundColor(Color.argb((int)(255*0.2),145,56,49));
            connectionImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.offline_icon));
            connectionStatus.setText(R.string.offline);
            connectionStatus.setTextColor(context.getColor(R.color.connectionStatusTextColorOffline));
            connectionDot.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.red_dot));
        }
        
        deviceName.setText(CameraBlockService.message);
        bSyncNow.setAlpha(1f);
        bSyncNow.setEnabled(true);
    }
    
    private void showPrinterListPopup() {
        // Get the list of available printers
        List<PrinterItem> availablePrinters = getAvailablePrinters();
        
        // Create and initialize the dialog
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.popup_printer_list);
        
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the dialog's own window attributes, so any size not set below keeps the
        // value copied here.
        lp.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        
        // Get views from dialog
        ListView listView = dialog.findViewById(R.id.printer_list_view);
        TextView noPrintersMessage = dialog.findViewById(R.id.no_printers_message);
        Button closeButton = dialog.findViewById(R.id.close_button);
        
        // Set up the list or show no printers message
        if (availablePrinters.isEmpty()) {
            noPrintersMessage.setVisibility(View.VISIBLE);
            lp.width = (int) (screenWidth * 0.8);
            dialog.getWindow().setAttributes(lp);
        } else {
            PrinterListAdapter adapter = new PrinterListAdapter(this, availablePrinters);
            listView.setAdapter(adapter);
            noPrintersMessage.setVisibility(View.GONE);
            lp.width = (int) (screenWidth * 0.8);
            lp.height = (int) (screenHeight * 0.8);
            dialog.getWindow().setAttributes(lp);
        }
        
        // Set up close button listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        // Show the dialog
        dialog.show();
    }
    
    // Helper method to get printer data
    private List<PrinterItem> getAvailablePrinters() {
        // Map keys are thing names and values are display names, and the list follows the
        // HashMap's iteration order. An empty map gives an empty list, and the dialog then shows
        // the no-printers message.
        List<PrinterItem> printers = new ArrayList<>();
        HashMap<String, String> allPrintersName = PrinterDBHandler.getSqlConnector().getAllPrintersName();
        
        // A printer is Online only if MQTTManager.clients has an entry for its thing name combined
        // with the stored customer ID and that client's state reports connected; a missing entry
        // or a disconnected client gives Offline.
        for(String thingName : allPrintersName.keySet())
            if(MQTTManager.clients.containsKey(Utility.getCombineThingIDCustomerID(thingName, AppPreferences.customerID(BlockCamApplication.context))) && MQTTManager.clients.get(Utility.getCombineThingIDCustomerID(thingName, AppPreferences.customerID(BlockCamApplication.context))).getState().isConnected())
            {
                printers.add(new PrinterItem(allPrintersName.get(thingName),"Online"));
            }
            else printers.add(new PrinterItem(allPrintersName.get(thingName),"Offline"));
            
        return printers;
    }
    
    /**
     * Checks run in a fixed order: EULA, then permissions together with the continue flag, then
     * login. Each redirect calls finish() so the back key does not return to this screen before
     * the step is done.
     */
    private void launchActivities(){
        //check if EULA is not accepted
        if(!AppPreferences.isEULAAccepted(this)) {
            startActivity(new Intent(MainActivity.this, GetStarted.class));
            finish();
        }
        else if(AppPreferences.continueClicked(this) && Utility.allPermissionsGranted(this)) {
            if(!AppPreferences.isLoginDone(this)) {
                startActivity(new Intent(MainActivity.this, LoginPage.class));
                finish();
            }
            else{
                // The service is started only when it is not running yet; from API 26 a background
                // start needs startForegroundService.
                if(!CameraBlockService.isCameraBlockServiceRunning()) {
                    Intent intent_cameraBlockService = new Intent(this, CameraBlockService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent_cameraBlockService);
                    } else {
                        startService(intent_cameraBlockService);
                    }
                }

                deviceName.setText(CameraBlockService.message);
            }
        }
        else {
            startActivity(new Intent(MainActivity.this, PermissionCheckList.class));
            finish();
        }
    }

    /**
     * Shows the discovery message at once, then sends a broadcast with action DISCOVER to any
     * receiver registered for it.
     */
    public void sendRefreshIntent() {
        CameraBlockService.message = "starting discovery..";
        refreshUI(getContext());
        Intent i = new Intent();
        i.setAction("DISCOVER");
        sendBroadcast(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
