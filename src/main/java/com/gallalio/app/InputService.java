package com.gallalio.app;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service; isOpen tells the agent whether Android has it connected.
 */
public final class InputService extends AccessibilityService {

    public static boolean isOpen;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        isOpen = true;
    }

    @Override
    public void onDestroy() {
        isOpen = false;
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
