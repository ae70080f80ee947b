package com.lanrotra.zebraprinterconnector;

import android.os.Handler;
import android.os.HandlerThread;

import com.lanrotra.zebraprinterconnector.logging.Logger;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLProtocolException;

/**
 * A one-shot request that runs on its own thread and reports to HttpCallback. The body of a 200
 * reply is kept in result.
 */
public class HttpConnection extends Thread {
    private static final String TAG = "HttpConnection#";
    
    private boolean isCompleted = false;

    public enum TYPE {
        GET, POST
    }

    private boolean isAborted = false;
    /**
     * Static and shared by every instance, so the first request gets id 1. The id only appears in
     * log lines.
     */
    private static int counter = 0;
    private final String strData;
    private String strUrl;
    private final TYPE connectionType;
    private final int requestTimeout;
    private volatile HttpURLConnection urlConnection;
    private final int requestId;
    private final HttpCallback httpCallback;
    private String result = "";
    //Error stoppers, to avoid too much noise
    private static boolean ignoreUnknownHostException = false;

    private HttpConnection(final String strUrl, final String strData, final TYPE connectionType,
                           final int requestTimeout, final HttpCallback httpCallback) {
        setName("MyHttpConnection");
        this.strUrl = strUrl;
        this.strData = strData;
        this.connectionType = connectionType;
        this.requestTimeout = requestTimeout;
        this.httpCallback = httpCallback;
        this.requestId = ++counter;
    }

    /**
     * Launch a background thread to connect to the specified URL.
     *
     * @param strUrl
     * @param strData
     * @param callback
     */
    public static HttpConnection connect(final String strUrl, final String strData,
                                         final TYPE connectionType, final int requestTimeout,
                                         final HttpCallback callback) {
        HttpConnection c = new HttpConnection(strUrl, strData, connectionType, requestTimeout,
                callback);
        // Daemon, so a pending request never keeps the VM from exiting.
        c.setDaemon(true);
        c.start();
        return c;
    }

    @Override
    public void run() {
        Exception e = null;
        boolean isSuccess = false;
        int responseCode = -1;

        try {
            // setFollowRedirects is static, so this sets the default for every HttpURLConnection
            // in the process, not just this one.
            HttpURLConnection.setFollowRedirects(true);
            urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
            // Both timeouts are in milliseconds, and 0 means wait without limit.
            urlConnection.setConnectTimeout(requestTimeout);
            urlConnection.setReadTimeout(requestTimeout);
            urlConnection.setUseCaches(false);
            Utility.setSecurityHeaeader(urlConnection);
            // Asks the server to close the socket after the reply, so the connection is not pooled
            // for reuse.
            urlConnection.setRequestProperty("connection", "close");
            urlConnection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            if (connectionType == TYPE.GET) {
                urlConnection.setRequestMethod("GET");
                responseCode = urlConnection.getResponseCode();
                // Set as soon as any status line is read, even for a non-200 code.
                isCompleted = true;
                Logger.logInfo(TAG + requestId + ". Response Code = " + responseCode);
                isSuccess = true;
                // Any response shows the host resolves, so the next UnknownHostException is logged
                // in full again.
                updateIgnoreUnknownHostException(false);
                if (responseCode == AppConst.RESPONSE_STATUS_OK) {
                    // processEntity logs its own read errors. A 200 whose body could not be read
                    // reports failure.
                    isSuccess = processEntity(urlConnection,requestId);
                } else {
                    isSuccess = false;
                }
            } else {
                isSuccess = false;
            }

        } catch (final Exception ex) {
            e = ex;
            handleException(ex);
        }

        // Static flag shared by all requests. The first UnknownHostException sets it and the next
        // response clears it. While it is set, only that first failure logs a stack trace and this
        // URL line is left out.
        if(!ignoreUnknownHostException) {
            Logger.logInfo(TAG + requestId + "Url: " + strUrl + ". Data = " + strData);
        }
        // Every outcome gets a callback: a failure before any response with -1, and a 3xx, which
        // only arrives when a redirect was not followed (for example between http and https), as
        // a failure.
        if (httpCallback != null) {
            try {
                // Exceptions from the callback are logged here so they never escape run().
                httpCallback.callback(isSuccess, this, e, responseCode);
            } catch (final Exception eImp) {
                Logger.logInfo(TAG + requestId + ". Got data from server, " +
                        "but exception while processing data in callback.");
                Logger.logError(eImp);
            }
        }
        // Read once, as abort() may clear the field from its own thread.
        HttpURLConnection connection = urlConnection;
        if (connection != null) {
            connection.disconnect();
            urlConnection = null;
        }
    }

    private void handleException(Throwable ex) {
        if (ex instanceof UnknownHostException) {
            if(! ignoreUnknownHostException) {
                updateIgnoreUnknownHostException(true);
                Logger.logError(ex);
            }
            Logger.logInfo(TAG + " UnknownHostException" + requestId + ". Cannot connect to: " + strUrl);
        } else {
            Logger.logError(ex);
            Logger.logInfo(TAG + requestId + " Url : " + strUrl + " having data: " + strData);
        }
    }

    /**
     * Abort a running connection.
     */
    public void abort() {
        // The disconnect runs later on its own looper thread, so isAborted can still be false when
        // abort() returns. If run() has already cleared urlConnection, nothing happens. The looper
        // quits once the disconnect has run.
        HandlerThread handlerThread = new HandlerThread("Looper");
        handlerThread.start();
        new Handler(handlerThread.getLooper())
                .post(() -> {
                    try {
                        HttpURLConnection connection = urlConnection;
                        if (connection != null) {
                            Logger.logInfo(TAG + requestId + ". Aborting...");
                            connection.disconnect();
                            isAborted = true;
                            urlConnection = null;
                        }
                    } catch (final Exception e) {
                        Logger.logError(e);
                    }
                });
        handlerThread.quitSafely();
    }

    public boolean isAborted() {
        return isAborted;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    /**
     * Gets the data as a string from the input stream; false when it could not be read.
     *
     * @param urlConnection user request urlConnection
     * @param requestId     count id
     */
    
    private boolean processEntity(HttpURLConnection urlConnection, final int requestId) {
        try {
            // No charset is given, so the platform default decodes the body.
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String inputLine = "";
            StringBuilder response = new StringBuilder();

            while ((inputLine = in.readLine()) != null) {
                // readLine strips \n, \r or \r\n. Lines are rejoined with \n and the last one is
                // trimmed, so "a\r\nb\r\n" becomes "a\nb".
                response.append(inputLine).append("\n");
            }
            this.result = response.toString().trim();
            Logger.logInfo("#HMAC " + TAG + " requestId : " + requestId + ". result : " + result);
            in.close();
            return true;
        } catch(SSLProtocolException e) {
            
            Logger.logError(e);
        } catch (EOFException ex)
        {
            Logger.logError(ex);
        }
        catch (Exception e) {
            
            Logger.logInfo(TAG + requestId + ". Got data from server, but exception while processing data.");
            Logger.logError(e);
        }
        return false;
    }

    public String getResult() {
        return result;
    }

    public static void updateIgnoreUnknownHostException(boolean ignoreUnknownHostException) {
        HttpConnection.ignoreUnknownHostException = ignoreUnknownHostException;
    }

    /**
     * Callback interface for HTTP operations.
     */
    public interface HttpCallback {
        /**
         * Determines what needs to be done with the data retrieved from the URL.
         *
         * @param connection
         * @param e
         */
        void callback(final boolean isSuccess, final HttpConnection connection, final Throwable e, final int resCode);
    }

    /**
     * Callback interface for HTTP operations.
     */
    public interface JobCallback {
        /**
         * Determines what needs to be done with the data retrieved from the URL.
         */
        void onComplete(final HttpResultMessage httpResultMessage);
    }

    /**
     * Result of an HTTP operation.
     */
    public static class HttpResultMessage {
        public final String httpMessage;
        public final boolean isSuccess;
        public final JobCallback callback;
        public final Throwable exception;
        public final int responseCode;

        public HttpResultMessage(String httpMessage, boolean isSuccess, JobCallback callback, final Throwable exception, final int responseCode) {
            this.httpMessage = httpMessage;
            this.isSuccess = isSuccess;
            this.callback = callback;
            this.exception = exception;
            this.responseCode = responseCode;
        }
    }
}
