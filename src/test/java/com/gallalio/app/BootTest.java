package com.gallalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    private void boot(String action, boolean linkedFlag, String linkKey, boolean startOnBoot) {
        app.getSharedPreferences("KEY_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putBoolean("KEY_DASHBOARD_LINKED", linkedFlag)
                .putString("KEY_DASHBOARD_LINK_KEY", linkKey)
                .putBoolean("KEY_START_ON_BOOT", startOnBoot)
                .commit();
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertMainActivityStarted() {
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void linkedFlagRunsDashboardServiceInForeground() {
        boot(Intent.ACTION_BOOT_COMPLETED, true, null, false);

        Intent started = shadowApp.getNextStartedService();
        assertEquals(DashboardService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("EXT_INIT_FROM_BOOT", false));
        assertNull(shadowApp.getNextStartedActivity());

        DashboardService service = Robolectric.buildService(DashboardService.class, started).create().get();
        assertEquals(android.app.Service.START_STICKY, service.onStartCommand(started, 0, 1));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void startOnBootAloneOpensMainActivity() {
        boot(Intent.ACTION_MY_PACKAGE_REPLACED, false, null, true);

        assertMainActivityStarted();
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void storedLinkKeyAndStartOnBootDoBothOnOneBroadcast() {
        boot("com.gallalio.app.DEBUG_BOOT_COMPLETED", false, "link-key", true);

        assertEquals(DashboardService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertMainActivityStarted();
    }

    @Test
    public void nothingStartsWithoutSettingsOrForAnotherAction() {
        boot(Intent.ACTION_BOOT_COMPLETED, false, null, false);
        boot(Intent.ACTION_SCREEN_ON, true, "link-key", true);

        assertNull(shadowApp.getNextStartedService());
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void mainActivityShowsTheAppName() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView content = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Gallalio", content.getText().toString());
    }
}
