package com.dorvivia.songflip.Util

import android.app.Activity
import android.content.Context
import android.os.Bundle
import logging.Logger
import com.flurry.android.FlurryAgentListener
import com.flurry.android.ads.FlurryAdErrorType
import com.flurry.android.ads.FlurryAdInterstitial
import com.flurry.android.ads.FlurryAdInterstitialListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.mopub.mobileads.FlurryAgentWrapper
import org.json.JSONObject

/**
 * Bridges Flurry interstitials into AdMob mediation. The server parameter s must be JSON holding
 * "apiKey" and "adSpace".
 */
class FlurryInterstitialCustomEvent : CustomEventInterstitial {
    private var interstitialAd: FlurryAdInterstitial? = null
    private lateinit var context: Context
    private var sessionListener: FlurryAgentListener? = null

    override fun requestInterstitialAd(context: Context, listener: CustomEventInterstitialListener, s: String?, mediationAdRequest: MediationAdRequest, bundle: Bundle?) {
        this.context = context

        // A null or malformed s, or a missing key, throws here instead of reaching the listener as
        // a load failure.
        val obj = JSONObject(s)
        val apiKey = obj.getString("apiKey")
        val adSpace = obj.getString("adSpace")

        /* Create a new ad. */
        interstitialAd = FlurryAdInterstitial(context, adSpace)
        /* Set listener so you get notified with the state of the ad. */
        interstitialAd?.setListener(FlurryInterstitialListener(listener))

        /* If Flurry hasn't been initialized for this application, then do so. Otherwise fetch the ad. */
        if (!FlurryAgentWrapper.getInstance().isSessionActive && sessionListener == null) {
            Logger.log("FLURRY INTERSTITIAL INITIALIZING")
            // Inside this SAM lambda, this is the enclosing event, so the fetch uses whatever
            // interstitialAd holds when the session starts. A non-null sessionListener sends later
            // requests on this instance straight to fetchAd.
            sessionListener = FlurryAgentListener { fetchInterstitialAd(this) }
            FlurryAgentWrapper.getInstance().startSession(this.context, apiKey, sessionListener)
        } else {
            Logger.log("FLURRY INTERSTITIAL ALREADY INITIALIZED")
            interstitialAd?.fetchAd()
        }
    }

    override fun onPause() {}

    override fun onResume() {}

    override fun showInterstitial() {
        // Does nothing before any request or after onDestroy, since interstitialAd is then null.
        interstitialAd?.displayAd()
    }

    /* Fetch interstitial ad after the Flurry module has been initialized. */
    private fun fetchInterstitialAd(nativeEvent: FlurryInterstitialCustomEvent) {
        nativeEvent.interstitialAd?.fetchAd()
    }

    override fun onDestroy() {
        Logger.log("FLURRY INTERSTITIAL DESTROY")

        FlurryAgentWrapper.getInstance().endSession(context)
        // The listener is detached before destroy so no Flurry callback reaches the AdMob listener
        // for a released ad.
        interstitialAd?.setListener(null)
        interstitialAd?.destroy()
        interstitialAd = null
    }

    inner class FlurryInterstitialListener(private val listener: CustomEventInterstitialListener) : FlurryAdInterstitialListener {
        override fun onClicked(ad: FlurryAdInterstitial?) {
            listener.onAdClicked()
            Logger.log("FLURRY INTERSTITIAL CLICKED")
        }

        override fun onAppExit(ad: FlurryAdInterstitial?) {
            listener.onAdLeftApplication()
            Logger.log("FLURRY INTERSTITIAL APP EXIT")
        }

        override fun onRendered(ad: FlurryAdInterstitial?) {
            Logger.log("FLURRY INTERSTITIAL RENDERED")
        }

        override fun onVideoCompleted(ad: FlurryAdInterstitial?) {

        }

        override fun onClose(ad: FlurryAdInterstitial?) {
            /* Notify the AdMob SDK publisher app has closed the interstitial ad. */
            listener.onAdClosed()
            // The ad is released on close, but interstitialAd still refers to it until onDestroy
            // clears the field.
            ad?.destroy()
            Logger.log("FLURRY INTERSTITIAL CLOSED")
        }

        override fun onDisplay(ad: FlurryAdInterstitial?) {
            listener.onAdOpened()
            Logger.log("FLURRY INTERSTITIAL SHOWN")
        }

        override fun onFetched(ad: FlurryAdInterstitial?) {
            // An ad fetched without an Activity, or for a dying one, is dropped, and the listener
            // hears that the load failed.
            val activity = context as? Activity
            if (activity == null || activity.isDestroyed || activity.isFinishing || activity.isChangingConfigurations) {
                ad?.destroy()
                Logger.log("FLURRY INTERSTITIAL DESTROY BECAUSE ACTIVITY DESTROYED")
                listener.onAdFailedToLoad(AdError(0, "No active Activity", ""))
            } else {
                listener.onAdLoaded()
            }
        }

        /**
         * Here ad is the error type. If it is null, the message becomes "null".
         */
        override fun onError(interstitial: FlurryAdInterstitial?, ad: FlurryAdErrorType?, error: Int) {
            /* Notify the AdMob SDK publisher app that the interstitial ad failed to load. */
            listener.onAdFailedToLoad(AdError(error, ad.toString(), ""))
            interstitial?.destroy()
        }
    }
}
