package com.gallalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.app.admin.IDevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgentCommandsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName admin = new ComponentName(app, HopAdminReceiver.class);

    /** Lets the agent thread run what was posted to it. */
    private static void idleAll() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    private void installLauncherApp(String pkg, String label, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** Records the calls that reach the device policy service behind DevicePolicyManager. */
    private List<Object[]> recordPolicyCalls(String method) {
        List<Object[]> calls = new ArrayList<>();
        IDevicePolicyManager service = (IDevicePolicyManager) Proxy.newProxyInstance(
                IDevicePolicyManager.class.getClassLoader(), new Class<?>[]{IDevicePolicyManager.class},
                (proxy, m, args) -> {
                    if (m.getName().equals(method)) {
                        calls.add(args);
                    }
                    return null;
                });
        ReflectionHelpers.setField(app.getSystemService(DevicePolicyManager.class), "mService", service);
        return calls;
    }

    @Test
    public void hopAdminReceiverIsADeviceAdmin() throws Exception {
        ResolveInfo resolved = new ResolveInfo();
        resolved.activityInfo = app.getPackageManager().getReceiverInfo(admin, PackageManager.GET_META_DATA);
        assertEquals(admin.getClassName(), new DeviceAdminInfo(app, resolved).getComponent().getClassName());

        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(admin);
        assertTrue(AgentCommands.INSTANCE.isDeviceOwner(app));
    }

    @Test
    public void wakeScreenHoldsAWakeLock() {
        AgentCommands.INSTANCE.dispatchCommand(app, "wake_screen", "");

        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
    }

    @Test
    public void rebootGoesThroughDevicePolicyOnlyForTheOwner() {
        List<Object[]> reboots = recordPolicyCalls("reboot");

        AgentCommands.INSTANCE.dispatchCommand(app, "reboot_device", "");
        idleAll();
        assertTrue(reboots.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("AgentCommands").get(0).msg.contains("not device owner"));

        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(admin);
        AgentCommands.INSTANCE.dispatchCommand(app, "reboot_device", "");
        idleAll();
        assertEquals(admin, reboots.get(0)[0]);
    }

    @Test
    public void launchAppStartsTheLaunchIntentOfAnInstalledPackage() {
        installLauncherApp("com.example.one", "One", "1.0");

        AgentCommands.INSTANCE.dispatchCommand(app, "launch_app", "  com.example.one ");
        AgentCommands.INSTANCE.dispatchCommand(app, "launch_app", "com.example.missing");
        idleAll();

        assertEquals("com.example.one", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void listAppsGivesEachLauncherApp() throws Exception {
        installLauncherApp("com.example.one", "One", "1.0");
        installLauncherApp("com.example.two", "Two", "2.5");

        JSONArray apps = new JSONArray(AgentCommands.INSTANCE.runQuery(app, "list_apps"));

        List<String> found = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject entry = apps.getJSONObject(i);
            found.add(entry.getString("package") + " " + entry.getString("label") + " " + entry.getString("version"));
        }
        assertTrue(found.toString(), found.contains("com.example.one One 1.0"));
        assertTrue(found.toString(), found.contains("com.example.two Two 2.5"));
    }

    @Test
    public void deviceHealthReportsBatteryStorageAndAccessibility() throws Exception {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        ServiceController<InputService> input = Robolectric.buildService(InputService.class).create();
        input.get().onServiceConnected();

        JSONObject health = new JSONObject(AgentCommands.INSTANCE.runQuery(app, "device_health"));
        assertEquals(Build.MODEL, health.getString("model"));
        assertEquals(Build.VERSION.SDK_INT, health.getInt("android_sdk"));
        assertEquals(90, health.getInt("battery_percent"));
        assertTrue(health.getBoolean("is_charging"));
        assertTrue(health.getLong("storage_total_mb") >= health.getLong("storage_free_mb"));
        assertTrue(health.getBoolean("accessibility_enabled"));

        input.destroy();
        assertFalse(new JSONObject(AgentCommands.INSTANCE.runQuery(app, "device_health")).getBoolean("accessibility_enabled"));
    }

    @Test
    public void deviceHealthLeavesOutAMissingBatteryLevel() throws Exception {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));

        JSONObject health = new JSONObject(AgentCommands.INSTANCE.runQuery(app, "device_health"));
        assertFalse(health.has("battery_percent"));
        assertFalse(health.getBoolean("is_charging"));
    }

    @Test
    public void unknownCommandAndQueryDoNothing() {
        AgentCommands.INSTANCE.dispatchCommand(app, "format_disk", "");
        idleAll();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", AgentCommands.INSTANCE.runQuery(app, "secrets"));
    }

    @Test
    public void playBuildFollowsTheManifestFlag() throws Exception {
        assertFalse(AgentCommands.INSTANCE.isPlayBuild(app));

        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        assertTrue(info.metaData.containsKey("com.gallalio.play_build"));
        info.metaData.putBoolean("com.gallalio.play_build", true);
        assertTrue(AgentCommands.INSTANCE.isPlayBuild(app));
    }
}
