/*
 * Routes ad events to listeners registered under a string id, kept in one static map shared across
 * all instances. Registration and removal lock that map. Each dispatch method copies the id's
 * listeners and then calls the matching callback on each one outside the lock, so a listener may
 * add or remove listeners while it is being notified.
 */
package ads;

import android.app.Activity;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdEventDispatcher {

    /**
     * Maps each id to its listeners in insertion order; an id with no registrations has no entry,
     * and a list emptied by removals stays in the map.
     */
    private static Map<String, List<AdEventListener>> listeners = new HashMap<>();


    public static void addListener(String id, AdEventListener listener) {

        synchronized (listeners) {

            // The list for an id is created on first registration; adding the same listener twice
            // registers it twice, so it is notified twice per event.
            if (listeners.get(id) == null) {
                listeners.put(id, new ArrayList<>());
            }
            listeners.get(id).add(listener);
        }
    }


    private static List<AdEventListener> getListeners(String id) {

        // Returns a copy rather than the live list, so dispatch loops iterate a stable snapshot;
        // an unknown id yields an empty list and the dispatch does nothing.
        List<AdEventListener> listenersCopy = new ArrayList<>();

        synchronized (listeners) {
            if (listeners.get(id) != null) {
                listenersCopy.addAll(listeners.get(id));
            }
        }

        return listenersCopy;
    }


    public static void dispatchAdViewVisibilityUpdated(String id, Rect exposedRect) {
        for (AdEventListener listener : getListeners(id)) {
            listener.onAdViewVisibilityUpdated(exposedRect);
        }
    }

    public static void dispatchShouldPauseBannerRefresh(String id) {
        for (AdEventListener listener : getListeners(id)) {
            listener.onShouldPauseBannerRefresh();
        }
    }

    public static void dispatchShouldResumeBannerRefresh(String id) {
        for (AdEventListener listener : getListeners(id)) {
            listener.onShouldResumeBannerRefresh();
        }
    }

    public static void dispatchAdDismissedByApp(String id) {
        for (AdEventListener listener : getListeners(id)) {
            listener.onAdDismissedByApp();
        }
    }

    public static void dispatchAdDismissedByAd(String id) {
        for (AdEventListener listener : getListeners(id)) {
            listener.onAdDismissedByAd();
        }
    }

    public static void dispatchHelperActivityFinished(String id) {
        for (AdEventListener listener : getListeners(id)) {
            listener.onHelperActivityFinished();
        }
    }

    public static void dispatchExpandedAdCollapsedByAd(String id) {
        for (AdEventListener listener : getListeners(id)) {
            listener.onExpandedAdCollapsedByAd();
        }
    }

    public static void dispatchOrientationRulesChanged(String id, boolean orientationLockEnabled, String orientationString) {
        for (AdEventListener listener : getListeners(id)) {
            listener.onOrientationRulesChanged(orientationLockEnabled, orientationString);
        }
    }


    public static void dispatchActivityStackPush(String id, Activity activity) {
        for (AdEventListener listener : getListeners(id)) {
            listener.onActivityStackPush(activity);
        }
    }

    public static void dispatchActivityStackPop(String id, Activity activity) {
        for (AdEventListener listener : getListeners(id)) {
            listener.onActivityStackPop(activity);
        }
    }

    public static void removeListener(String id, AdEventListener listener) {

        synchronized (listeners) {
            // Removing from an id that was never registered does nothing; List.remove drops only
            // the first matching entry.
            if (listeners.get(id) == null) {
                return;
            }

            listeners.get(id).remove(listener);
        }
    }
}
