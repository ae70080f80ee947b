/*
 * Stores the app's settings in one private SharedPreferences file and reads them back through
 * static methods that always take a Context. Most settings have an overloaded pair: a getter that
 * reads with a fixed default and a setter that writes through apply(). A few settings have only
 * one of the two here. Four private helpers route all string and boolean access, so those defaults
 * are set in one place. Keys come either from the constants below or from AppConst, and a
 * connectivity check sits alongside the stored values.
 */
package com.lanrotra.zebraprinterconnector;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Values kept in the preferences file AppConst.PREFERENCENAME. Each value has a getter x(context)
 * and, where it is written, a setter x(context, value). Strings default to "", flags to false.
 */
public class AppPreferences {

    /**
     * Key strings under which values are saved; renaming one leaves any value stored under the old
     * name unread.
     */
    private static final String IS_LOGIN_DONE = "isLoginDone";
    private static final String IS_BROKER_SET = "isBrokerSet";
    private static final String IS_BROKER_SECURE = "isBrokerSecure";
    private static final String BROKER_URL = "brokerUrl";
    private static final String BROKER_PORT = "brokerPort";
    private static final String CONTINUE_CLICKED = "continueClicked";
    private static final String IS_EULA_ACCEPTED = "isEULAAccepted";
    private static final String DELETE_DEVICES = "deleteDevices";
    private static final String LOG_FILENAME = "logFilename";
    private static final String LICENSE_EXCEEDED = "licenseExceeded";
    private static final String GATEWAY_ENABLED = "gatewayEnabled";
    private static final String EMP_NAME = "empName";
    private static final String EMP_ID = "empID";

    /**
     * Opened on each call; Android caches the instance per file name, so repeated calls share one
     * object and see each other's writes.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(AppConst.PREFERENCENAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        // A missing key gives "", so callers cannot tell an unset value from a stored empty
        // string.
        return prefs(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key) {
        // A missing key gives false, so every flag starts out off on a fresh install.
        return prefs(context).getBoolean(key, false);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String customerID(Context context) {
        return getString(context, AppConst.customerId);
    }

    public static void customerID(Context context, String value) {
        putString(context, AppConst.customerId, value);
    }

    public static String password(Context context) {
        return getString(context, AppConst.password);
    }

    public static void password(Context context, String value) {
        putString(context, AppConst.password, value);
    }

    public static String hiddenPassword(Context context) {
        return getString(context, AppConst.hiddenPassword);
    }

    public static void hiddenPassword(Context context, String value) {
        putString(context, AppConst.hiddenPassword, value);
    }

    public static String serverPath(Context context) {
        return getString(context, AppConst.serverPath);
    }

    public static void serverPath(Context context, String value) {
        putString(context, AppConst.serverPath, value);
    }

    public static boolean isLoginDone(Context context) {
        return getBoolean(context, IS_LOGIN_DONE);
    }

    public static void isLoginDone(Context context, boolean value) {
        putBoolean(context, IS_LOGIN_DONE, value);
    }

    public static boolean isBrokerSet(Context context) {
        return getBoolean(context, IS_BROKER_SET);
    }

    public static void isBrokerSet(Context context, boolean value) {
        putBoolean(context, IS_BROKER_SET, value);
    }

    public static boolean isBrokerSecure(Context context) {
        return getBoolean(context, IS_BROKER_SECURE);
    }

    public static void isBrokerSecure(Context context, boolean value) {
        putBoolean(context, IS_BROKER_SECURE, value);
    }

    public static String brokerUrl(Context context) {
        return getString(context, BROKER_URL);
    }

    public static void brokerUrl(Context context, String value) {
        putString(context, BROKER_URL, value);
    }

    /**
     * Unlike the other getters, a missing port falls back to AppConst.DEFAULT_BROKERPORT, not 0;
     * the value must be stored as an int, which the setter below ensures.
     */
    public static int brokerPort(Context context) {
        return prefs(context).getInt(BROKER_PORT, AppConst.DEFAULT_BROKERPORT);
    }

    public static void brokerPort(Context context, int value) {
        prefs(context).edit().putInt(BROKER_PORT, value).apply();
    }

    public static boolean continueClicked(Context context) {
        return getBoolean(context, CONTINUE_CLICKED);
    }

    public static void continueClicked(Context context, boolean value) {
        putBoolean(context, CONTINUE_CLICKED, value);
    }

    public static boolean isEULAAccepted(Context context) {
        return getBoolean(context, IS_EULA_ACCEPTED);
    }

    public static void isEULAAccepted(Context context, boolean value) {
        putBoolean(context, IS_EULA_ACCEPTED, value);
    }

    /**
     * Serials of deleted printers, each followed by "#;#".
     */
    public static String deleteDevices(Context context) {
        return getString(context, DELETE_DEVICES);
    }

    public static void deleteDevices(Context context, String value) {
        // Replaces the whole string, so adding one serial means reading the list, appending the
        // serial and its separator, and writing it back.
        putString(context, DELETE_DEVICES, value);
    }

    public static String getLogFilename(Context context) {
        return getString(context, LOG_FILENAME);
    }

    public static void setLogFilename(Context context, String value) {
        putString(context, LOG_FILENAME, value);
    }

    /**
     * Reads the stored flag, not the adapter itself, so it is true only after
     * setBluetoothStatus(true) has been called.
     */
    public static boolean isBluetoothAvailable(Context context) {
        return getBoolean(context, AppConst.BLUETOOTH_STATUS);
    }

    public static void setBluetoothStatus(Context context, boolean value) {
        putBoolean(context, AppConst.BLUETOOTH_STATUS, value);
    }

    /**
     * Write-only here; this class offers no getter for this flag or for the gateway flag below.
     */
    public static void setLicenseExceeded(Context context, boolean value) {
        putBoolean(context, LICENSE_EXCEEDED, value);
    }

    public static void setGatewayEnabled(Context context, boolean value) {
        putBoolean(context, GATEWAY_ENABLED, value);
    }

    /**
     * Write-only here; the value goes under AppConst.DEVICENAME.
     */
    public static void deviceName(Context context, String value) {
        putString(context, AppConst.DEVICENAME, value);
    }

    /**
     * Read-only here, like empID below; both give "" until something else writes them to the same
     * file.
     */
    public static String empName(Context context) {
        return getString(context, EMP_NAME);
    }

    public static String empID(Context context) {
        return getString(context, EMP_ID);
    }

    /**
     * Read-only here; false until the AppConst.blockCameraProperty key has been written.
     */
    public static boolean blockCamera(Context context) {
        return getBoolean(context, AppConst.blockCameraProperty);
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network, for example in airplane mode, which the null
        // check below turns into false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
