/*
 * Serves Flurry banner ads through Google mediation's custom banner event. requestBannerAd builds
 * a FlurryAdBanner inside a RelativeLayout container. It fetches at once if a Flurry session is
 * active; otherwise it starts a session and fetches from the session callback. BannerListener
 * drives the rest: a fetched banner is displayed, a rendered banner reports the container as
 * loaded, and Flurry events map onto the mediation listener. onDestroy destroys the banner and
 * ends the session.
 */
package com.dorvivia.songflip.Util

import android.content.Context
import android.os.Bundle
import android.widget.RelativeLayout
import com.flurry.android.FlurryAgentListener
import com.flurry.android.ads.FlurryAdBanner
import com.flurry.android.ads.FlurryAdBannerListener
import com.flurry.android.ads.FlurryAdErrorType
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.mopub.mobileads.FlurryAgentWrapper
import logging.Logger
import org.json.JSONObject

class FlurryBannerCustomEvent : CustomEventBanner {

    private lateinit var mContext: Context
    private lateinit var relativeLayout: RelativeLayout
    /**
     * Replaced on each request, and destroyed by onDestroy.
     */
    private var adBanner: FlurryAdBanner? = null
    /**
     * Non-null once this instance has started a Flurry session, which keeps it from starting
     * another.
     */
    private var sessionListener: FlurryAgentListener? = null

    private fun fetchBannerAd(event: FlurryBannerCustomEvent) {
        // Runs from the session callback once the session is ready; does nothing when no banner
        // exists.
        if (event.adBanner != null) event.adBanner!!.fetchAd()
    }

    override fun requestBannerAd(
        context: Context,
        listener: CustomEventBannerListener,
        serverParameters: String?,
        size: AdSize,
        mediationAdRequest: MediationAdRequest,
        customEventExtras: Bundle?
    ) {
        mContext = context
        // serverParameters must be JSON holding "apiKey" and "adSpace" strings.
        val json = JSONObject(serverParameters)
        val apiKey = json.getString("apiKey")
        val adSpace = json.getString("adSpace")
        // The banner renders into this container, and onRendered hands the same container to the
        // mediation listener.
        relativeLayout = RelativeLayout(context)
        relativeLayout.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        adBanner =
            FlurryAdBanner(context, relativeLayout, adSpace)
        adBanner!!.setListener(BannerListener(listener, relativeLayout))
        // If no session is active and this instance has not started one, fetching waits for the
        // session callback; otherwise the banner fetches at once.
        if (!FlurryAgentWrapper.getInstance()
                .isSessionActive && sessionListener == null
        ) {
            Logger.log("FLURRY BANNER INITIALIZING")
            val event = this
            sessionListener = FlurryAgentListener {
                fetchBannerAd(
                    event
                )
            }
            FlurryAgentWrapper.getInstance()
                .startSession(mContext, apiKey, sessionListener)
        } else {
            Logger.log("FLURRY BANNER ALREADY INITIALIZED")
            adBanner!!.fetchAd()
        }
    }

    override fun onResume() {}
    override fun onPause() {}

    override fun onDestroy() {
        if (adBanner != null) adBanner!!.destroy()
        // Ends the Flurry session using the context from the last request.
        FlurryAgentWrapper.getInstance().endSession(mContext)
    }

    class BannerListener(
        private val listener: CustomEventBannerListener,
        private val layout: RelativeLayout
    ) : FlurryAdBannerListener {

        override fun onAppExit(banner: FlurryAdBanner?) {
            listener.onAdLeftApplication()
        }

        override fun onClicked(banner: FlurryAdBanner?) {
            listener.onAdClicked()
        }

        override fun onCloseFullscreen(banner: FlurryAdBanner?) {
            listener.onAdClosed()
        }

        override fun onError(banner: FlurryAdBanner?, type: FlurryAdErrorType?, errorCode: Int) {


            // Flurry's error code passes through with the error type's name as the message, and
            // the failed banner is destroyed.
            listener.onAdFailedToLoad(
                AdError(
                    errorCode,
                    type.toString(),
                    ""
                )
            )
            banner?.destroy()
            Logger.log("FLURRY BANNER: FAILED $type")
        }

        override fun onFetched(banner: FlurryAdBanner?) {
            // A fetched banner is displayed right away; load success is reported only once it has
            // rendered.
            banner?.displayAd()
            Logger.log("FLURRY BANNER: FETCHED")
        }

        override fun onRendered(banner: FlurryAdBanner?) {
            listener.onAdLoaded(layout)
            Logger.log("FLURRY BANNER: RENDERED")
        }

        override fun onShowFullscreen(banner: FlurryAdBanner?) {
            listener.onAdOpened()
        }

        override fun onVideoCompleted(banner: FlurryAdBanner?) {
        }
    }
}
