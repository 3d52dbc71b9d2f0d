/*
 * Sends input event lists for one remote peer, identified by remoteId, to BootSettings.sendEvents
 * together with the alt flag, while send hands this instance and its arguments to
 * EventSenderDefaults.send.
 */
package app.remote;

import com.gallalio.app.BootSettings;

import java.util.List;

public final class InputForwarder implements EventSender {

    public final String remoteId;

    public InputForwarder(String remoteId) {
        this.remoteId = remoteId;
    }

    @Override
    public void send(List events, boolean alt) {
        EventSenderDefaults.send(this, events, alt);
    }

    @Override
    public final void sendEvents(List events, boolean alt) {
        BootSettings.sendEvents(remoteId, events, alt);
    }
}
