package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import eventinjection.DeviceEventInjectionService;
import eventinjection.EventInjectionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.nio.ByteBuffer;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZebraInputInjectorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ZebraInputInjector injector = ZebraInputInjector.instance;
    private final ComponentName serviceName = new ComponentName("com.zebra.eventinjectionservice", "EventInjectionService");

    @Before
    public void resetInjector() {
        ZebraInputInjector.bindRequested = false;
        ZebraInputInjector.setEventInjector(null);
        ZebraInputInjector.setAuthenticated(false);
        ZebraInputInjector.setPointerDown(false);
        ShadowBuild.setManufacturer("Zebra Technologies");
    }

    /** Hands the service to Android's binding of Zebra's intent, as the device would, and binds it. */
    private void bind(IBinder service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.zebra.eventinjectionservice.IEventInjectionService")
                        .setPackage("com.zebra.eventinjectionservice"),
                serviceName, service);
        injector.bindInjectionService(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DeviceEventInjectionService bindAllowed() {
        DeviceEventInjectionService service = new DeviceEventInjectionService(true);
        bind(service);
        return service;
    }

    private static byte[] keyData(int flags, int keyCode, int modifiers) {
        return ByteBuffer.allocate(9).put((byte) flags).putInt(keyCode).putInt(modifiers).array();
    }

    @Test
    public void bindsOnceAndAuthenticatesOnAZebraDevice() {
        bindAllowed();
        injector.bindInjectionService(app);

        assertTrue(injector.isReady());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void aRefusingProfileLeavesItNotReady() {
        bind(new DeviceEventInjectionService(false));

        assertFalse(injector.isReady());
        assertFalse(injector.injectTouch(9, 1, 1));
    }

    @Test
    public void anotherMakerBindsNothing() {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        bind(new DeviceEventInjectionService(true));

        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(injector.injectKeyData(keyData(2, KeyEvent.KEYCODE_A, 0)));
    }

    @Test
    public void keyPressBecomesDownThenUp() {
        DeviceEventInjectionService service = bindAllowed();

        assertTrue(injector.injectKeyData(keyData(2, KeyEvent.KEYCODE_A, KeyEvent.META_SHIFT_ON)));

        assertEquals(2, service.injected.size());
        int[] actions = {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP};
        for (int i = 0; i < 2; i++) {
            KeyEvent event = (KeyEvent) service.injected.get(i);
            assertEquals(actions[i], event.getAction());
            assertEquals(KeyEvent.KEYCODE_A, event.getKeyCode());
            assertTrue(event.isShiftPressed());
        }
    }

    @Test
    public void keyDownAloneGivesOneEvent() {
        DeviceEventInjectionService service = bindAllowed();

        assertTrue(injector.injectKeyData(keyData(1, KeyEvent.KEYCODE_ENTER, 0)));

        assertEquals(1, service.injected.size());
        assertEquals(KeyEvent.ACTION_DOWN, ((KeyEvent) service.injected.get(0)).getAction());
    }

    @Test
    public void lonelyModifierUnknownCodeAndBadDataInjectNothing() {
        DeviceEventInjectionService service = bindAllowed();

        assertFalse(injector.injectKeyData(keyData(2, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.META_SHIFT_ON)));
        assertFalse(injector.injectKeyData(keyData(2, KeyEvent.getMaxKeyCode() + 1, 0)));
        assertFalse(injector.injectKeyData(new byte[8]));
        assertTrue(service.injected.isEmpty());
    }

    @Test
    public void touchMasksBecomeOneGesture() {
        DeviceEventInjectionService service = bindAllowed();

        int[] masks = {9, 8, 8, 10};
        for (int i = 0; i < masks.length; i++) {
            assertTrue(injector.injectTouch(masks[i], 10 * i, 20 * i));
        }

        List<InputEvent> events = service.injected;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < masks.length; i++) {
            MotionEvent event = (MotionEvent) events.get(i);
            assertEquals(actions[i], event.getAction());
            assertEquals(10f * i, event.getX(), 0f);
            assertEquals(20f * i, event.getY(), 0f);
            assertEquals(((MotionEvent) events.get(0)).getDownTime(), event.getDownTime());
        }
    }

    @Test
    public void touchWithoutOpenDragIsSwallowedAndOtherMasksRefused() {
        DeviceEventInjectionService service = bindAllowed();

        assertTrue(injector.injectTouch(8, 1, 1));
        assertTrue(injector.injectTouch(10, 1, 1));
        assertFalse(injector.injectTouch(3, 1, 1));
        assertTrue(service.injected.isEmpty());
    }

    @Test
    public void aThrowingServiceOrADisconnectEndsReadiness() {
        bind(new EventInjectionService.Stub() {
            @Override
            public boolean authenticate() {
                return true;
            }

            @Override
            public boolean injectInputEvent(InputEvent event, int mode) throws RemoteException {
                throw new RemoteException("gone");
            }
        });
        assertTrue(injector.isReady());
        assertFalse(injector.injectTouch(9, 1, 1));
        assertFalse(injector.isReady());

        resetInjector();
        bindAllowed();
        assertTrue(injector.isReady());
        ZebraInputInjector.connection.onServiceDisconnected(serviceName);
        assertFalse(injector.isReady());
        assertFalse(injector.injectTouch(9, 1, 1));
    }
}
