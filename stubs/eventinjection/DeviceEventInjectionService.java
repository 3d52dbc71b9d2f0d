/*
 * Stand-in for the injection service on a Zebra device. It lets a caller in when its access
 * profile allows it, refuses injection until then, and keeps each injected event.
 */
package eventinjection;

import android.view.InputEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public final class DeviceEventInjectionService extends EventInjectionService.Stub {

    public final boolean profileAllows;
    public final List<InputEvent> injected = new ArrayList<>();
    public boolean authenticated;

    public DeviceEventInjectionService(boolean profileAllows) {
        this.profileAllows = profileAllows;
    }

    @Override
    public boolean authenticate() {
        authenticated = profileAllows;
        return authenticated;
    }

    @Override
    public boolean injectInputEvent(InputEvent event, int mode) {
        if (!authenticated) {
            return false;
        }
        // A copy, as a real binder call would parcel it: the caller recycles its MotionEvent.
        injected.add(event instanceof MotionEvent ? MotionEvent.obtain((MotionEvent) event) : event);
        return true;
    }
}
