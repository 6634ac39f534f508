/*
 * A RelativeLayout ad view that loads a banner through a BannerAdController keyed by a random
 * requestId, then refreshes it on a timer. Each refresh tears down the controller, event listener
 * and activity callbacks, runs init() again for a new requestId, and reloads the last zone ID. A
 * successful load, or a retryable failure, schedules the next refresh. Pausing cancels the timer,
 * whether done directly, by an ad event or by the host activity pausing; resume reschedules it,
 * and destroy stops everything for good. The java.util.Timer fires on its own thread and posts the
 * refresh to the main looper.
 */
package com.valvonex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import ad.core.BannerAdController;

import ads.AdEventListener;
import ads.AdEventDispatcher;

import ads.util.EventDispatcher;

import util.Logger;

/**
 * Valvonex Banner
 */
public class ValvonexBanner extends RelativeLayout
{
    private static final String LOG_TAG = "ValvonexBanner";

    private BannerAdController adController;
    private ValvonexBannerListener adListener;
    private String requestId = null;
    private int zoneId = 0;
    /**
     * Milliseconds between refreshes. Zero or negative disables refreshing, and positive values
     * below 15000 are raised to 15000.
     */
    private long refreshInterval = 30000;
    private Timer refreshTimer = null;
    /**
     * Guards refreshTimer, which is created while scheduling and cancelled from pause, lifecycle
     * callbacks and the timer's own posted task.
     */
    private final Object refreshTimerLock = new Object();
    /**
     * Guards adController, which refresh and destroy both null out and loadAd reads.
     */
    private final Object adControllerLock = new Object();
    /**
     * Set by the first loadAd that passes its checks; an activity resume restarts refresh only
     * once this is true.
     */
    private final AtomicBoolean hasLoaded = new AtomicBoolean(false);
    private final AtomicBoolean isDestroyed = new AtomicBoolean(false);
    /**
     * Passed to the controller on every load. setLocalExtras replaces this map but never with
     * null.
     */
    private Map<String, Object> localExtras = new HashMap<>();
    private final AtomicBoolean isPaused = new AtomicBoolean(false);
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = null;
    private Rect lastVisbleRect = new Rect();
    private String requestToken = null;

    /**
     * Lets the ad itself close the banner, or pause and resume its refresh, through events sent to
     * this banner's requestId.
     */
    private AdEventListener mraidEventListener = new AdEventListener() {
        @Override
        public void onAdDismissedByAd() {
            destroy();
        }

        @Override
        public void onShouldPauseBannerRefresh() {
            pause();
        }

        @Override
        public void onShouldResumeBannerRefresh() {
            resume();
        }
    };

    public ValvonexBanner(Context context)
    {
        super(context);
        init();
    }

    public ValvonexBanner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Cancels and drops any pending timer; with no timer it does nothing.
     */
    private void destroyRefreshTimer()
    {
        synchronized (refreshTimerLock) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
    }

    /**
     * Reports the on-screen rectangle for the current requestId. It is an empty rect when this
     * view or an ancestor is hidden, otherwise the global visible rect. The result is also kept in
     * lastVisbleRect.
     */
    private void detectVisibility() {
        Rect visibleRect = new Rect();

        if (isShown() && getVisibility() == VISIBLE) {
            getGlobalVisibleRect(visibleRect);
        }

        this.lastVisbleRect = visibleRect;

        Logger.warn(LOG_TAG, "Exposure change detected: " + visibleRect);

        AdEventDispatcher.dispatchAdViewVisibilityUpdated(requestId, visibleRect);
    }

    /**
     * Runs at construction and again on every refresh, so each call makes a new requestId and a
     * new controller. Lifecycle callbacks are registered only when the context is an Activity.
     * Each callback compares the event's activity with this banner's context, so other activities
     * are ignored.
     */
    private void init()
    {
        requestId = UUID.randomUUID().toString();

        adController = new BannerAdController(this, requestId);
        setVerticalScrollBarEnabled(false);

        if (getContext() instanceof Activity) {
            activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Unused
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Unused
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Unused
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    // Unused
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity == getContext()) {
                        Logger.warn(LOG_TAG, "Activity destroyed.  Destroying banner.");
                        destroy();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity == getContext()) {
                        Logger.warn(LOG_TAG, "Activity paused.  Pausing banner refresh.");
                        destroyRefreshTimer();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Refresh resumes only for a banner that the app has loaded.
                    if (activity == getContext() && hasLoaded.get()) {
                        Logger.warn(LOG_TAG, "Activity resumed.  Resuming banner refresh.");

                        scheduleNextRefresh();
                    }
                }
            };

            ((Activity)getContext()).getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }

        AdEventDispatcher.addListener(requestId, mraidEventListener);
    }

    /**
     * Always cancels the current timer first, so at most one refresh is pending. Example: an
     * interval of 5000 gives a delay of 15000, 30000 stays 30000, and 0 schedules nothing.
     */
    private void scheduleNextRefresh()
    {
        destroyRefreshTimer();

        if (refreshInterval <= 0) {
            return;
        }

        // A destroyed banner is never refreshed again.
        if (this.isPaused.get() || this.isDestroyed.get()) {
            return;
        }

        long delay = Math.max(refreshInterval, 15000); // The minimum refresh interval is 15 seconds

        Logger.warn(LOG_TAG, "Scheduling next banner refresh, in " + delay + " millis");

        synchronized (refreshTimerLock) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Handler mainLooperhandler = new Handler(getContext().getMainLooper());
                    mainLooperhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            destroyRefreshTimer();

                            // State is checked again on the main thread because pause or destroy
                            // may have run while the timer waited.
                            if (isPaused.get()) {
                                return;
                            }

                            // When the banner is detached or not visible, this refresh is skipped
                            // but a new one is scheduled, so the banner keeps polling until it can
                            // be seen.
                            if (getParent() == null) {
                                Logger.debug(LOG_TAG, "Banner has not been added to a parent view.  Will skip current refresh and attempt again at next interval.");
                                scheduleNextRefresh();
                                return;
                            }

                            if (getVisibility() != VISIBLE || !isShown()) {
                                Logger.debug(LOG_TAG, "Banner is not visible on screen.  Will skip current refresh and attempt again at next interval.");
                                scheduleNextRefresh();
                                return;
                            }

                            if (isDestroyed.get()) {
                                Logger.warn(LOG_TAG, "Will not refresh ad because it has already been destroyed.");
                                return;
                            }

                            // Teardown mirrors destroy, but without setting isDestroyed or leaving
                            // the parent, so the view stays in place for the new ad.
                            removeAllViews();

                            AdEventDispatcher.removeListener(requestId, mraidEventListener);

                            if (getContext() instanceof Activity) {
                                ((Activity)getContext()).getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
                            }

                            activityLifecycleCallbacks = null;

                            synchronized (adControllerLock) {
                                if (adController != null) {
                                    adController.destroy();
                                    adController = null;
                                }
                            }

                            // init() replaces requestId, so getRequestId returns a different value
                            // after each refresh.
                            init();
                            loadAd(zoneId);
                        }
                    });
                }
            }, delay);
        }
    }

    /**
     * Marks the banner destroyed at once, so pending refreshes and later loads stop. It tells
     * listeners on the current requestId, then unhooks events and activity callbacks. View removal
     * and controller disposal are posted to the main looper, so they run on the UI thread whatever
     * thread calls destroy.
     */
    public void destroy()
    {
        isDestroyed.set(true);

        Logger.warn(LOG_TAG, "Destroying banner");

        AdEventDispatcher.dispatchAdDismissedByApp(requestId);
        AdEventDispatcher.removeListener(requestId, mraidEventListener);
        mraidEventListener = null;

        destroyRefreshTimer();

        if (getContext() instanceof Activity) {
            ((Activity)getContext()).getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }

        activityLifecycleCallbacks = null;

        Handler mainLooperhandler = new Handler(getContext().getMainLooper());

        mainLooperhandler.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();

                adListener = null;

                synchronized (adControllerLock) {
                    if (adController != null) {
                        adController.destroy();
                        adController = null;
                    }
                }

                if (getParent() != null && getParent() instanceof ViewGroup) {
                    ((ViewGroup)getParent()).removeView(ValvonexBanner.this);
                }
            }
        });
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Fails with INVALID_PARAM when the context is not an Activity, and with INVALID_STATE after
     * destroy. Otherwise it remembers zoneId for later refreshes and starts the controller load.
     * The internal listener forwards every event to the app's adListener.
     */
    public void loadAd(int zoneId)
    {
        Logger.warn(LOG_TAG, "Loading banner with zone ID " + zoneId + " and refresh interval " + refreshInterval);

        if (!(getContext() instanceof Activity)) {
            Logger.error(LOG_TAG, "Cannot load because context is not of type Activity");
            EventDispatcher.fireBannerFailed(adListener, this, Reason.INVALID_PARAM);
            return;
        }

        if (isDestroyed.get()) {
            Logger.error(LOG_TAG, "Cannot load because it has already been destroyed");
            EventDispatcher.fireBannerFailed(adListener, this, Reason.INVALID_STATE);
            return;
        }

        this.zoneId = zoneId;
        hasLoaded.set(true);

        synchronized (adControllerLock) {
            ValvonexBannerListener listener = new ValvonexBannerListener() {
                @Override
                public void onAdLoaded(ValvonexBanner banner) {
                    EventDispatcher.fireBannerLoaded(adListener, banner);
                    // Each successful load arms the next refresh, which is what keeps the cycle
                    // going.
                    scheduleNextRefresh();
                }

                @Override
                public void onAdVideoCompleted(ValvonexBanner banner) {
                    EventDispatcher.fireBannerVideoCompleted(adListener, banner);
                }

                @Override
                public void onAdVideoStarted(ValvonexBanner banner) {
                    EventDispatcher.fireBannerVideoStarted(adListener, banner);
                }

                @Override
                public void onAdClicked(ValvonexBanner banner) {
                    EventDispatcher.fireBannerClicked(adListener, banner);
                }

                @Override
                public void onAdFailed(ValvonexBanner banner, Reason reason) {
                    EventDispatcher.fireBannerFailed(adListener, banner, reason);

                    // Only these transient failures retry at the next interval. Any other reason
                    // stops refreshing until loadAd, resume or an activity resume schedules again.
                    if (reason == Reason.NO_FILL || reason == Reason.UNABLE_TO_CONNECT_TO_SERVER
                            || reason == Reason.TIMED_OUT || reason == Reason.THROTTLED) {
                        scheduleNextRefresh();
                    }
                }

                @Override
                public void onAdExpanded(ValvonexBanner banner) {
                    EventDispatcher.fireBannerExpanded(adListener, banner);
                }

                @Override
                public void onAdCollapsed(ValvonexBanner banner) {
                    EventDispatcher.fireBannerCollapsed(adListener, banner);
                }
            };

            // A null controller fails the load with INTERNAL_SDK instead of throwing.
            if (adController != null) {
                adController.loadAd(zoneId, listener, localExtras, requestToken);
            } else {
                Logger.error(LOG_TAG, "Cannot load ad because ad controller is null");
                EventDispatcher.fireBannerFailed(adListener, this, Reason.INTERNAL_SDK);
            }
        }
    }

    /**
     * Sets the flag that blocks scheduling and cancels the pending timer; resume clears the flag
     * and schedules a new refresh.
     */
    public void pause()
    {
        this.isPaused.set(true);

        destroyRefreshTimer();
    }

    public void resume()
    {
        this.isPaused.set(false);

        scheduleNextRefresh();
    }

    public ValvonexBanner setAdListener(ValvonexBannerListener adListener)
    {
        this.adListener = adListener;
        return this;
    }

    /**
     * The map is kept by reference, so later changes to it reach the next load. A null argument is
     * ignored and the previous map stays.
     */
    public ValvonexBanner setLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {
            this.localExtras = localExtras;
        }

        return this;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    /**
     * Takes effect at the next scheduling; an already pending timer keeps its old delay.
     */
    public void updateRefreshIntervalFromServer(long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }
}
