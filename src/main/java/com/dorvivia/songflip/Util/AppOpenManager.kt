/*
 * Fetches and shows app open ads whenever the process comes to the foreground. onStart calls
 * showAd, which shows a held ad only when it is fresh (under four hours old) and the remote-config
 * interval has passed; otherwise it starts a fetch. Loads finish in AppOpenAdLoadCallback, which
 * writes back loadedAd, adLoadTime and the companion flags. Activity callbacks keep
 * currentActivity pointing at the activity to show on. The loading screen is toggled through
 * EventBus messages.
 */
package com.dorvivia.songflip.Util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.dorvivia.songflip.AppController
import com.dorvivia.songflip.Model.MessageEvent
import com.dorvivia.songflip.Model.MessageEventType
import app.core.AppState
import app.core.RemoteConfigManager
import org.greenrobot.eventbus.EventBus
import logging.Logger
import java.util.Date

/** Loads and shows app open ads when the app comes to the foreground. */
class AppOpenManager(private val appController: AppController) : LifecycleObserver,
    Application.ActivityLifecycleCallbacks {

    /**
     * Set by AppOpenAdLoadCallback; cleared after the ad is dismissed or fails to show.
     */
    private var loadedAd: AppOpenAd? = null
    private var currentActivity: Activity? = null
    /**
     * Epoch milliseconds of the last successful load, or 0 before any load.
     */
    var adLoadTime: Long = 0

    companion object {
        /**
         * Companion state is shared by every instance and is also written by
         * AppOpenAdLoadCallback.
         */
        private var isShowingAd = false
        private var isFetching = false
        /**
         * Stays 0 until an ad has shown; onStart and the load callback both treat 0 as a cold
         * start.
         */
        var lastShownTime: Long = 0

        fun setFetching(fetching: Boolean) {
            isFetching = fetching
        }
    }

    private val loadCallback: AppOpenAdLoadCallback by lazy {
        AppOpenAdLoadCallback(
            this
        )
    }

    /**
     * Activity callbacks track currentActivity, and the process lifecycle observer runs onStart
     * when the app enters the foreground.
     */
    init {
        appController.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }


    private fun createAdRequest() = run {
        AdRequest.Builder().build()
    }
    fun fetchAd() {
        // No load starts while a fresh ad is held. isFetching blocks overlapping loads until the
        // load callback clears it.
        if (isAdAvailable) {
            Logger.tag("APP_OPEN").log("don't fetch. ad already available")
            return
        }

        if (!isFetching) {
            isFetching = true
            val request = createAdRequest()
            // The ad unit id is read from remote config on every fetch.
            val adUnitId = RemoteConfigManager.getValue("admobAppOpenId").asString()
            AppOpenAd.load(appController, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback)
            Logger.tag("APP_OPEN").log("fetching ad")
        } else {
            Logger.tag("APP_OPEN").log("fetching in progress")
        }

    }

    /** Check if ad is already expired */
    private fun isAdFresh(numHours: Long): Boolean {
        // For example, an ad loaded five hours ago gives 18,000,000 ms, which is not below 4 ×
        // 3,600,000 = 14,400,000, so it counts as stale.
        val dateDifference = Date().time - adLoadTime

        val numMilliSecondsPerHour: Long = 3600000

        return dateDifference < numMilliSecondsPerHour * numHours
    }

    val isAdAvailable: Boolean
        get() = loadedAd != null && isAdFresh(4)

    private val isIntervalPassed: Boolean
        get() {
            // While lastShownTime is still 0, the difference is the whole current epoch time, so
            // the interval always counts as passed before the first show.
            val timeDif = Date().time - lastShownTime
            Logger.tag("APP_OPEN").log("date difference: %s", timeDif / 1000)

            val lastShownSeconds = timeDif / 1000
            val value = RemoteConfigManager.getValue("appOpenAdInterval").asLong()
            // Compared in whole seconds against remote config: with an interval of 60, 60 seconds
            // since the last show fails and 61 passes.
            val result = lastShownSeconds > value
            Logger.tag("APP_OPEN").log(if (result) "past interval" else "NOT past interval")
            return result
        }

    /** Shows the ad if one isn't already showing. */
    fun showAd() {

        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd || !isAdAvailable || !isIntervalPassed) {
            Logger.tag("APP_OPEN").log("Can't show ad")
            // Every refusal also triggers a fetch, which does nothing if a fresh ad is already
            // held or a load is running.
            fetchAd()
            return
        }
        Logger.tag("APP_OPEN").log("Will show ad")

        // Set the fullScreenContentCallback and show the ad.


        loadedAd!!.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                // After dismissal, the used ad is dropped and a replacement is requested at once.
                override fun onAdDismissedFullScreenContent() {
                    loadedAd = null
                    isShowingAd = false
                    fetchAd()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // A broken ad is dropped, so the next showAd fetches a new one.
                    loadedAd = null
                }

                override fun onAdShowedFullScreenContent() {
                    // Marks the ad as showing and starts the interval that isIntervalPassed
                    // measures.
                    isShowingAd = true
                    lastShownTime = Date().time
                }
            }
            // currentActivity comes from start and resume callbacks, and is null after that activity
            // is destroyed.
            loadedAd!!.show(currentActivity)
            postLoadingScreenEvent(false)
    }

    internal fun postLoadingScreenEvent(show:Boolean)
    {
        val bundle = Bundle()
        bundle.putBoolean("show", show)
        // Posted on the default EventBus; the bundle's "show" flag tells subscribers to
        // UpdateLoadingScreen whether to show or hide it.
        EventBus.getDefault().post(MessageEvent(MessageEventType.UpdateLoadingScreen, bundle))
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears only when the destroyed activity is the tracked one, so a newer activity is kept.
        if (currentActivity === activity) {
            currentActivity = null
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Logger.tag("APP_OPEN").log("On Start")
        if (AppState.getInstance().shouldShowAppOpenAd()) {
            // Only a cold start (lastShownTime 0) puts up the loading screen; showAd or the load
            // callback hides it later.
            var shouldShowLoadingScreen = lastShownTime == 0L

            if (shouldShowLoadingScreen) {
                Logger.tag("APP_OPEN").log("Show loading screen")
                postLoadingScreenEvent(true)
            }
            showAd()
        }
    }

    fun setLoadedAd(ad: AppOpenAd) {
        loadedAd = ad
    }
}
