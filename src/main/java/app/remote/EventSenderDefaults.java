package app.remote;

import java.util.List;

/**
 * Hands a call of EventSender.send on to that instance's sendEvents.
 */
public final class EventSenderDefaults {

    public static void send(EventSender target, List events, boolean alt) {
        target.sendEvents(events, alt);
    }
}
