package app.remote;

import java.util.List;

/**
 * Takes input event lists with their alt flag; send is the entry point and sendEvents does the
 * sending.
 */
public interface EventSender {

    void send(List events, boolean alt);

    void sendEvents(List events, boolean alt);
}
