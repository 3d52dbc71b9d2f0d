/*
 * Injects remote key presses and touch gestures into the device through the Zebra event injection
 * service, and binds that service only on devices whose manufacturer or brand matches Zebra or
 * Symbol. bindInjectionService must run first. The static ServiceConnection then stores the
 * service and its authentication result in static fields, which every inject call checks through
 * isReady. Touch input becomes a down, move, up sequence whose open-drag state lives in
 * pointerDown and lastDownTime. Service connect and disconnect both call BootSettings.refresh
 * after updating that state.
 */
package app.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.InputDevice;

import com.gallalio.app.BootSettings;

import eventinjection.EventInjectionService;

import java.util.Iterator;
import java.util.Locale;

import keyinput.KeyEventConverter;
import keyinput.RemoteKeyEvent;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class ZebraInputInjector {

    public static final ZebraInputInjector instance;
    public static final ServiceConnection connection;
    public static EventInjectionService eventInjector;
    /**
     * Set from the result of the service's authenticate call; cleared when the service disconnects
     * or an injection throws.
     */
    public static boolean authenticated;
    /**
     * Guards against binding twice. It is set before the bind attempt and cleared again when
     * binding fails.
     */
    public static boolean bindRequested;
    /**
     * Down time of the open drag, reused by every later move and up so the whole gesture shares
     * one down time.
     */
    public static long lastDownTime;
    public static boolean pointerDown;

    public static final boolean isAuthenticated() {
        return authenticated;
    }

    public static final void setAuthenticated(boolean authenticated) {
        ZebraInputInjector.authenticated = authenticated;
    }

    public static final void setPointerDown(boolean pointerDown) {
        ZebraInputInjector.pointerDown = pointerDown;
    }

    public static final void setEventInjector(EventInjectionService eventInjector) {
        ZebraInputInjector.eventInjector = eventInjector;
    }

    /** Binds the Zebra event injection service once. */
    public final void bindInjectionService(Context context) {
        if (bindRequested || !isZebraDevice())
            return;
        bindRequested = true;
        Intent intent = new Intent("com.zebra.eventinjectionservice.IEventInjectionService")
                .setPackage("com.zebra.eventinjectionservice");
        boolean bound;
        try {
            // The application context is used so the binding is not tied to the lifetime of the
            // caller's context.
            bound = context.getApplicationContext().bindService(
                    intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e("zebra input", "bindService failed: " + e.getMessage());
            bound = false;
        }
        if (!bound) {
            // Reset so that a later call can try to bind again
            bindRequested = false;
            Log.d("zebra input", "event injection service not present");
        }
    }

    /** Injects a serialized remote key event. Returns false when it could
     *  not be injected. */
    public final boolean injectKeyData(byte[] data) {
        if (!isReady()) return false;
        RemoteKeyEvent remoteEvent;
        try {
            remoteEvent = RemoteKeyEvent.parseFrom(data);
        } catch (Exception e) {
            Log.e("zebra input", "key event parse failed: " + e.getMessage());
            return false;
        }
        if (remoteEvent.shouldSkip()) return false;
        android.view.KeyEvent event = KeyEventConverter.INSTANCE.toKeyEvent(remoteEvent);
        // Events that convert to KEYCODE_UNKNOWN are rejected before anything is injected.
        if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_UNKNOWN) return false;
        // A fresh event is built with the current uptime as both down and event time instead of
        // the converted event's times, using the virtual keyboard device id, scan code 0 and no
        // flags.
        long now = android.os.SystemClock.uptimeMillis();
        boolean sent = injectEvent(new android.view.KeyEvent(now, now,
                event.getAction(), event.getKeyCode(), 0,
                event.getMetaState(), android.view.KeyCharacterMap.VIRTUAL_KEYBOARD,
                0, 0, InputDevice.SOURCE_KEYBOARD));
        // If the key down fails, no key up follows.
        if (!sent) return false;
        if (!remoteEvent.isPress()) return true;
        // A press is followed by the matching key up
        return injectEvent(new android.view.KeyEvent(now, now,
                android.view.KeyEvent.ACTION_UP, event.getKeyCode(), 0,
                event.getMetaState(), android.view.KeyCharacterMap.VIRTUAL_KEYBOARD,
                0, 0, InputDevice.SOURCE_KEYBOARD));
    }

    /** Injects a touch as a synthetic MotionEvent. Returns true when the event
     *  was injected or swallowed, false when injection is unavailable or failed. */
    public final boolean injectTouch(int mask, int relx, int rely) {
        // Example: masks 9, 8, 8, 10 give down, move, move, up. A lone 0, 8 or 10 with no open
        // drag is swallowed and returns true, and any other mask returns false.
        if (!isReady()) return false;
        long now = android.os.SystemClock.uptimeMillis();
        int action;
        switch (mask) {
            case 9: // starts the drag
                lastDownTime = now;
                pointerDown = true;
                action = android.view.MotionEvent.ACTION_DOWN;
                break;
            case 0:
            case 8: // keeps dragging, swallowed while no drag is open
                if (!pointerDown) return true;
                action = android.view.MotionEvent.ACTION_MOVE;
                break;
            case 10: // lifts the open drag, swallowed without one
                if (!pointerDown) return true;
                pointerDown = false;
                action = android.view.MotionEvent.ACTION_UP;
                break;
            default:
                return false;
        }
        // Coordinates pass through unchanged, with meta state 0.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(
                lastDownTime, now, action, relx, rely, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        try {
            return injectEvent(event);
        } finally {
            event.recycle();
        }
    }

    public final boolean injectEvent(android.view.InputEvent event) {
        EventInjectionService service = eventInjector;
        // Returns false without a connected service, and true only when the service reports the
        // event as injected.
        if (service == null) return false;
        boolean injected;
        try {
            injected = service.injectInputEvent(event, 2);
        } catch (Exception e) {
            // A failed call drops the authentication, so isReady() reports false afterwards
            Log.e("zebra input", "injectInputEvent failed: " + e.getMessage());
            authenticated = false;
            return false;
        }
        return injected;
    }

    public final boolean isReady() {
        if (!authenticated || eventInjector == null) {
            return false;
        }
        return true;
    }

    public final boolean isZebraDevice() {
        String[] names = new String[]{Build.MANUFACTURER, Build.BRAND};
        // Manufacturer and brand reach the loop through SequencesKt's sequenceOf, filterNotNull and
        // map, with LowercaseTransform applied to each, and each name is tested against "zebra" and
        // "symbol" with StringsKt.contains.
        for (Iterator<String> iterator = SequencesKt.map(SequencesKt.filterNotNull(SequencesKt.sequenceOf(names)), LowercaseTransform.instance).iterator(); iterator.hasNext();) {
            String name = iterator.next();
            if (StringsKt.contains(name, "zebra", false) || StringsKt.contains(name, "symbol", false)) {
                return true;
            }
        }
        return false;
    }

    public static final class LowercaseTransform extends Lambda<String> implements Function1<String, String> {
        public static final LowercaseTransform instance = new LowercaseTransform();

        public LowercaseTransform() {
            super(1);
        }

        @Override
        public final String invoke(String it) {
            return it.toLowerCase(Locale.ROOT);
        }
    }

    static {
        instance = new ZebraInputInjector();
        connection = new ServiceConnection() {

            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The service is stored before authenticating, so eventInjector is set even when
                // authentication fails, and isReady still reports false until authenticated is
                // true.
                EventInjectionService service = EventInjectionService.Stub.fromBinder(binder);
                eventInjector = service;
                boolean accepted = false;
                try {
                    accepted = service.authenticate();
                } catch (Exception e) {
                    Log.e("zebra input", "authenticate failed: " + e.getMessage());
                }
                // An exception from authenticate leaves accepted false.
                authenticated = accepted;
                if (!isAuthenticated()) {
                    Log.w("zebra input", "authenticate rejected, check the Access Manager profile");
                }
                BootSettings.refresh();
            }

            public void onServiceDisconnected(ComponentName name) {
                // Clearing pointerDown drops any drag open at disconnect, so the next gesture must
                // start with mask 9.
                eventInjector = null;
                authenticated = false;
                pointerDown = false;
                BootSettings.refresh();
            }
        };
    }
}
