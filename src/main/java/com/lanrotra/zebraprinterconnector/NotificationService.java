package com.lanrotra.zebraprinterconnector;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.lanrotra.zebraprinterconnector.logging.Logger;

/**
 * Listens to posted notifications. While camera blocking is on, it fires the first action of
 * matching call notifications from a fixed set of packages, then starts LockService.
 */
public class NotificationService extends NotificationListenerService {

    /**
     * The contains() checks compare against lowercased text, so these markers must stay lowercase
     * to match. Several packages share "video call".
     */
    private static String WHATSAPP_INCOMING_VIDEO_CALL_NOTIFICATION = "video call";
    private static String [] WHATSAPP_OUTGOING_CALL_NOTIFICATION = {"calling","ringing"};
    private static String INSTAGRAM_OUTGOING_VIDEO_CALL_NOTIFICATION = "instagram video call";
    private static String INSTAGRAM_INCOMING_VIDEO_CALL_NOTIFICATION = "incoming video";
    private static String DUO_INCOMING_VIDEO_CALL_NOTIFICATION = "video call";
    private static String DUO_OUTGOING_CALL_NOTIFICATION = "ongoing call";
    private static String FB_MESSENGER_INCOMING_VIDEO_CALL_NOTIFICATION = "video call";
    private static String FB_MESSENGER_OUTGOING_CALL_NOTIFICATION = "calling";

    /**
     * Compared against the posting package with equalsIgnoreCase.
     */
    private static String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    private static String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private static String DUO_PACKAGE_NAME = "com.google.android.apps.tachyon";
    private static String FB_MESSENGER_PACKAGE_NAME = "com.facebook.orca";
    private static String FACEBOOK_PACKAGE_NAME= "com.facebook.katana";


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        // The preference is read on every notification, so a change applies from the next one
        // posted.
        if(AppPreferences.blockCamera(BlockCamApplication.context)) {
            if (sbn.getPackageName().equalsIgnoreCase(WHATSAPP_PACKAGE_NAME)) {
                // A missing title or text reads as "", so the checks below never see null.
                Bundle extras = sbn.getNotification().extras;
                String title = extras.getString(Notification.EXTRA_TITLE, "");
                String subMessage = extras.getString(Notification.EXTRA_TEXT, "");
                // An incoming video call matches on the text alone, whether or not the camera is
                // open.
                if (subMessage.toLowerCase().contains(WHATSAPP_INCOMING_VIDEO_CALL_NOTIFICATION)) {
                    try {
                        // send() comes before showLockScreen(). If the notification has no action
                        // or the sender has cancelled the intent, the error is logged and no lock
                        // screen starts.
                        sbn.getNotification().actions[0].actionIntent.send();
                        showLockScreen();
                    } catch (PendingIntent.CanceledException | RuntimeException e) {
                        Logger.logError(e);
                    }
                } else if (subMessage.toLowerCase().contains(WHATSAPP_OUTGOING_CALL_NOTIFICATION[0]) || subMessage.toLowerCase().contains(WHATSAPP_OUTGOING_CALL_NOTIFICATION[1])) {
                    // Outgoing "calling" or "ringing" text triggers only while CameraBlockService
                    // reports the camera open. Outgoing calls with the camera closed are left
                    // alone.
                    if (CameraBlockService.isCameraOpened) {
                        try {
                            sbn.getNotification().actions[0].actionIntent.send();
                            showLockScreen();
                        } catch (PendingIntent.CanceledException | RuntimeException e) {
                            Logger.logError(e);
                        }
                    }
                }
            } else if (sbn.getPackageName().equalsIgnoreCase(INSTAGRAM_PACKAGE_NAME)) {
                Bundle extras = sbn.getNotification().extras;
                String title = extras.getString(Notification.EXTRA_TITLE, "");
                String subMessage = extras.getString(Notification.EXTRA_TEXT, "");
                // The title must equal the outgoing marker as a whole, ignoring case. The text is
                // checked only when the title does not match.
                if (title.equalsIgnoreCase(INSTAGRAM_OUTGOING_VIDEO_CALL_NOTIFICATION)) {
                    try {
                        sbn.getNotification().actions[0].actionIntent.send();
                        showLockScreen();
                    } catch (PendingIntent.CanceledException | RuntimeException e) {
                        Logger.logError(e);
                    }
                } else if (subMessage.toLowerCase().contains(INSTAGRAM_INCOMING_VIDEO_CALL_NOTIFICATION)) {
                    try {
                        sbn.getNotification().actions[0].actionIntent.send();
                        showLockScreen();
                    } catch (PendingIntent.CanceledException | RuntimeException e) {
                        Logger.logError(e);
                    }
                }
            } else if (sbn.getPackageName().equalsIgnoreCase(DUO_PACKAGE_NAME)) {
                Bundle extras = sbn.getNotification().extras;
                String title = extras.getString(Notification.EXTRA_TITLE, "");
                String subMessage = extras.getString(Notification.EXTRA_TEXT, "");
                // If the title matches but the camera is closed, this falls through to the
                // incoming text check.
                if (title.equalsIgnoreCase(DUO_OUTGOING_CALL_NOTIFICATION) && CameraBlockService.isCameraOpened) {
                    try {
                        sbn.getNotification().actions[0].actionIntent.send();
                        showLockScreen();
                    } catch (PendingIntent.CanceledException | RuntimeException e) {
                        Logger.logError(e);
                    }
                } else if (subMessage.toLowerCase().contains(DUO_INCOMING_VIDEO_CALL_NOTIFICATION)) {
                    try {
                        sbn.getNotification().actions[0].actionIntent.send();
                        showLockScreen();
                    } catch (PendingIntent.CanceledException | RuntimeException e) {
                        Logger.logError(e);
                    }
                }
            } else if (sbn.getPackageName().equalsIgnoreCase(FB_MESSENGER_PACKAGE_NAME) || sbn.getPackageName().equalsIgnoreCase(FACEBOOK_PACKAGE_NAME)) {
                Bundle extras = sbn.getNotification().extras;
                String title = extras.getString(Notification.EXTRA_TITLE, "");
                String subMessage = extras.getString(Notification.EXTRA_TEXT, "");
                // The "calling" check runs first. "video call" counts only as the entire text, not
                // as a substring.
                if (subMessage.toLowerCase().contains(FB_MESSENGER_OUTGOING_CALL_NOTIFICATION)) {
                    try {
                        sbn.getNotification().actions[0].actionIntent.send();
                        showLockScreen();
                    } catch (PendingIntent.CanceledException | RuntimeException e) {
                        Logger.logError(e);
                    }
                } else if (subMessage.equalsIgnoreCase(FB_MESSENGER_INCOMING_VIDEO_CALL_NOTIFICATION)) {
                    try {
                        sbn.getNotification().actions[0].actionIntent.send();
                        showLockScreen();
                    } catch (PendingIntent.CanceledException | RuntimeException e) {
                        Logger.logError(e);
                    }
                }
            }
        }
    }
    /**
     * Starts LockService only when its flag says it is not running, so repeated matches do not
     * start it again.
     */
    private void showLockScreen() {
        if (!LockService.isLockServiceRunning) {
            BlockCamApplication.context.startService(new Intent(this, LockService.class));
        }
    }

}
