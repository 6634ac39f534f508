/*
 * Keeps a process-wide set of custom events, guarded by locking on the set itself. Registering
 * returns false for null or for an event already held by equals, and unregistering ignores null.
 */
package com.valvonex.sdk.customevent;

import java.util.HashSet;
import java.util.Set;

public class CustomEventRegistry {

    private static final Set<CustomEvent> registeredEvents = new HashSet<>();

    public static boolean registerEvent(CustomEvent event) {
        if (event == null) {
            return false;
        }
        synchronized (registeredEvents) {
            return registeredEvents.add(event);
        }
    }

    public static void unregisterEvent(CustomEvent event) {
        if (event == null) {
            return;
        }
        synchronized (registeredEvents) {
            registeredEvents.remove(event);
        }
    }
}
