package com.gallalio.app;

import android.app.admin.DeviceAdminReceiver;

/**
 * Overrides nothing, so every device-admin callback keeps DeviceAdminReceiver's default behavior.
 */
public final class HopAdminReceiver extends DeviceAdminReceiver {
}
