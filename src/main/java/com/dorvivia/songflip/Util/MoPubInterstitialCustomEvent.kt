/*
 * Serves MoPub interstitials to Google Mobile Ads mediation as a custom event. A request reads the
 * ad unit id from the server parameter JSON and creates a MoPubInterstitial with a listener. It
 * then initializes the MoPub SDK through a shared singleton whose completion callback loads the
 * ad. showInterstitial later displays it only if MoPub reports it ready, and the listener maps
 * MoPub events to mediation callbacks.
 */
package com.dorvivia.songflip.Util

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.mopub.MoPubSingleton
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.mopub.common.SdkConfiguration
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import logging.Logger
import org.json.JSONObject

class MoPubInterstitialCustomEvent : CustomEventInterstitial {
    private var interstitial: MoPubInterstitial? = null
    private lateinit var context: Context

    override fun requestInterstitialAd(context: Context, listener: CustomEventInterstitialListener, s: String?, mediationAdRequest: MediationAdRequest, bundle: Bundle?) {
        Logger.log("MOPUB INTERSTITIAL: REQUEST")

        this.context = context

        val obj = JSONObject(s)
        val adUnitId = obj.getString("adUnitId")

        // The cast requires the request context to be an Activity; any other Context throws
        // ClassCastException here, before the SDK is initialized.
        interstitial = MoPubInterstitial(context as Activity, adUnitId)
        interstitial?.setInterstitialAdListener(MoPubInterstitialListener(listener))

        // Create SDK configuration and initialize the SDK.
        val sdkConfiguration = SdkConfiguration.Builder(adUnitId).build()
        // The init callback loads whatever interstitial this instance holds when initialization
        // completes.
        MoPubSingleton.getInstance().initializeMoPubSDK(context, sdkConfiguration) { loadInterstitial(this) }
    }

    private fun loadInterstitial(nativeEvent: MoPubInterstitialCustomEvent) {
        nativeEvent.interstitial?.load()
    }

    override fun showInterstitial() {
        Logger.log("MOPUB INTERSTITIAL: SHOW ATTEMPT")

        // A null interstitial compares as not ready, and a not-ready ad is skipped without any
        // callback to mediation.
        if (interstitial?.isReady == true) {
            interstitial?.show()
        }
    }


    override fun onDestroy() {
        interstitial?.destroy()
        // Clearing the field makes a pending init callback find null and load nothing.
        interstitial = null
    }

    override fun onPause() {

    }

    override fun onResume() {

    }

    class MoPubInterstitialListener(private val listener: CustomEventInterstitialListener) : MoPubInterstitial.InterstitialAdListener {
        override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
            // A null error code sends no failure to mediation.
            if (errorCode != null) {
                // Notify AdMob that the ad failed to load.
                listener.onAdFailedToLoad(AdError(errorCode.intCode, errorCode.name, "www.mopub.com"))
                Logger.log("MOPUB INTERSTITIAL: FAILED")
            }
        }

        override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
            listener.onAdOpened()
            Logger.log("MOPUB INTERSTITIAL: SHOWN")
        }

        override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
            Logger.log("MOPUB INTERSTITIAL: LOADED")
            listener.onAdLoaded()
        }

        override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
            listener.onAdClosed()
        }

        override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
            // ad was clicked.
            listener.onAdClicked()
        }
    }
}
