/*
 * Collects log messages from any thread through a HandlerThread into one static queue. A single
 * background thread drains that queue, runs INFO and ERROR text through
 * EncryptDecrypt.encryptText, strips newlines and writes through an SLF4J logger. configureLog
 * wires that logger to logback rolling-file and logcat appenders. startLogger sets up the handler,
 * the drain thread and the configuration under a try-lock. queueLogs clips oversized messages and,
 * as the queue grows, interrupts or restarts the drain thread. mUsedMemory and
 * mLastInterruptedTime are shared by the posting handler and the drain thread.
 */
package com.lanrotra.zebraprinterconnector.logging;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import com.lanrotra.zebraprinterconnector.AppPreferences;
import com.lanrotra.zebraprinterconnector.BlockCamApplication;
import com.lanrotra.zebraprinterconnector.EncryptDecrypt;
import com.lanrotra.zebraprinterconnector.OSUtils;
import com.lanrotra.zebraprinterconnector.Utility;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Each instance is one drain thread; only the thread currently held in instance keeps looping.
 */
public class LogbackLogger extends Thread {


    /**
     * Pause after an entry fails, before the loop goes on.
     */
    public static final int LOGGER_SLEEP_TIME = 333;
    /**
     * Idle sleep when the queue is empty. It is also the window within which an interrupt must be
     * answered before queueLogs clears the queue.
     */
    public static final int LOGGER_SLEEP_TIME_NO_ACTIVITY = 30000;//30sec
    private static final String TAG = "AcmeSoft";
    private static final int STACK = 3;
    /**
     * Unbounded, so put never blocks; mUsedMemory is the only size control.
     */
    private static final LinkedBlockingQueue<LogModel> queue = new LinkedBlockingQueue<LogModel>();
    /**
     * Created but not started at class load. initializeLogbackIfRequired replaces and starts it once
     * it is not alive.
     */
    private static LogbackLogger instance = new LogbackLogger();
    /**
     * Null until configureLog succeeds; resetLogger sets it back to null so the next startLogger
     * configures again.
     */
    private static org.slf4j.Logger log;
    /**
     * Once more queued bytes than this are counted, queueLogs checks the thread state to restart
     * or wake the drain thread.
     */
    private static int QUEUE_LOG_LIMIT = 1000000;
    /**
     * Above this many queued bytes, queueLogs drops the whole queue and calls startLogger.
     */
    private static int MAX_LOG_QUEUE_LENGTH = 1500000;
    /**
     * Measured in characters, unlike the two byte limits above.
     */
    private static int MAX_LOG_LENGTH = 500000;
    /**
     * run checks that this file still exists and calls configureLog again when it is gone.
     */
    private static File file = null;
    private static Handler mHandler;
    /**
     * Zero means no interrupt is pending; otherwise this is the time the drain thread was last
     * interrupted. sleepAndYield resets it when the interrupt arrives.
     */
    private static long mLastInterruptedTime = 0;
    /**
     * Approximate byte count of queued messages in the default charset. It grows in queueLogs and
     * shrinks when the logger thread takes an entry. Atomic, as both threads change it.
     */
    public static final AtomicInteger mUsedMemory = new AtomicInteger();
    /**
     * Taken with tryLock, so a second concurrent startLogger returns at once instead of waiting.
     */
    private static final Lock mObjLOCK = new ReentrantLock();
    private static boolean enableDisasterLog = true;
    private static final StringBuffer buffer = new StringBuffer();
    private static int logFileSize = 1024 * 1024 * 10;
    private static int bufferSize = 0;
    private static boolean validProductInfo = false;
    private static String fullProductInfo = "Unknown";
    private static boolean firstLogWritten = false;
    /**
     * Base name of the log file used on Android 10 and earlier.
     */
    private static String fileName = "zebraprinter.log";
    private static String pkgName = "UnKnown";
    /**
     * Allows configureLog one retry with a freshly built path.
     */
    private static int retry = 0;
    /**
     * Set while run is executing; queueLogs only posts entries once this is true.
     */
    private boolean hasThreadStarted = false;

    /**
     * Names the thread so it can be told apart in thread dumps and logcat.
     */
    LogbackLogger() {
        super.setName("LogbackLogger");
    }

    /**
     * The next startLogger then runs the full setup again.
     */
    public static void resetLogger() {
        log = null;
    }

    /**
     * Does nothing when logging is configured and the drain thread is alive. Without a logger, it
     * sets up the handler thread, starts a drain thread and configures logback. When only the
     * thread has died, it restarts the thread alone.
     */
    public static void startLogger() {
        try {
            if (initializeAndStartLoggerRequired()) {
                if (mObjLOCK.tryLock()) {
                    if (log == null) {
                        initLogHandlerThread();
                        initializeLogbackIfRequired();
                        configureLog();
                    } else {
                        initializeLogbackIfRequired();
                    }
                    // Starts Logger.LoggerRetryThread before the lock is released.
                    Logger.LoggerRetryThread.startLoggerRetryThread();
                    unlockProgress();
                }
            }
        } catch (Exception e) {
            // The lock may not be held here, for example when tryLock returned false;
            // unlockProgress catches the exception ReentrantLock then throws.
            unlockProgress();
            Log.e(TAG, "Cannot initialize logger", e);
        }
    }


    private static void unlockProgress() {
        try {
            mObjLOCK.unlock();
        } catch (Exception e) {
            Log.e(TAG, "unlockProgress error", e);
        }
    }

    /**
     * Replaces the thread only when none exists or it has died, so the running drain thread is
     * never doubled.
     */
    private static void initializeLogbackIfRequired() {
        if (isInitializeLogbackInstance()) {
            instance = new LogbackLogger();
            instance.start();
        }
    }

    private static boolean initializeAndStartLoggerRequired() {
        return log == null || isInitializeLogbackInstance();
    }

    private static boolean isInitializeLogbackInstance() {
        return instance == null || !(instance.isAlive());
    }

    /**
     * Polls rather than blocking on take; an empty queue sleeps for up to 30 s, so new entries can
     * wait that long unless queueLogs interrupts the sleep.
     */
    public void run() {
        try {
            hasThreadStarted = true;
            // After instance is replaced, this thread leaves the loop at its next check.
            while (this == instance) {
                try {
                    LogModel logEntry = queue.poll();
                    if (logEntry == null) {
                        sleepAndYield(LOGGER_SLEEP_TIME_NO_ACTIVITY);
                        continue;
                    }
                    String msg;
                    if (log != null) {
                        // Subtracts the same default-charset byte count that queueLogs added,
                        // keeping the counter in step with the queue.
                        mUsedMemory.addAndGet(-logEntry.message.getBytes().length);
                        // A deleted log file is recreated by configureLog before the write.
                        if (!file.exists()) {
                            configureLog();
                        }
                        // Checked again because configureLog may have run just above.
                        if (log != null) {
                            // Only INFO and ERROR entries are written; WARN, DEBUG and TRACE
                            // entries are taken off the queue and written nowhere.
                            if (logEntry.logLevel == Level.INFO) {
                                msg = EncryptDecrypt.encryptText(logEntry.message);
                                /* Remove New line from Log String now */
                                msg=msg.replaceAll("\n","");
                                log.info(msg);
                            } else if (logEntry.logLevel == Level.ERROR) {
                                msg = EncryptDecrypt.encryptText(logEntry.message);
                                /* Remove New line from Log String now */
                                msg=msg.replaceAll("\n","");
                                log.error(msg);
                            }
                        }
                    } else {
                        // Without a configured logger, tries to set one up and polls again.
                        startLogger();
                        continue;
                    }
                } catch (Throwable t) {
                    // Any failure on one entry is logged to logcat and followed by a 333 ms pause,
                    // and the loop goes on, so one bad entry does not end the thread.
                    Log.e(TAG, "Error While Logging", t);
                    sleepAndYield(LOGGER_SLEEP_TIME);
                    continue;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error in log Thread", e);
        }
        hasThreadStarted = false;
    }

    /**
     * LevelStr.valueOf is case-sensitive. "Warn" gives WARN, while "warn", "INFO" or null throw
     * and give ERROR, which run then writes.
     */
    private static Level getLevel(String msgType) {
        try {
            LevelStr levelType = LevelStr.valueOf(msgType);
            switch (levelType) {
                case Info:
                    return Level.INFO;
                case Warn:
                    return Level.WARN;
                case Debug:
                    return Level.DEBUG;
                case Error:
                    return Level.ERROR;
                default:
                    return Level.INFO;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in get Level", e);
            return Level.ERROR;
        }
    }

    /**
     * The log path is read from preferences; when empty, it is built and saved so later calls
     * reuse the same file.
     */
    public static void configureLog() {

        try {

            String fileName = "";
            if (Utility.isNullOrEmpty(AppPreferences.getLogFilename(BlockCamApplication.context))) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                  // Android 10 and earlier: public
                  // Documents/ZebraPrinterConector/zebraprinter.log.
                  fileName=  new StringBuilder().append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString()).append(File.separator).append("ZebraPrinterConector").append(File.separator).append(LogbackLogger.fileName).toString();
                } else {
                    // Later versions build the path under the storage directory with the current
                    // time in milliseconds in the name, so each new saved path differs.
                    fileName = new StringBuilder().append(Environment.getStorageDirectory().toString()).append(File.separator).append("emulated").append(File.separator).append("0").append(File.separator).append("Documents").append(File.separator).append("ZebraPrinterConector").append(File.separator).append("ZebraPrinterConector").append(System.currentTimeMillis()).append(".log").toString();
                }
                AppPreferences.setLogFilename(BlockCamApplication.context, fileName);
            } else {
                fileName = AppPreferences.getLogFilename(BlockCamApplication.context);
            }
            file = new File(fileName);


           LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
           // Stopping the context resets it and removes earlier appenders, so calling configureLog
           // again does not add a second set.
           lc.stop();

            PatternLayoutEncoder encoder = new PatternLayoutEncoder();
            encoder.setContext(lc);
            encoder.setPattern("%d - [%c] - %p : %m%n");
            encoder.start();

            RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<>();
            fileAppender.setContext(lc);
            fileAppender.setFile(fileName);
            fileAppender.setEncoder(encoder);
            SizeBasedTriggeringPolicy<ILoggingEvent> sizeBasedTriggeringPolicy = new SizeBasedTriggeringPolicy<>();
            sizeBasedTriggeringPolicy.setContext(lc);
            // The file rolls at 10 MB.
            sizeBasedTriggeringPolicy.setMaxFileSize(FileSize.valueOf("10mb"));
            sizeBasedTriggeringPolicy.start();
            FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
            rollingPolicy.setContext(lc);
            rollingPolicy.setParent(fileAppender);
            // Cuts the last four characters, the .log suffix, and adds _%i.log:
            // ".../zebraprinter.log" rolls to ".../zebraprinter_1.log" through "_8.log".
            rollingPolicy.setFileNamePattern(fileName.substring(0, fileName.length() - 4) + "_" + "%i" + ".log");
            rollingPolicy.setMinIndex(1);
            rollingPolicy.setMaxIndex(8);
            fileAppender.setRollingPolicy(rollingPolicy);
            fileAppender.setTriggeringPolicy(sizeBasedTriggeringPolicy);
            fileAppender.start();
            rollingPolicy.start();

            PatternLayoutEncoder logcatTagPattern = new PatternLayoutEncoder();
            logcatTagPattern.setContext(lc);
            logcatTagPattern.setPattern("%p : %m%n");
            logcatTagPattern.start();

            LogcatAppender logcatAppender = new LogcatAppender();
            logcatAppender.setContext(lc);
            logcatAppender.setEncoder(logcatTagPattern);
            logcatAppender.start();


            ch.qos.logback.classic.Logger rootLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
            // The file appender is attached only when Logger.enableFileLog is set; logcat always
            // receives output.
            if (Logger.enableFileLog) {
                rootLogger.addAppender(fileAppender);
            }
            rootLogger.addAppender(logcatAppender);
            // At root level INFO, DEBUG events are dropped by logback itself.
            rootLogger.setLevel(ch.qos.logback.classic.Level.INFO);

            // The named logger has no appenders of its own and writes through those on the root.
            log = LoggerFactory.getLogger("Logger");

            if (Logger.enableFileLog) {
                Logger.logInfo("****************Logging Started**********" + "\n");
            }
            // Success restores the single retry for a later failure.
            retry = 0;
        } catch (Exception e) {
            // On the first failure, clears the saved path and calls itself once, so a fresh path
            // is built. If that retry also fails, retry stays 1 and no later failure retries.
            if (retry == 0) {
                //for single attempt only
                retry++;
                AppPreferences.setLogFilename(BlockCamApplication.context, "");
                configureLog();
            }
            Logger.logError(e);
        }
    }

    /**
     * Entries are handed to a HandlerThread so callers do not wait on the queue. Before the logger
     * thread has started, the message is dropped, and startup is tried if storage read permission
     * is granted, or on Android 13 and later, which have no such permission to grant.
     */
    public static void queueLogs(final String msgType, final String logMsg, final Throwable th) {
        try {
            if (instance != null && instance.hasThreadStarted) {
                if (mHandler == null) {
                    initLogHandlerThread();
                }
                // All size checks and the enqueue run on the handler thread, so the caller returns
                // after the post.
                mHandler.post(() -> {
                    String msg = logMsg;
                    try {
                        // Example: a 600,000-character message becomes the clip notice followed by
                        // its first 500,000 characters.
                        if (!Utility.isNullOrEmpty(msg) && msg.length() > MAX_LOG_LENGTH) {
                            msg = "Log too large. Clipped Log : \n" + msg.substring(0, MAX_LOG_LENGTH);
                        }
                        // The normal path needs at most 1,500,000 queued bytes, and either no
                        // pending interrupt or one under 30 s old. Otherwise the queue is dropped
                        // and startLogger is tried before this message is queued.
                        if (mUsedMemory.get() <= MAX_LOG_QUEUE_LENGTH && (mLastInterruptedTime == 0 || (System.currentTimeMillis() - mLastInterruptedTime) <= LOGGER_SLEEP_TIME_NO_ACTIVITY)) {
                            // Example: 1,200,000 bytes queued with the drain thread in its 30 s
                            // sleep interrupts it. The thread is woken now instead of when its
                            // sleep ends. A thread that is RUNNABLE or NEW is left alone.
                            if (mUsedMemory.get() > QUEUE_LOG_LIMIT) {
                                Thread.State logThreadState = instance.getState();
                                switch (logThreadState) {
                                    // A dead drain thread is replaced. The interrupt time is
                                    // cleared so the new thread starts with nothing pending.
                                    case TERMINATED:
                                        mLastInterruptedTime = 0;
                                        startLogger();
                                        break;
                                    // Records the interrupt time. If sleepAndYield has not cleared
                                    // it within 30 s, the next post takes the clearing branch.
                                    case BLOCKED:
                                    case WAITING:
                                    case TIMED_WAITING:
                                        mLastInterruptedTime = System.currentTimeMillis();
                                        instance.interrupt();
                                        // Counted like any entry, as the logger thread subtracts it.
                                        String notice = "Interrupted Logger thread , state :" + instance.getState();
                                        mUsedMemory.addAndGet(notice.getBytes().length);
                                        queue.put(new LogModel(getLevel(msgType), notice, th));
                                        break;
                                }
                            }
                        } else {
                            clearQueue();
                            startLogger();
                        }
                        // Both the clipped and the unclipped message are counted here. A null
                        // message throws and falls to the Throwable handler below.
                        mUsedMemory.addAndGet(msg.getBytes().length);
                        queue.put(new LogModel(getLevel(msgType), msg,th));
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Error in queueLogs HandlerThread", e);
                    } catch (Throwable e) {
                        // Any other failure drops every pending entry and leaves a TRACE marker,
                        // which the logger thread does not write; the count then holds the marker only.
                        queue.clear();
                        String marker = "Clearing a LogQueue because of exception ";
                        mUsedMemory.set(marker.getBytes().length);
                        try {
                            queue.put(new LogModel(Level.TRACE, marker, e));
                        } catch (InterruptedException e2) {
                            Log.e(TAG, "Error in queueLogs HandlerThread Second", e);
                        }
                    }
                });
            } else {
                if (OSUtils.IS_ANDROID_13_ONWORDS || (ContextCompat.checkSelfPermission(BlockCamApplication.context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    startLogger();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in queueing log", e);
        }
    }

    /**
     * Resets the counter and interrupt time together, so the counter matches an empty queue.
     */
    private static void clearQueue() {
        queue.clear();
        mUsedMemory.set(0);
        mLastInterruptedTime = 0;
    }

    /**
     * Runs its setup once. getLooper waits for the new thread's looper, so mHandler can post at
     * once.
     */
    public static void initLogHandlerThread() {

        if (mHandler == null) {
            clearQueue();
            // Clearing the queue before creating the handler starts the counter from zero with it.
            HandlerThread mHandlerThread = new HandlerThread("LoggerHandlerThread");
            mHandlerThread.start();
            Looper looper = mHandlerThread.getLooper();
            mHandler = new Handler(looper);
        }
    }

    /**
     * An interrupt cuts the sleep short and skips the yield.
     */
    private void sleepAndYield(int ms) {
        try {
            Thread.sleep(ms);
            Thread.yield();
        } catch (InterruptedException e) {
            log.info("Caught interrupted exception ",e);
            // Zero tells queueLogs the interrupt has been answered, so it stops counting the 30 s
            // window.
            mLastInterruptedTime = 0;
        }
    }

    /**
     * The constant names must match the msgType strings exactly for getLevel to map them.
     */
    private enum LevelStr {
        Info,
        Warn,
        Debug,
        Error
    }


}
