/*
 * Bridges one MoPub native ad into the Google Mobile Ads custom event flow. requestNativeAd reads
 * the ad unit id from the JSON server parameter and builds a MoPubNative that reports to a
 * NativeListenerAdapter. It makes the request once the MoPub SDK has initialized. When an ad
 * loads, the adapter downloads its icon and only then hands Google a MappedNativeAd; a failed
 * download or network error becomes an AdError instead. mContext is set by requestNativeAd and
 * must be set before onNativeLoad reads it.
 */
package com.dorvivia.songflip.Util

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import logging.Logger
import app.core.ImageLoader
import com.google.ads.mediation.mopub.MoPubSingleton
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.NativeMediationAdRequest
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.mediation.VersionInfo
import com.google.android.gms.ads.mediation.customevent.CustomEventNative
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener
import com.mopub.common.SdkConfiguration
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.RequestParameters
import com.mopub.nativeads.StaticNativeAd
import com.mopub.nativeads.ViewBinder
import target.SizedTarget
import transition.ImageTransition
import java.util.EnumSet
import org.json.JSONException
import org.json.JSONObject

class MoPubNativeCustomEvent : Adapter(), CustomEventNative {

    /**
     * Holds the instance from the latest request so that onDestroy can destroy it; each request
     * overwrites it.
     */
    private var mopubNative: MoPubNative? = null
    override fun getSDKVersionInfo(): VersionInfo {
        return VersionInfo(5, 18, 0)
    }

    override fun getVersionInfo(): VersionInfo {
        return VersionInfo(1, 0, 0)
    }

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: MutableList<MediationConfiguration>
    ) {

        // Only logs; initialization really happens per request in requestNativeAd.
        Logger.log( "MOPUB NATIVE: INIT")
    }

    override fun onDestroy() {
        mopubNative?.destroy()
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    @Throws(JSONException::class)
    override fun requestNativeAd(
        context: Context,
        customEventNativeListener: CustomEventNativeListener,
        s: String?,
        nativeMediationAdRequest: NativeMediationAdRequest,
        bundle: Bundle?
    ) {

        Logger.log( "MOPUB NATIVE: REQUEST")
        this.mContext = context
        // s must be a JSON object with an "adUnitId" string, e.g. {"adUnitId":"X"} gives "X"; a
        // null, malformed or keyless value throws JSONException, as the annotation declares.
        val adUnitId = JSONObject(s).getString("adUnitId")

        val mpNative = MoPubNative(context, adUnitId, NativeListenerAdapter(customEventNativeListener))

        // A renderer is registered even though the shown code only reads the ad's assets and calls
        // prepare and clear on views supplied by Google.
        val rendererConfiguration = ViewBinder.Builder(0).build()
        val moPubRenderer = MoPubStaticNativeAdRenderer(rendererConfiguration)
        mpNative.registerAdRenderer(moPubRenderer)

        mopubNative = mpNative

        // Only these four assets are asked for, and they are the ones MappedNativeAd copies.
        val desiredAssets = EnumSet.of(
            RequestParameters.NativeAdAsset.TITLE,
            RequestParameters.NativeAdAsset.TEXT,
            RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
            RequestParameters.NativeAdAsset.ICON_IMAGE
        )

        val mRequestParameters = RequestParameters.Builder()
            .desiredAssets(desiredAssets)
            .build()
        val mopubConfig = SdkConfiguration.Builder(adUnitId).build()

        // The request waits until the MoPub SDK finishes initializing, and is made on this
        // request's own instance.
        MoPubSingleton.getInstance().initializeMoPubSDK(context, mopubConfig, Runnable {
            mpNative.makeRequest(mRequestParameters)
        })
    }

    /*
         * Below is an adapter that translates MoPub native events into events that the Google
         * Mobile Ads SDK can use.
         */
    inner class NativeListenerAdapter(private val listener: CustomEventNativeListener) :
        MoPubNative.MoPubNativeNetworkListener {

        override fun onNativeLoad(nativeAd: com.mopub.nativeads.NativeAd?) {

            // Requires a non-null ad whose base ad is a StaticNativeAd; anything else makes this
            // cast throw.
            val staticNativeAd = nativeAd?.baseNativeAd as StaticNativeAd

            nativeAd?.setMoPubNativeEventListener(object : com.mopub.nativeads.NativeAd.MoPubNativeEventListener {
                // A single MoPub click is reported to Google as three events, in this order.
                override fun onClick(view: View?) {
                    listener.onAdClicked()
                    listener.onAdOpened()
                    listener.onAdLeftApplication()
                }

                override fun onImpression(view: View?) {
                    listener.onAdImpression()
                }
            })

            Logger.log( "MOPUB NATIVE: ${staticNativeAd.iconImageUrl}")

            // The icon loads asynchronously into a 100 by 100 target, and onAdLoaded waits for it,
            // so an ad whose icon fails is reported as failed as a whole.
            ImageLoader.requestManagerFor(mContext)
                .load(staticNativeAd.iconImageUrl)
                .into(object: SizedTarget<Drawable>(100, 100){

                    override fun onImageUnavailable(placeholder: Drawable?) {


                        // Every icon failure uses the same fixed code 111, whatever the cause.
                        val error = AdError(
                            111, "error downloading image", "www.mopub.com"
                        )
                        Logger.log( "MOPUB NATIVE: IMAGE DOWNLOAD FAILURE")
                        listener.onAdFailedToLoad(error)
                    }

                    override fun onImageReady(resource: Drawable, transition: ImageTransition<in Drawable>?) {
                        listener.onAdLoaded(
                            MappedNativeAd(
                                (resource),
                                staticNativeAd
                            )
                        )
                        Logger.log( "MOPUB NATIVE: IMAGE DOWNLOAD SUCCESS")
                    }

                })
        }

        override fun onNativeFail(errorCode: NativeErrorCode?) {
            // Map NativeErrorCode to the corresponding AdError.
            // errorCode can be null

            if (errorCode != null) {
                val error = AdError(
                    errorCode.intCode, errorCode.name, "www.mopub.com"
                )

                listener.onAdFailedToLoad(error)
                Logger.log( "MOPUB NATIVE: FAILED ${errorCode.name}")
            }
        }
    }

    /**
     * Set in requestNativeAd; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context

    /**
     * Copies headline, body, call to action and icon once at construction, then leaves click and
     * impression tracking to MoPub, whose events reach Google through the listener set in
     * onNativeLoad.
     */
    class MappedNativeAd(drawable: Drawable?, staticNativeAd: StaticNativeAd) : UnifiedNativeAdMapper() {

        private val nativeAd: StaticNativeAd = staticNativeAd

        init {
            headline = nativeAd.title
            body = nativeAd.text
            callToAction = nativeAd.callToAction
            icon = (ImageAsset(drawable, Uri.parse(nativeAd.iconImageUrl), IMAGE_SCALE.toDouble()))
            setOverrideClickHandling(true)
            setOverrideImpressionRecording(true)

        }

        /**
         * Only the main view is handed to MoPub; the click and non-click view maps are ignored,
         * and a null view is skipped.
         */
        override fun trackViews(view: View?, p1: Map<String, View>?, p2: Map<String, View>?) {
            if (view != null) {
                nativeAd.prepare(view)
            }
        }


        /**
         * Releases MoPub's hold on the view after the base mapper's own cleanup.
         */
        override fun untrackView(view: View) {
            super.untrackView(view)
            nativeAd.clear(view)
        }

    }

    /**
     * Returns the values it was built with unchanged.
     */
    class ImageAsset(
        private val drawable: Drawable?, private val imageUri: Uri,
        private val scale: Double
    ) : com.google.android.gms.ads.formats.NativeAd.Image() {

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

    companion object {

        /**
         * Scale of 1.0 given to every icon ImageAsset.
         */
        private val IMAGE_SCALE = 1.0
    }
}
