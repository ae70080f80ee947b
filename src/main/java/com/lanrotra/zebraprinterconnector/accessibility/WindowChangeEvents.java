package com.lanrotra.zebraprinterconnector.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility service that records the package of the app whose window came to the front.
 */
public class WindowChangeEvents extends AccessibilityService {

    /**
     * Package of the foreground app; "" until the first window change, never null.
     */
    public static String currentAppPackageName = "";
    /**
     * The connected service, used for global actions such as back; null until connected.
     */
    public static AccessibilityService accessContext;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        accessContext = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            currentAppPackageName = event.getPackageName().toString();
        }
    }

    @Override
    public void onInterrupt() {
    }
}
