package com.gallalio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public final class BootReceiver extends BroadcastReceiver {

    public final String logTag = "tagBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(logTag, "onReceive " + intent.getAction());
        // Besides boot, this also runs after the app is updated and on a custom debug action for
        // manual testing.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) || "android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction()) || "com.gallalio.app.DEBUG_BOOT_COMPLETED".equals(intent.getAction())) {
            boolean startBootPref = Utils.isStartOnBootEnabled(context);
            // Either the stored flag or any stored link key counts as linked.
            boolean isDashboardLinked = context.getSharedPreferences("KEY_SHARED_PREFERENCES", Context.MODE_PRIVATE).getBoolean("KEY_DASHBOARD_LINKED", false) || Utils.getDashboardLinkKey(context) != null;
            if (!startBootPref && !isDashboardLinked) {
                Log.d(logTag, "neither start-on-boot nor dashboard-linked");
            } else {
                // The linked service and start-on-boot are independent, so both can run on one
                // broadcast.
                if (isDashboardLinked) {
                    Intent serviceIntent = new Intent(context, DashboardService.class);
                    serviceIntent.putExtra("EXT_INIT_FROM_BOOT", true);
                    // From API 26 a background receiver must use startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                }

                if (startBootPref) {
                    Utils.startOnBoot(context);
                }
            }
        }
    }
}
