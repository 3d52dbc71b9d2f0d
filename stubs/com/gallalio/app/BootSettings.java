/*
 * Stand-in for the app's remote-session core, which sends input to remote peers and is not in
 * this repository. It keeps each remote id's events in the order sent, where a run can read them,
 * and logs each call.
 */
package com.gallalio.app;

import android.util.Log;

import app.remote.ZebraInputInjector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BootSettings {

    /** The events sent so far, by remote id. */
    public static final Map<String, List<Object>> sentEvents = new HashMap<>();

    public static void sendEvents(String remoteId, List events, boolean alt) {
        Log.d("BootSettings", "sendEvents to " + remoteId + ": " + events.size() + " events, alt " + alt);
        synchronized (sentEvents) {
            sentEvents.computeIfAbsent(remoteId, id -> new ArrayList<>()).addAll(events);
        }
    }

    public static void refresh() {
        Log.d("BootSettings", "refresh: zebra input ready " + ZebraInputInjector.instance.isReady());
    }
}
