package com.lanrotra.zebraprinterconnector;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lanrotra.zebraprinterconnector.logging.Logger;
import com.lanrotra.zebraprinterconnector.ui.PermissionCheckList;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared across the app: ids, encodings, HTTP requests, downloads and permission checks.
 */
public class Utility {

    /**
     * Summaries longer than this are cut short by addReadMore.
     */
    private static final int READ_MORE_LENGTH = 80;
    private static final String READ_MORE = "... Read More";

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Cache key of a printer: thing id, AppConst.IDS_SEGREGATOR, customer id.
     */
    public static String getCombineThingIDCustomerID(String thingId, String customerId) {
        return thingId + AppConst.IDS_SEGREGATOR + customerId;
    }

    /**
     * The thing id part of a key built by getCombineThingIDCustomerID.
     */
    public static String extractThingId(String combinedId) {
        int index = combinedId.indexOf(AppConst.IDS_SEGREGATOR);
        return index < 0 ? combinedId : combinedId.substring(0, index);
    }

    /**
     * Base64 of the UTF-8 bytes, without line breaks.
     */
    public static String getBase64(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * SHA-512 of the UTF-8 bytes, as lower-case hex.
     */
    public static String getSHA512(String value) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-512").digest(value.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The bare host[:port] of a server path, without scheme, path or trailing slash; "" when
     * nothing is left.
     */
    public static String getFormattedURL(String domain) {
        if (domain == null) {
            return "";
        }
        String url = domain.trim();
        int schemeEnd = url.indexOf("://");
        if (schemeEnd >= 0) {
            url = url.substring(schemeEnd + 3);
        }
        int pathStart = url.indexOf('/');
        if (pathStart >= 0) {
            url = url.substring(0, pathStart);
        }
        return url;
    }

    /**
     * POSTs the JSON as application/json; returns the reply body, or null on failure.
     */
    public static String postAPI(String url, JSONObject json) {
        return post(url, json.toString(), "application/json; charset=utf-8");
    }

    /**
     * POSTs the text; returns the reply body, or null on failure.
     */
    public static String postAPI(String url, String data) {
        return post(url, data, "text/plain; charset=utf-8");
    }

    /**
     * The body of an error reply is returned too, so a gateway refusal reaches the caller as text.
     */
    private static String post(String url, String body, String contentType) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(AppConst.LOGIN_WAIT_INTERVAL);
            connection.setReadTimeout(AppConst.LOGIN_WAIT_INTERVAL);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            setSecurityHeaeader(connection);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int responseCode = connection.getResponseCode();
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            try {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            } finally {
                close(in);
            }
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The gateway's broker reply, JSON with secure, host and port, as "secure:host:port"; null for
     * any other reply.
     */
    public static String formatBrokerIPResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            return json.getBoolean("secure") + ":" + json.getString("host") + ":" + json.getInt("port");
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        }
    }

    /**
     * GETs https://domain/test.html through HttpConnection and sends the handler
     * TYPE_SERVER_PATH_VALIDATION_SUCCESS on a 200, else TYPE_INVALID_SERVER_PATH.
     */
    public static void validateServerPath(String domain, final Handler handler) {
        String url = "https://" + getFormattedURL(domain) + AppConst.URL_PING_SUREMDM;
        HttpConnection.connect(url, "", HttpConnection.TYPE.GET, AppConst.LOGIN_WAIT_INTERVAL,
                (isSuccess, connection, e, resCode) -> {
                    Message message = Message.obtain();
                    message.what = isSuccess && resCode == AppConst.RESPONSE_STATUS_OK
                            ? AppConst.TYPE_SERVER_PATH_VALIDATION_SUCCESS
                            : AppConst.TYPE_INVALID_SERVER_PATH;
                    handler.sendMessage(message);
                });
    }

    /**
     * Names the app as the sender of the request.
     */
    public static void setSecurityHeaeader(HttpURLConnection connection) {
        connection.setRequestProperty("X-Requested-With", AppConst.THINGS_CHANNEL_ID);
    }

    /**
     * XML body of the domain lookup for a customer id.
     */
    public static String getServerPath(String customerId) {
        return "<Request><MessageType>GetServerPath</MessageType><CustomerID>" + customerId
                + "</CustomerID></Request>";
    }

    /**
     * The body at the URL as text, or null on failure.
     */
    public static String readDataFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(AppConst.LOGIN_WAIT_INTERVAL);
            connection.setReadTimeout(AppConst.LOGIN_WAIT_INTERVAL);
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Enqueues the download of uri into file and records it in the FirmwareUpgradeRequest
     * preferences, which the download-complete receiver of CameraBlockService reads.
     */
    public static void downloadFile(Uri uri, File file, String thingId, String jobType) {
        DownloadManager downloadManager = (DownloadManager) BlockCamApplication.context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationUri(Uri.fromFile(file));
        long downloadId = downloadManager.enqueue(request);
        Logger.logInfo("Download " + downloadId + " of " + uri + " for " + thingId);
        BlockCamApplication.context.getSharedPreferences(AppConst.FIRMWARE_UPGRADE_REQUEST, Context.MODE_PRIVATE).edit()
                .putLong(AppConst.DOWNLOAD_ID, downloadId)
                .putString(AppConst.DEVICE_ID, thingId)
                .putString(AppConst.FILE_PATH, file.getAbsolutePath())
                .putString(AppConst.JOB_TYPE, jobType)
                .apply();
    }

    public static String getDeviceTime() {
        return new SimpleDateFormat(AppConst.PATTERN_DATE_TIME, Locale.getDefault()).format(new Date());
    }

    /**
     * The app's versionName from the manifest, or "" if it cannot be read.
     */
    public static String getVersionString() {
        try {
            Context context = BlockCamApplication.context;
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
            return "";
        }
    }

    public static String getHeadStatus(boolean isHeadOpen) {
        return isHeadOpen ? "open" : "close";
    }

    public static void restartApplicationService(Context context) {
        Intent intent = new Intent(context, CameraBlockService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isStoragePermissionGranted() {
        return isPermissionGranted(BlockCamApplication.context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * True when every permission that PermissionCheckList requests on this SDK level is granted.
     */
    public static boolean areRuntimePermissionsGranted(Context context) {
        for (String permission : PermissionCheckList.getRequiredPermissions()) {
            if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isBackgroundLocationEnabled(Context context) {
        if (OSUtils.IS_ANDROID_10_ONWORDS) {
            return isPermissionGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        return isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * True when this app is among the enabled notification listeners.
     */
    public static boolean isNotificationAccessGranted(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean isLocationServicesEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (OSUtils.IS_PIE_AND_ABOVE) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * True when the given accessibility service of this app is enabled.
     */
    public static boolean isAccessServiceEnabled(Context context, Class<?> service) {
        String enabledServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServices == null) {
            return false;
        }
        ComponentName expected = new ComponentName(context, service);
        for (String enabledService : enabledServices.split(":")) {
            if (expected.equals(ComponentName.unflattenFromString(enabledService))) {
                return true;
            }
        }
        return false;
    }

    public static boolean canScheduleExactAlarm() {
        if (OSUtils.IS_ANDROID_12_ONWORDS) {
            AlarmManager alarmManager = (AlarmManager) BlockCamApplication.context.getSystemService(Context.ALARM_SERVICE);
            return alarmManager.canScheduleExactAlarms();
        }
        return true;
    }

    public static boolean canPostNotification(Context context) {
        if (OSUtils.IS_ANDROID_13_ONWORDS) {
            return isPermissionGranted(context, Manifest.permission.POST_NOTIFICATIONS);
        }
        return true;
    }

    /**
     * The four checklist cards: runtime permissions, display over other apps, location services
     * and notification access.
     */
    public static boolean allPermissionsGranted(Context context) {
        return areRuntimePermissionsGranted(context)
                && canDrawOverlays(context)
                && isLocationServicesEnabled(context)
                && isNotificationAccessGranted(context);
    }

    /**
     * Shows a long text cut short with a "Read More" link that shows it whole; a short text as is.
     */
    public static void addReadMore(final String text, final TextView textView) {
        if (text.length() <= READ_MORE_LENGTH) {
            textView.setText(text);
            return;
        }
        SpannableString shortText = new SpannableString(text.substring(0, READ_MORE_LENGTH) + READ_MORE);
        ClickableSpan readMoreSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                textView.setText(text);
            }
        };
        shortText.setSpan(readMoreSpan, READ_MORE_LENGTH + 4, shortText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(shortText);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Closes quietly; null and close errors are ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
