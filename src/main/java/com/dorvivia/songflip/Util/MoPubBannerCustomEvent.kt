/*
 * Serves MoPub banners to Google Mobile Ads mediation as a custom event. A request reads the ad
 * unit id from the server parameter JSON and builds a MoPubView with a fixed height and a
 * listener. It then initializes the MoPub SDK through a shared singleton whose completion callback
 * loads the banner. The listener maps MoPub banner events to mediation callbacks and passes the
 * loaded MoPubView itself as the ad view.
 */
package com.dorvivia.songflip.Util

import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.mopub.MoPubSingleton
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.mopub.common.SdkConfiguration
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import logging.Logger
import org.json.JSONObject

class MoPubBannerCustomEvent : CustomEventBanner {
    private var bannerView: MoPubView? = null
    private lateinit var context: Context

    override fun requestBannerAd(context: Context, listener: CustomEventBannerListener, s: String?, size: AdSize, mediationAdRequest: MediationAdRequest, bundle: Bundle?) {
        Logger.log("MOPUB BANNER: REQUEST")

        this.context = context

        val obj = JSONObject(s)
        val adUnitId = obj.getString("adUnitId")

        bannerView = MoPubView(context)

        bannerView?.adUnitId = adUnitId
        // The height is always 50, whatever AdSize mediation passes in.
        bannerView?.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50)
        bannerView?.bannerAdListener = MoPubBannerListener(listener)

        // Create SDK configuration and initialize the SDK.
        val sdkConfiguration = SdkConfiguration.Builder(adUnitId).build()
        // Loading waits for the SDK init callback, which loads whatever bannerView this instance
        // holds at that moment.
        MoPubSingleton.getInstance().initializeMoPubSDK(context, sdkConfiguration) { loadBannerAd(this) }

    }

    private fun loadBannerAd(nativeEvent: MoPubBannerCustomEvent) {
        nativeEvent.bannerView?.loadAd()
    }

    override fun onDestroy() {
        // Clearing the field makes a later init callback find null and load nothing.
        bannerView?.destroy()
        bannerView = null
    }

    override fun onPause() {

    }

    override fun onResume() {

    }

    class MoPubBannerListener(private val listener: CustomEventBannerListener) : MoPubView.BannerAdListener {

        override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
            // A null error code sends no failure to mediation.
            if (errorCode != null) {
                // Notify AdMob that the ad failed to load.
                listener.onAdFailedToLoad(AdError(errorCode.intCode, errorCode.name, "www.mopub.com"))
                Logger.log("MOPUB BANNER: FAILED")
            }
        }

        override fun onBannerExpanded(banner: MoPubView?) {
            // Notify the Google Mobile Ads SDK that the ad has opened.
            listener.onAdOpened()
        }

        override fun onBannerCollapsed(banner: MoPubView?) {
            // Notify the Google Mobile Ads SDK that the ad has closed.
            listener.onAdClosed()
        }

        override fun onBannerLoaded(banner: MoPubView) {
            // The MoPubView itself is handed over as the view that the Google SDK shows.
            listener.onAdLoaded(banner)
            Logger.log("MOPUB BANNER: LOADED")
        }

        override fun onBannerClicked(banner: MoPubView?) {
            // Notify the Google Mobile Ads SDK that the ad was clicked.
            listener.onAdClicked()
        }
    }
}
