/*
 * Decides whether the device is a television by asking the package manager for any of four system
 * features, and holds the D-pad key codes that KeyInterceptLayout intercepts.
 */
package app.remote;

import android.content.Context;
import android.view.KeyEvent;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class TvDetector {

    public static final List<String> tvFeatureNames = CollectionsKt.listOf(new String[]{
            "android.software.leanback",
            "android.software.leanback_only",
            "android.hardware.type.television",
            "amazon.hardware.fire_tv"});

    public static final Set<Integer> tvKeyCodes = SetsKt.setOf(new Integer[]{
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_DPAD_CENTER});

    public static final Set<Integer> getTvKeyCodes() {
        return tvKeyCodes;
    }

    /**
     * Returns true at the first listed feature the package manager reports; an empty list or no
     * matching feature gives false.
     */
    public static final boolean isTelevision(Context context) {
        for (String feature : tvFeatureNames) {
            if (context.getPackageManager().hasSystemFeature(feature)) {
                return true;
            }
        }
        return false;
    }
}
