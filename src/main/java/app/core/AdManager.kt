/*
 * Wraps the Google Mobile Ads SDK as a process-wide singleton. It initializes the SDK once, builds
 * adaptive banner views whose listener retries failed loads, and keeps at most one loaded
 * interstitial in interstitialAd. The interstitial flow goes from loadInterstitial to
 * showInterstitial. The full-screen callbacks empty the slot, and on dismissal they start the next
 * load before running the caller's callback. Remote config supplies the ad unit ids, retry limits,
 * mediation extras, the latency-logging switch and whether the stored location goes into banner
 * requests. The loading flags and retry counters are shared fields that the SDK callbacks update.
 */
package app.core

import adcolony.AdColonyExtras
import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import com.applovin.mediation.AppLovinExtras
import com.applovin.mediation.ApplovinAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.dorvivia.songflip.Model.MessageEvent
import com.dorvivia.songflip.Model.MessageEventType
import com.jirbo.adcolony.AdColonyAdapter
import com.vungle.mediation.VungleExtrasBuilder
import com.vungle.mediation.VungleInterstitialAdapter
import org.greenrobot.eventbus.EventBus
import logging.Logger

/**
 * AdManager - Centralized Ad SDK management
 * 
 * Provides a unified interface for:
 * - AdMob (Google Mobile Ads)
 * 
 * Features:
 * - SDK initialization
 * - Adaptive banner ad creation
 * - Interstitial ad loading and display
 * - Retry logic with configurable limits
 * - Ad latency tracking and analytics
 * - Location-aware ad requests
 */
object AdManager {

    // Initialization state
    var initialized = false
    
    // Loading state flags
    private var loading = false
    /**
     * Set just before InterstitialAd.load and cleared by every load and show callback; while it is
     * true loadInterstitial does nothing, so requests never overlap.
     */
    var interstitialLoading = false
    var adShowing = false
    
    // Internal state
    private var interstitialAd: InterstitialAd? = null
    /**
     * Time of the last banner event seen by trackAdLatency; 0 means none yet, which selects the
     * first-latency branch there.
     */
    var lastTrackTime: Long = 0
    /**
     * Read only as the start point of the first banner latency; while it is 0, the first event
     * logs nothing.
     */
    var lastLatencyMark: Long = 0
    /**
     * Consecutive banner load failures, shared by every banner view created here; cleared on
     * success or once the retry limit is passed, so each failure streak gets its own limit.
     */
    var bannerRetryCount = 0
    /**
     * Consecutive interstitial load failures, checked against intFailRetryLimit and cleared the
     * same way as the banner count.
     */
    var interstitialRetryCount = 0

    /**
     * Calculate adaptive banner size based on device screen width
     */
    private fun buildAdaptiveBannerSize(activity: Activity): AdSize {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        val widthPixels = metrics.widthPixels.toFloat()
        val density = metrics.density
        // Converts the screen width from pixels to dp, e.g. 1080 px at density 2.625 gives 411 dp
        // after toInt truncates the fraction.
        val adWidth = (widthPixels / density).toInt()

        // The SDK chooses the banner height for this width and for the orientation at call time.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    /**
     * Track time between ad events for analytics
     */
    private fun trackAdLatency(adEvent: String) {
        // When remote config sets disableAdLatencyTracking, the whole measurement is skipped and
        // lastTrackTime stays untouched.
        if (!RemoteConfigManager.getValue("disableAdLatencyTracking").asBoolean()) {
            try {
                val nowTime = System.currentTimeMillis()

                // Example: lastTrackTime 0, lastLatencyMark 1000 and now 1500 logs a first latency
                // of 500 ms; an event at 1800 then logs 300 ms between events. With both marks at
                // 0 nothing is logged, but the time is still recorded.
                if (lastTrackTime > 0) {
                    AnalyticsLogger.getInstance().logBannerLatency(
                        adEvent,
                        nowTime - lastTrackTime
                    )
                } else if (lastLatencyMark > 0) {
                    AnalyticsLogger.getInstance().logFirstBannerLatency(
                        adEvent,
                        nowTime - lastLatencyMark
                    )
                }

                lastTrackTime = nowTime
            } catch (ex: Exception) {
                // Failures from analytics or remote config are reported and swallowed, so a banner
                // callback never throws from here.
                ex.printStackTrace()
                CrashReporter.logException(ex)
            }
        }
    }

    /**
     * Reset the interstitial play count and record when an interstitial was last shown
     */
    private fun resetInterstitialCounters() {
        // Runs both when the interstitial appears and when it is dismissed, so
        // interstitialLastShown ends at the dismissal time.
        AppState.getInstance().interstitialPlayCount = 0
        AppState.getInstance().interstitialLastShown = System.currentTimeMillis()
    }

    /**
     * Build ad request with optional location targeting
     */
    fun buildAdRequest(): AdRequest {
        // Location targeting is opt-in through remote config. With it off, or with no usable
        // stored location, a plain request is built. loadInterstitial builds its own request and
        // does not go through here.
        if (RemoteConfigManager.getValue("useDituInRequest").asBoolean()) {
            val lastLocation = LocationProvider.getUsableLocation()
            if (lastLocation != null) {
                Logger.log("LAST USABLE LOCATION: " + lastLocation.latitude + ", " + lastLocation.longitude)
                return AdRequest.Builder().setLocation(lastLocation).build()
            }
        }

        return AdRequest.Builder().build()
    }

    /**
     * Create adaptive banner ad view
     * Handles retry logic and latency tracking
     */
    fun createBannerAd(activity: Activity): AdView {
        // Builds the view but never starts the first load; the listener below only reloads after
        // failures.
        val adView = AdView(activity)
        adView.setAdSize(buildAdaptiveBannerSize(activity))
        // The unit id is read at creation time, so a changed remote value only affects banners
        // created afterwards.
        adView.setAdUnitId(RemoteConfigManager.getValue("admobBannerId").asString())
        adView.setAdListener(object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)

                ++bannerRetryCount

                // Example with failRetryLimit 2: the first and second failures reload this same
                // view at once, and the third resets the count to 0 without reloading, so a later
                // failure starts a fresh streak.
                if (bannerRetryCount <= RemoteConfigManager.getValue("failRetryLimit").asLong()) {
                    AnalyticsLogger.getInstance().logEventName("banner_fail_retry")

                    Logger.log("GOOGLE AD: FAILED AND RETRY")
                    adView.loadAd(buildAdRequest())
                } else {
                    bannerRetryCount = 0
                }

                // Logged and timed on every failure, retried or not.
                Logger.log("GOOGLE AD ERROR: %s", loadAdError.toString())
                trackAdLatency("failed")
            }

            override fun onAdImpression() {
                super.onAdImpression()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()

                bannerRetryCount = 0

                Logger.log("Google ad loaded: %s", adView.responseInfo)
                // Every successful load feeds the latency tracker, so banner refreshes log the
                // time since the previous banner event.
                trackAdLatency("loaded")
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }
        })

        return adView
    }

    /**
     * Initialize the Mobile Ads SDK
     * 
     * SDK initialization is required before any ad operations.
     * 
     * @param context Application or Activity context
     * @param reinitialize Force reinitialize even if already initialized
     * @param listener Callback with initialization status
     */
    fun initializeAds(context: Context, reinitialize: Boolean, listener: (InitializationStatus) -> Unit) {
        // Runs when the SDK is neither initialized nor mid-initialization, or when reinitialize
        // forces it; otherwise it returns without ever calling listener.
        if ((!initialized && !loading) || reinitialize) {
            loading = true

            // Replaces the global request configuration with one holding only default settings.
            MobileAds.setRequestConfiguration(RequestConfiguration.Builder().build())

            MobileAds.initialize(context) { status: InitializationStatus ->
                Logger.log("admob initialized")
                // The flags change only in the completion callback, so calls arriving during
                // initialization are ignored.
                initialized = true
                loading = false
                listener(status)
            }
        }
    }

    /**
     * load Interstitial ads block. Rely on remote config for decision making
     */
    fun loadInterstitial(activity: Activity) {
        // Guarded by the in-flight flag and the held ad together, so at most one interstitial is
        // loading or waiting to be shown.
        if (!interstitialLoading && interstitialAd == null) {
            Logger.log("INTERSTITIAL: LOADING")

            val builder = AdRequest.Builder()

            // A mediation network gets extras only when remote config enables it: a non-empty
            // AppLovin key, the useAdcolony flag or a non-empty Vungle placement id. AppLovin and
            // Vungle ads start muted.
            if (RemoteConfigManager.getValue("appLovinSdkKey").asString().length > 0) {
                val appLovinExtras = AppLovinExtras.Builder()
                    .setMuteAudio(true)
                    .build()

                builder.addNetworkExtrasBundle(ApplovinAdapter::class.java, appLovinExtras)
            }

            if (RemoteConfigManager.getValue("useAdcolony").asBoolean()) {
                AdColonyExtras.setPreAdDialog(false)
                AdColonyExtras.setPostAdDialog(false)

                builder.addNetworkExtrasBundle(AdColonyAdapter::class.java, AdColonyExtras.build())
            }

            if (RemoteConfigManager.getValue("vunglePlacementId").asString().length > 0) {
                val vungleExtras = VungleExtrasBuilder(arrayOf(RemoteConfigManager.getValue("vunglePlacementId").asString()))
                    .setStartMuted(true)
                    .build()

                builder.addNetworkExtrasBundle(VungleInterstitialAdapter::class.java, vungleExtras)
            }

            val adRequest = builder.build()

            // Set before load, so a call made while this request is pending takes the else branch.
            interstitialLoading = true

            InterstitialAd.load(
                activity,
                RemoteConfigManager.getValue("admobInterstitialId").asString(),
                adRequest,
                object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(loadedInterstitialAd: InterstitialAd) {
                    interstitialAd = loadedInterstitialAd
                    interstitialLoading = false
                    interstitialRetryCount = 0
                    Logger.log("INTERSTITIAL: LOAD SUCCESS")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    interstitialAd = null
                    interstitialLoading = false
                    // Both flags are cleared before the retry, so the recursive loadInterstitial
                    // passes its guard. Example with intFailRetryLimit 1: the first failure
                    // reloads, and the second resets the count to 0 and stops until the next load
                    // or show call.
                    ++interstitialRetryCount

                    if (interstitialRetryCount <= RemoteConfigManager.getValue("intFailRetryLimit").asLong()) {
                        loadInterstitial(activity)

                        // The analytics event is logged after the retry has already started.
                        AnalyticsLogger.getInstance().logEventName("interstitial_fail_retry")
                    } else {
                        interstitialRetryCount = 0
                    }

                    Logger.log("INTERSTITIAL: LOAD FAILURE. " + loadAdError)
                }
            })
        } else {
            Logger.log("INTERSTITIAL: LOADING OR ALREADY LOADED")
        }
    }

    fun warmUp() {
    }

    /**
     * Show interstitial ad with callback on dismiss
     * If ad is not ready, it will load for the next invocation
     */
    fun showInterstitial(activity: Activity, onDismiss: () -> Unit) {
        if (interstitialAd != null) {
            Logger.log("INTERSTITIAL: AD READY TO SHOW")

            // Attached just before show, so the callbacks capture this activity and onDismiss.
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialLoading = false

                    resetInterstitialCounters()
                    interstitialAd = null
                    // The next ad starts loading before onDismiss runs, using the activity
                    // captured at show time.
                    loadInterstitial(activity)

                    onDismiss()
                    Logger.log("INTERSTITIAL: DISMISS")
                }

                // A failed show drops the ad without reloading or calling onDismiss; the next
                // showInterstitial call starts a load.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialLoading = false
                    interstitialAd = null

                    Logger.log("INTERSTITIAL: SHOW FAILED. " + adError.message)
                }

                override fun onAdShowedFullScreenContent() {
                    interstitialLoading = false
                    // The slot empties as soon as the ad appears, so a show call made during
                    // display finds no ad and starts loading one.
                    interstitialAd = null

                    resetInterstitialCounters()

                    // Subscribers on the default EventBus receive a RelatedQueryDone event each
                    // time an interstitial appears.
                    EventBus.getDefault().post(MessageEvent(MessageEventType.RelatedQueryDone))

                    Logger.log("INTERSTITIAL: SHOW")
                }
            }

            interstitialAd?.show(activity)
        } else {
            // Without a ready ad nothing is shown and onDismiss is never called; the load only
            // serves a later call.
            Logger.log("INTERSTITIAL: AD WAS NOT LOADED")
            loadInterstitial(activity)
        }
    }
}
