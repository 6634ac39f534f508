/*
 * Serves Flurry native ads to Google Mobile Ads mediation as a custom event. A request parses the
 * server parameter JSON for the Flurry key and ad space and builds a FlurryAdNative with a
 * listener. It then either starts a Flurry session whose ready callback fetches the ad, or fetches
 * at once. The listener forwards Flurry events to the mediation listener, and on a fetch it wraps
 * the ad in a mapper that copies its text and image assets into the unified native format.
 * onDestroy reads the lateinit context set by the request, so calling it before any request
 * throws.
 */
package com.dorvivia.songflip.Util

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import logging.Logger
import com.flurry.android.FlurryAgentListener
import com.flurry.android.ads.FlurryAdErrorType
import com.flurry.android.ads.FlurryAdNative
import com.flurry.android.ads.FlurryAdNativeListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.NativeMediationAdRequest
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.mediation.VersionInfo
import com.google.android.gms.ads.mediation.customevent.CustomEventNative
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.mopub.mobileads.FlurryAgentWrapper
import app.core.RemoteConfigManager
import org.json.JSONObject

class FlurryNativeCustomEvent : Adapter(), CustomEventNative {
    private var nativeAd: FlurryAdNative? = null
    private lateinit var context: Context
    private var sessionListener: FlurryAgentListener? = null

    override fun initialize(context: Context, initializationCompleteCallback: InitializationCompleteCallback, mediationConfigurations: List<MediationConfiguration>) {

    }

    override fun requestNativeAd(context: Context, customEventNativeListener: CustomEventNativeListener, s: String?, nativeMediationAdRequest: NativeMediationAdRequest, bundle: Bundle?) {
        this.context = context

        // JSONObject throws if s is not valid JSON, and getString throws if either key is missing,
        // so a bad parameter ends the request with an exception instead of a listener callback.
        val obj = JSONObject(s)
        val apiKey = obj.getString("apiKey")
        val adSpace = obj.getString("adSpace")

        nativeAd = FlurryAdNative(context, adSpace)
        val adOptions = nativeMediationAdRequest.nativeAdRequestOptions

        // The listener is attached before either fetch path runs, so onFetched and onError from
        // both paths reach the mediation listener.
        nativeAd?.setListener(FlurryNativeListener(customEventNativeListener, adOptions))

        /* If Flurry hasn't been initialized for this application, then do so. Otherwise fetch the ad. */
        if (!FlurryAgentWrapper.getInstance().isSessionActive && sessionListener == null) {
            Logger.log("FLURRY INITIALIZING")
            // The sessionListener check stops a second request on this instance from starting
            // another session while the first is still starting; that request fetches at once
            // instead. The callback goes through this instance, so it fetches whatever nativeAd
            // holds when the session is ready, which is the most recent request's ad.
            sessionListener = FlurryAgentListener { fetchNativeAd(this) }
            FlurryAgentWrapper.getInstance().startSession(this.context, apiKey, sessionListener)
        } else {
            Logger.log("FLURRY ALREADY INITIALIZED")
            nativeAd?.fetchAd()
        }
    }

    /* Fetch ad after the Flurry module has been initialized. */
    private fun fetchNativeAd(nativeEvent: FlurryNativeCustomEvent) {
        nativeEvent.nativeAd?.fetchAd()
    }

    override fun getVersionInfo(): VersionInfo {
        return VersionInfo(1, 0, 0)
    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun getSDKVersionInfo(): VersionInfo {
        return VersionInfo(12, 13, 0)
    }

    /**
     * The ad is destroyed, but the field keeps pointing at it, and the session is ended using the
     * context from the last request.
     */
    override fun onDestroy() {
        Logger.log("FLURRY ON DESTROY")
        nativeAd?.destroy()
        FlurryAgentWrapper.getInstance().endSession(context)
    }

    /**
     * Passes Flurry native events on to mediation: fullscreen show and close become opened and
     * closed, while expand and collapse are ignored.
     */
    inner class FlurryNativeListener(private val listener: CustomEventNativeListener, private val adOptions: NativeAdOptions) : FlurryAdNativeListener {

        override fun onCollapsed(ad: FlurryAdNative?) {
            /* You don't need to do anything when the ad is collapsed. */
        }

        override fun onAppExit(ad: FlurryAdNative?) {
            listener.onAdLeftApplication()
        }

        override fun onClicked(ad: FlurryAdNative?) {
            listener.onAdClicked()
            Logger.log("FLURRY EVENT: CLICK")
        }

        override fun onCloseFullscreen(ad: FlurryAdNative?) {
            listener.onAdClosed()
        }

        override fun onExpanded(ad: FlurryAdNative?) {
            /* You don't need to do anything when the ad is expanded. */
        }

        override fun onError(ad: FlurryAdNative?, errorType: FlurryAdErrorType?, code: Int) {
            // A null errorType becomes the text "null", because Kotlin's toString on a nullable
            // receiver returns that.
            listener.onAdFailedToLoad(AdError(code, errorType.toString(), ""))
        }

        override fun onFetched(ad: FlurryAdNative?) {
            // A null ad sends no callback at all, so mediation hears neither loaded nor failed for
            // it.
            if (ad != null) {
                Logger.log("FLURRY AD: " + ad.getAsset("headline").value)
                listener.onAdLoaded(FlurryNativeAdMapper(ad))
            }
        }

        override fun onImpressionLogged(ad: FlurryAdNative?) {
            // Notify the AdMob SDK publisher app that an ad has been shown.
            listener.onAdImpression()


            Logger.log("FLURRY EVENT: IMPRESSION")
        }

        override fun onShowFullscreen(ad: FlurryAdNative?) {
            listener.onAdOpened()
        }
    }

    /**
     * Copies assets by their Flurry names: headline to headline, summary to body, callToAction to
     * callToAction, and secImage to icon.
     */
    inner class FlurryNativeAdMapper(private val nativeAd: FlurryAdNative) : UnifiedNativeAdMapper() {
        init {
            headline = nativeAd.getAsset("headline").value
            body = nativeAd.getAsset("summary").value
            callToAction = nativeAd.getAsset("callToAction").value

            // The secondary image becomes the icon as a URI only, with no drawable and a scale of
            // 1.0.
            val imageUri = Uri.parse(nativeAd.getAsset("secImage").value)
            icon = FlurryNativeImage(null, imageUri, 1.0)
            Logger.log("FLURRY ICON: " + nativeAd.getAsset("secImage").value)

            // One remote flag sets both overrides, so impression recording and click handling are
            // always overridden together or not at all.
            val overrideClicks = RemoteConfigManager.getValue("overrideFlurryClickHandling").asBoolean()
            setOverrideImpressionRecording(overrideClicks)
            setOverrideClickHandling(overrideClicks)
        }

        /**
         * Only logs; clicks reach Flurry through the view registered in trackViews.
         */
        override fun handleClick(view: View) {
            Logger.log("FLURRY NATIVE AD: CLICKED")
        }

        override fun recordImpression() {
            Logger.log("FLURRY NATIVE AD: IMPRESSION")
        }

        override fun untrackView(view: View) {
            nativeAd.removeTrackingView()
        }

        /**
         * Only the root view goes to Flurry for tracking, and the asset maps are ignored, so the
         * whole ad view is the tracked area.
         */
        override fun trackViews(view: View?, clickableAssets: Map<String, View>?, nonClickableAssets: Map<String, View>?) {
            nativeAd.setTrackingView(view)
        }
    }

    /**
     * Returns the drawable, URI and scale exactly as given to the constructor.
     */
    class FlurryNativeImage(private val drawable: Drawable?, private val imageUri: Uri, private val scale: Double) : NativeAd.Image() {

        override fun getDrawable(): Drawable? {
            return drawable
        }

        override fun getScale(): Double {
            return scale
        }

        override fun getUri(): Uri {
            return imageUri
        }
    }
}
