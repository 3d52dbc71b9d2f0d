/*
 * Sends input event lists for one remote peer, identified by remoteId, to BootSettings.sendEvents
 * together with the alt flag, while a hands this instance and its arguments to j_2.a.
 */
package app.remote;

import com.gallalio.app.BootSettings;

import java.util.List;

import v5.j_2;
import v5.k_2;

public final class InputForwarder implements k_2 {

    public final String remoteId;

    public InputForwarder(String remoteId) {
        this.remoteId = remoteId;
    }

    @Override
    public void a(List events, boolean alt) {
        j_2.a(this, events, alt);
    }

    @Override
    public final void b(List events, boolean alt) {
        BootSettings.sendEvents(remoteId, events, alt);
    }
}
