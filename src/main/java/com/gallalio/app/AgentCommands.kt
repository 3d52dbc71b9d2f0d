/*
 * Routes named agent commands and queries to device actions and returns query results as JSON
 * text. dispatchCommand does not wait for a result. wake_screen runs on the caller's thread, while
 * reboot and app launch are posted to one background HandlerThread that starts when the object is
 * first used. runQuery blocks the caller: list_apps runs on that same agent thread with a bounded
 * wait, device_health runs on the caller's thread, and unknown names yield an empty string. Each
 * helper catches its own failures and mostly logs them, so errors come back as missing fields or
 * fallback strings.
 */
package com.gallalio.app

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

/** Agent control commands and queries, run on a dedicated handler thread. */
object AgentCommands {

    /**
     * Any failure, such as the service lookup throwing, is treated as not being device owner.
     */
    fun isDeviceOwner(context: Context): Boolean {
        return try {
            val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            dpm.isDeviceOwnerApp(context.packageName)
        } catch (_: Exception) {
            false
        }
    }

    /** True when the com.gallalio.play_build meta-data flag is set in the manifest. */
    fun isPlayBuild(ctx: Context): Boolean {
        return try {
            val ai = ctx.packageManager.getApplicationInfo(
                ctx.packageName, PackageManager.GET_META_DATA
            )
            ai.metaData?.getBoolean("com.gallalio.play_build", false) == true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Unknown names are ignored silently, and arg is read only by launch_app.
     */
    fun dispatchCommand(ctx: Context, name: String, arg: String) {
        when (name) {
            "wake_screen" -> wakeScreen(ctx)
            "reboot_device" -> agentHandler.post { rebootDeviceFromPost(ctx) }
            "launch_app" -> agentHandler.post { launchAppFromPost(ctx, arg) }
        }
    }

    /** Synchronous queries (call from worker thread, not main thread). */
    fun runQuery(ctx: Context, name: String): String {
        // list_apps shares the agent thread, so it queues behind any posted reboot or launch. It
        // must not be called from the agent thread itself, or the posted block cannot run until
        // the 8-second wait expires.
        return when (name) {
            "list_apps" -> runOnAgentThread { installedAppsJson(ctx) }
            "device_health" -> deviceHealthJson(ctx)
            else -> ""
        }
    }

    private fun wakeScreen(ctx: Context) {
        try {
            // The wake lock is acquired with a 3-second timeout, so it releases itself without an
            // explicit release call. ACQUIRE_CAUSES_WAKEUP turns the screen on rather than only
            // keeping it lit.
            val pm = ctx.getSystemService(Context.POWER_SERVICE) as android.os.PowerManager
            @Suppress("DEPRECATION")
            val wl = pm.newWakeLock(
                android.os.PowerManager.SCREEN_BRIGHT_WAKE_LOCK or android.os.PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "gallalio:agent_wake"
            )
            wl.acquire(3000)
        } catch (e: Exception) {
            Log.e("AgentCommands", "wakeScreen error: $e")
        }
    }

    /**
     * Started once, never quit; all posted work runs one item at a time, in posting order, on its
     * looper.
     */
    private val agentThread = android.os.HandlerThread("gallalio-agent").also { it.start() }
    private val agentHandler = android.os.Handler(agentThread.looper)

    /** Runs [block] on the agent thread and waits up to 8 seconds; returns "[]" on timeout. */
    private fun runOnAgentThread(block: () -> String): String {
        // The one-element array lets the posted lambda hand back a value. The latch's countDown
        // and await order that write before the read. If block throws, the slot stays "" and the
        // caller gets "" rather than "[]".
        val result = arrayOf("")
        val latch = java.util.concurrent.CountDownLatch(1)
        agentHandler.post {
            try {
                result[0] = block()
            } catch (e: Exception) {
                Log.e("AgentCommands", "runForResult error: $e")
            } finally {
                latch.countDown()
            }
        }
        return try {
            // On timeout the block may still finish later, and its result is then discarded.
            if (latch.await(8, java.util.concurrent.TimeUnit.SECONDS)) result[0] else "[]"
        } catch (_: Exception) {
            "[]"
        }
    }

    private fun installedAppsJson(context: Context): String {
        val arr = JSONArray()
        try {
            val pm = context.packageManager
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            // Only activities with a launcher entry are listed, and a package with several such
            // activities appears once for each.
            val activities = pm.queryIntentActivities(intent, 0)
            for (ri in activities) {
                try {
                    val pkg = ri.activityInfo.packageName
                    val obj = JSONObject()
                    obj.put("package", pkg)
                    obj.put("label", ri.loadLabel(pm).toString())
                    // A failed version lookup leaves that entry without "version". A failure
                    // anywhere else in the entry drops only that app.
                    try {
                        val info = pm.getPackageInfo(pkg, 0)
                        obj.put("version", info.versionName ?: "")
                    } catch (_: Exception) {
                    }
                    arr.put(obj)
                } catch (_: Exception) {
                }
            }
        } catch (e: Exception) {
            Log.e("AgentCommands", "installedAppsJson error: $e")
        }
        return arr.toString()
    }

    private fun deviceHealthJson(context: Context): String {
        val obj = JSONObject()
        try {
            obj.put("model", Build.MODEL)
            obj.put("manufacturer", Build.MANUFACTURER)
            obj.put("android_sdk", Build.VERSION.SDK_INT)
            obj.put("android_release", Build.VERSION.RELEASE)
            obj.put("accessibility_enabled", InputService.isOpen)
            try {
                // A null receiver returns the last sticky battery broadcast without registering
                // anything.
                val batteryStatus = context.registerReceiver(
                    null,
                    android.content.IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED)
                )
                if (batteryStatus != null) {
                    val level = batteryStatus.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1)
                    val scale = batteryStatus.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 100)
                    if (level >= 0 && scale > 0) {
                        // Example: level 45 with scale 50 gives 90. Integer division truncates,
                        // and a missing level leaves the field out.
                        obj.put("battery_percent", level * 100 / scale)
                    }
                    val status = batteryStatus.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, -1)
                    obj.put(
                        "is_charging",
                        status == android.os.BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == android.os.BatteryManager.BATTERY_STATUS_FULL
                    )
                }
            } catch (_: Exception) {
            }
            try {
                val stat = android.os.StatFs(android.os.Environment.getDataDirectory().path)
                // Integer division to MiB. Example: 1,572,864,000 available bytes gives 1500.
                val free = stat.availableBytes / (1024 * 1024)
                val total = stat.totalBytes / (1024 * 1024)
                obj.put("storage_free_mb", free)
                obj.put("storage_total_mb", total)
            } catch (_: Exception) {
            }
        } catch (e: Exception) {
            Log.e("AgentCommands", "deviceHealthJson error: $e")
        }
        return obj.toString()
    }

    private fun launchApp(context: Context, packageName: String) {
        try {
            // The argument is trimmed first; a package without a launcher activity only produces a
            // log line.
            val intent = context.packageManager.getLaunchIntentForPackage(packageName.trim())
            if (intent != null) {
                // NEW_TASK lets the start work from a non-activity context. RESET_TASK_IF_NEEDED
                // brings an existing task to its launch state.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                context.startActivity(intent)
            } else {
                Log.e("AgentCommands", "launchApp: no launch intent for $packageName")
            }
        } catch (e: Exception) {
            Log.e("AgentCommands", "launchApp error: $e")
        }
    }

    private fun rebootDeviceFromPost(ctx: Context) = rebootDevice(ctx)

    private fun launchAppFromPost(ctx: Context, pkg: String) = launchApp(ctx, pkg)

    private fun rebootDevice(context: Context) {
        try {
            // Rebooting is allowed only as device owner, and the admin component passed must be
            // this app's HopAdminReceiver.
            if (!isDeviceOwner(context)) {
                Log.e("AgentCommands", "reboot_device: app is not device owner")
                return
            }
            val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            val admin = ComponentName(context, HopAdminReceiver::class.java)
            dpm.reboot(admin)
        } catch (e: Exception) {
            Log.e("AgentCommands", "rebootDevice error: $e")
        }
    }
}
