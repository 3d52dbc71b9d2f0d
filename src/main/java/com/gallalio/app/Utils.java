package com.gallalio.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Reads the boot settings from the shared preferences that BootReceiver reads, and opens the app
 * on boot.
 */
public final class Utils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("KEY_SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }

    public static boolean isStartOnBootEnabled(Context context) {
        return preferences(context).getBoolean("KEY_START_ON_BOOT", false);
    }

    /** The stored dashboard link key, or null when none is stored. */
    public static String getDashboardLinkKey(Context context) {
        return preferences(context).getString("KEY_DASHBOARD_LINK_KEY", null);
    }

    /** Starts the app's own launch intent as a new task, since a receiver has no activity. */
    public static void startOnBoot(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
