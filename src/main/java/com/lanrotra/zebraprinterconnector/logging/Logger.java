/*
 * Logging front end built on static state. logInfo and logError name the calling frame's class and
 * method, then pass the level, text and any throwable to LogbackLogger.queueLogs, but only while
 * enableFileLog is true. A separate append path writes text to a file at the external storage
 * root. It prefixes a product-details header when the file is new and a start banner on the first
 * write of the process. The nested retry thread starts only on Android R or later and at most
 * once. Every five seconds, for up to a minute, it re-runs LogbackLogger.configureLog while the
 * log file named in preferences is missing.
 */
package com.lanrotra.zebraprinterconnector.logging;

import android.os.Build;
import android.os.Environment;

import com.lanrotra.zebraprinterconnector.AppPreferences;
import com.lanrotra.zebraprinterconnector.BlockCamApplication;
import com.lanrotra.zebraprinterconnector.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class Logger {

    private static final String TAG = "VendorApp";
    /**
     * Set by the first appendTextFile attempt, before the write, so the banner is prefixed once
     * per process even if that write fails.
     */
    private static boolean firstLogWritten = false;
    /**
     * Text written out by flush and writeLog; cleared after a successful write, on any append
     * failure, and in writeLog once it passes 2 MB.
     */
    private static final StringBuffer buffer = new StringBuffer();
    /**
     * getProductDetails also parses this: text between "(" and ")" becomes the product version,
     * text after the last "/" up to "(" the product name; the default has no parentheses, so both
     * stay Unknown.
     */
    private static String fileName = "zebraprinter.log";
    private static int logFileSize = 10 * 1024 * 1024;
    private static int bufferSize = 0;
    private static boolean enableDisasterLog = true;
    public static boolean enableFileLog = true;
    private static final int STACK = 3;

    public static final boolean enableLogCat = false;
    /**
     * Set before the header is built, so a failure while building resets it and the next call
     * tries again.
     */
    private static boolean validProductInfo = false;
    private static String fullProductInfo = "Unknown";
    private static String pkgName = "UnKnown";

    private static int retry = 0;

    /**
     * Queued at level Info with no throwable as tag - "msg"; e.g. if the frame caller() picks is
     * Foo.bar, logInfo("x") queues Foo::bar - "x".
     */
    public static final synchronized void logInfo(String logMsg) {
        if (enableFileLog) {
            StackTraceElement caller = caller();
            String tag = caller.getClassName() + "::" + caller.getMethodName();
            String msgFinal = " - \"" + logMsg + "\"";
            LogbackLogger.queueLogs("Info", tag + msgFinal, null);
        }
    }

    /**
     * The frame STACK + 1 below the top is the logging method's caller here. A thread that calls
     * the logger from its run method has a shallower stack on some hosts, so the deepest frame
     * stands in then.
     */
    private static StackTraceElement caller() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        return stack[Math.min(STACK + 1, stack.length - 1)];
    }

    /**
     * The tag names the throwable's canonical class and the caller frame, e.g. java.io.IOException
     * in Foo::bar; the throwable itself goes to queueLogs along with it. getCanonicalName is null
     * for anonymous and local classes, which then prints as null.
     */
    public static final synchronized void logError(Throwable t) {
        if (enableFileLog) {
            StackTraceElement caller = caller();
            String tag = t.getClass().getCanonicalName() + " in " + caller.getClassName() + "::" + caller.getMethodName();
            LogbackLogger.queueLogs("Error", tag, t);
        }
    }

    /**
     * One line per frame, each preceded by a newline, so the result starts with "\n" and an empty
     * trace gives an empty string; the message and causes are not included.
     */
    public static synchronized String getStackTrace(Throwable t) {
        StringBuilder temp = new StringBuilder();
        StackTraceElement[] elements = t.getStackTrace();
        for (StackTraceElement stackTraceElement : elements) {
            temp.append("\n" + stackTraceElement.toString());
        }
        return temp.toString();
    }

    /**
     * Writes the timestamped entry directly. If the buffer is longer than bufferSize and external
     * storage is mounted and writable, it appends the buffer and clears it only when the append
     * reports success. Any throwable clears the buffer and goes to logError.
     */
    private static final synchronized void writeLog(String log) {
        try {
            if (enableDisasterLog) {
                appendTextFile("\n" + new Date().toString() + " # " + log + "\n");

                // log to sd card also to cross check logs
                if (buffer.length() > bufferSize) {

                    File file = Environment.getExternalStorageDirectory();
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && file
                            .exists() && file.canWrite()) {
                        if (appendTextFile(buffer.toString())) {
                            appendTextFile(buffer.toString());
                            buffer.delete(0, buffer.length());
                        }

                    }

                    // 2 * 1024 * 1024 = 2,097,152 characters; past this the unwritten buffer is
                    // discarded rather than left to grow.
                    if (buffer.length() > 2 * 1024 * 1024) {
                        buffer.delete(0, buffer.length());
                    }
                }
            }
        } catch (Throwable e) {
            buffer.delete(0, buffer.length());
            logError(e);
        }
    }

    /**
     * Not synchronized; writes the whole buffer in one append, then clears it. If the append
     * fails, appendTextFile has already cleared the buffer, so that text is not retried.
     */
    public static void flush() {
        if (buffer.length() > 0) {
            appendTextFile(buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    /**
     * Returns true only after the text is appended and flushed. For a new file plus the first call
     * of the process, the file gets banner, then header, then text. Any exception clears the
     * shared buffer and returns false; the writer is closed in finally either way.
     */
    private static boolean appendTextFile(String text) {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        boolean isSuccess = false;
        try {

            String path = Environment.getExternalStorageDirectory().toString() + File.separator;

            String fileStrPath = path + fileName;
            File file = new File(fileStrPath);
            if (!file.exists()) {
                text = getProductDetails() + "\n" + text;
                file.getParentFile().mkdirs();
            }

            if (!firstLogWritten) {
                firstLogWritten = true;
                text = "****************Logging Started**********\n" + text;
            }

            // The file is opened in append mode, with the buffer sized to the text so the whole
            // entry goes out in one flush; a zero size would throw and land in the catch.
            bufferedWriter = new BufferedWriter(new FileWriter(file, true), text.length());

            bufferedWriter.append(text);
            bufferedWriter.flush();
            isSuccess = true;
        } catch (Exception e) {
            buffer.delete(0, buffer.length());
        } finally {
            Utility.close(bufferedWriter);
        }

        return isSuccess;
    }

    /**
     * Builds the header once and caches it. E.g. a fileName of logs/App(2.1).log gives product
     * name App and version 2.1. If ")" comes before "(", substring throws and the catch resets the
     * cache to Unknown.
     */
    public static String getProductDetails() {
        if (validProductInfo) {
            return fullProductInfo;
        }

        try {
            String productVersion = "Unknown", productName = "Unknown";

            validProductInfo = true;

            if (fileName.contains("(") && fileName.contains(")")) {
                productVersion = fileName.substring(fileName.indexOf("(") + 1, fileName.indexOf(")"));
                productName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.indexOf("("));
            }

            fullProductInfo = "Device Model : " + Build.MODEL + ", " + "Android OS : " + getAndroidOSInfo() + ", "
                    + "Product Name : " + productName + ", " + "Product Version : " + productVersion + ", " +
                    "Package Name : " + pkgName;

        } catch (Exception e) {
            validProductInfo = false;
            fullProductInfo = "Unknown";
        }

        return fullProductInfo;
    }

    private static final String getAndroidOSInfo() {
        return Build.VERSION.SDK_INT + "";
    }

    /**
     * The single instance lives in the static thread field and stays set after run ends, so
     * startLoggerRetryThread never starts a second one.
     */
    public static class LoggerRetryThread extends Thread {

        private long startTime;
        private boolean isRunning;
        private static LoggerRetryThread thread;
        /**
         * Shadows Logger.fileName; holds the path read from preferences that run checks for.
         */
        private String fileName = "";

        private LoggerRetryThread() {
            setName("LoggerRetryThread");
        }

        public synchronized static void startLoggerRetryThread() {
            if (thread == null) {
                // Below Android R nothing starts and thread stays null, so a later call checks
                // again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    thread = new LoggerRetryThread();
                    thread.isRunning = true;
                    thread.start();
                }
            }
        }

        @Override
        public void run() {
            super.run();

            // The static instance is this thread; its start time opens the 60 s window.
            thread.startTime = System.currentTimeMillis();
            fileName = AppPreferences.getLogFilename(BlockCamApplication.context);

            // Each pass sleeps 5 s first, so about twelve passes fit in the window; an interrupted
            // sleep just ends early, and exceptions are swallowed so the loop keeps going.
            do {
                try {

                    try {
                        sleep(5 * 1000);
                    } catch (InterruptedException e) {
                    }
                    // The loop continues only while the file is absent; configureLog still runs
                    // once more on the pass that finds it.
                    isRunning = !(new File(fileName).exists());
                    LogbackLogger.configureLog();

                } catch (Exception e) {

                }
            } while (isRunning && ((System.currentTimeMillis() - startTime) < 60 * 1000)); // retry for up to 60 seconds
            // while the log file is missing
        }
    }
}
