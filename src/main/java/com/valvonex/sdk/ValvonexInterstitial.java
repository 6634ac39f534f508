package com.valvonex.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ad.core.InterstitialAdController;

import ads.AdEventDispatcher;

import ads.util.EventDispatcher;
import util.Logger;

/**
 * An interstitial ad.
 */
public class ValvonexInterstitial {
    private static final String LOG_TAG = "ValvonexInterstitial";

    private InterstitialAdController adController;
    private ValvonexInterstitialListener adListener = null;
    // The app's own listener, kept after cleanup so that later calls can still report failures
    private ValvonexInterstitialListener appListener = null;
    private final Object lock = new Object();   // need to use an object for lock instead of adController because adController will be nullified
    private Map<String, Object> localExtras = new HashMap();
    private String requestId = UUID.randomUUID().toString(), requestToken = null;

    public ValvonexInterstitial(Context context) {
        adController = new InterstitialAdController(context, this, requestId);
    }

    /*
     * releases the listener and the ad controller
     */
    private void cleanup () {

        Logger.warn(LOG_TAG, "Destroying ad");

        // Both fields are cleared under the lock, so loadAd and showAd, which take the same lock,
        // see either a live controller or null and never one that is mid-destroy.
        synchronized(lock) {
            adListener = null;
            if (adController != null) {
                adController.destroy();
                adController = null;
            }
        }
    }

    /**
     * Call to destroy the interstitial and all of its resources.
     */
    public void destroy() {
        // The dismissal is dispatched by requestId before cleanup. After this, loadAd and showAd
        // report INVALID_STATE instead of reaching a controller.
        AdEventDispatcher.dispatchAdDismissedByApp(requestId);
        cleanup();
    }

    /**
     * Loads the ad asynchronously with the specified zoneId.
     *
     * @param zoneId The ID of the zone where the interstitial will be shown.
     */
    public void loadAd(int zoneId) {
        Logger.warn(LOG_TAG, "Loading interstitial with zone ID " + zoneId);

        synchronized(lock) {
            if (adController != null) {
                // localExtras and requestToken are read here, so their setters only affect loads
                // started after they are called.
                adController.loadAd(zoneId, localExtras, requestToken);
            }
            else {
                Logger.error(LOG_TAG, "Cannot load ad because it is already destroyed");
                // After cleanup adListener is null, so this failure goes to the app's listener.
                EventDispatcher.fireInterstitialFailedToLoad(appListener, this, Reason.INVALID_STATE);
            }
        }
    }

    /**
     * Set the listener so you can react to different lifecycle events for the interstitial.
     *
     * @param listener The listener instance that will be called when interstitial events occur.
     * @return Returns itself for builder pattern style.
     */
    public ValvonexInterstitial setAdListener(ValvonexInterstitialListener listener) {
        appListener = listener;

        //
        // following is a chained listener -- it calls cleanup after dismissal or failure
        //
        adListener = new ValvonexInterstitialListener() {

            public void onAdClicked(ValvonexInterstitial adIfc) {
                EventDispatcher.fireInterstitialClicked(listener, adIfc);
            }

            // Dismissal and both failures are terminal. The app's listener hears the event first,
            // and only then is the interstitial torn down.
            public void onAdDismissed(ValvonexInterstitial adIfc) {
                EventDispatcher.fireInterstitialDismissed(listener, adIfc);
                cleanup();
            }

            public void onAdFailedToLoad(ValvonexInterstitial adIfc, Reason reason) {
                EventDispatcher.fireInterstitialFailedToLoad(listener, adIfc, reason);
                cleanup();
            }

            public void onAdFailedToShow(ValvonexInterstitial adIfc, Reason reason) {
                EventDispatcher.fireInterstitialFailedToShow(listener, adIfc, reason);
                cleanup();
            }

            public void onAdLoaded(ValvonexInterstitial adIfc) {
                EventDispatcher.fireInterstitialLoaded(listener, adIfc);
            }

            public void onAdShown(ValvonexInterstitial adIfc) {
                EventDispatcher.fireInterstitialShown(listener, adIfc);
            }
        };

        // If the interstitial is already destroyed, the wrapper is stored but never attached to a
        // controller.
        synchronized(lock) {
            if (adController != null) {
                adController.setListener(adListener);
            }
        }
        return this;
    }

    /**
     * Sets extra data passed along with the ad request.  A null map is ignored.
     *
     * @param localExtras local extras data passed with the ad request.
     * @return Returns itself for builder pattern style.
     */
    public ValvonexInterstitial setLocalExtras(Map<String, Object> localExtras) {
        // The caller's map is kept by reference, so changes made to it before the next loadAd are
        // sent with that request.
        if (localExtras != null)
            this.localExtras = localExtras;
        return this;
    }

    /**
     * @param requestToken A token passed along with the ad request.
     */
    public void setRequestToken(String requestToken) {
        // Null is accepted and passed through unchanged on the next loadAd.
        this.requestToken = requestToken;
    }

    /**
     * Once the interstitial has been loaded and you are ready to show it to the user, call this method.
     */
    public void showAd() {
        synchronized(lock) {
            if (adController != null) {
                adController.showAd();
            }
            else {
                Logger.error(LOG_TAG, "Cannot show ad because it has already been destroyed");
                EventDispatcher.fireInterstitialFailedToShow(appListener, this, Reason.INVALID_STATE);
            }
        }
    }
}
