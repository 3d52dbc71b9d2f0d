/*
 * Replacement for Zebra's event injection service interface, which can't be had here: the two
 * calls the app makes, and the Stub that turns a bound binder into the interface.
 */
package eventinjection;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.InputEvent;

public interface EventInjectionService extends IInterface {

    boolean authenticate() throws RemoteException;

    boolean injectInputEvent(InputEvent event, int mode) throws RemoteException;

    abstract class Stub extends Binder implements EventInjectionService {

        static final String DESCRIPTOR = "eventinjection.EventInjectionService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The binder's local interface, or null when it has none. */
        public static EventInjectionService fromBinder(IBinder binder) {
            return binder == null ? null : (EventInjectionService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
