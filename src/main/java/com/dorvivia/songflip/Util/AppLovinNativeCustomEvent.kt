/*
 * Loads AppLovin MAX native ads for Google mediation and hands them to Google as unified native
 * ads. initialize collects every SDK key it can find and reports success only after each distinct
 * key has finished initializing. requestNativeAd builds a MAX loader and a prebuilt MAX view.
 * NativeAdListener forwards the load result and records the loaded ad on the enclosing instance.
 * NativeAdMapper then copies the text and images that MAX rendered into that view. onDestroy
 * releases the stored ad and the loader.
 */
package com.dorvivia.songflip.Util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.applovin.mediation.AppLovinUtils
import com.applovin.mediation.ApplovinAdapter
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.AppLovinSdk
import com.google.ads.mediation.applovin.AppLovinInitializer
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
import com.hypermedia.songflip.R
import logging.Logger
import org.json.JSONObject

class AppLovinNativeCustomEvent : Adapter(), CustomEventNative {
    /**
     * Set only by NativeAdListener.onNativeAdLoaded, and released through adLoader in onDestroy.
     */
    private var loadedAd: MaxAd? = null
    /**
     * Holds the loader from the latest requestNativeAd call, since each call replaces it;
     * onDestroy destroys it.
     */
    private var adLoader: MaxNativeAdLoader? = null

    override fun getSDKVersionInfo(): VersionInfo {
        val versionString = AppLovinSdk.VERSION
        // Splits the SDK version on dots: "12.1.0" gives VersionInfo(12, 1, 0), and any string
        // with fewer than three parts falls back to 1.0.0. Parts after the third are ignored.
        val versions = versionString.split(".").toTypedArray()
        return if (versions.size >= 3) {
            VersionInfo(
                versions[0].toInt(),
                versions[1].toInt(),
                versions[2].toInt()
            )
        } else VersionInfo(1, 0, 0)
    }

    override fun getVersionInfo(): VersionInfo {
        //This is the adapter version.
        return VersionInfo(1, 0, 0)
    }

    override fun initialize(context: Context, initializationCompleteCallback: InitializationCompleteCallback, mediationConfigurations: MutableList<MediationConfiguration>) {
        AppLovinSdk.getInstance(context).settings.setTestDeviceAdvertisingIds(listOf("00000000-0000-0000-0000-000000000000"))
        var sdkKeys = HashSet<String>()

        // Any configuration may carry an "sdkKey" server parameter; empty or null values are
        // skipped, and duplicates collapse in the set.
        for (mediationConfiguration in mediationConfigurations) {
            val sdkKey = mediationConfiguration.getServerParameters().getString("sdkKey")
            if (!TextUtils.isEmpty(sdkKey)) {
                sdkKeys.add(sdkKey!!)
            }
        }

        // A key that AppLovinUtils finds for the context is added too, so initialization can go
        // ahead even when no configuration carries one.
        val sdkKey = AppLovinUtils.retrieveSdkKey(context, null)
        if (!TextUtils.isEmpty(sdkKey)) {
            sdkKeys.add(sdkKey)
        }

        // With no key at all, the callback fails at once and no SDK initialization is started.
        if (sdkKeys.isEmpty()) {
            val error: AdError = AdError(
                110,
                "Missing or invalid SDK Key.",
                "com.google.ads.mediation.applovin"
            )
            ApplovinAdapter.log(Log.WARN, error.message)
            initializationCompleteCallback.onInitializationFailed(error.message)
            return
        }

        // Shared by every per-key callback below, so success is reported only after all distinct
        // keys have completed.
        val initializedSdkKeys = HashSet<String>()

        for (sdkKeyFromConfig in sdkKeys) {

            // Each key is initialized on its own; the lambda receives the key that completed.
            AppLovinInitializer.getInstance()
                .initialize(context, sdkKeyFromConfig) {
                    onSdkKeyInitialized(
                        initializedSdkKeys,
                        sdkKeys,
                        initializationCompleteCallback,
                        it
                    )
                }
        }
    }

    /**
     * Called when a given SDK key has completed initialization.
     */
    private fun onSdkKeyInitialized(
        initializedSdkKeys: HashSet<String>,
        allSdkKeys: HashSet<String>,
        initializationCompleteCallback: InitializationCompleteCallback,
        sdkKey: String
    ) {
        // Success fires when the completed set equals the full set. With keys {A, B}, finishing A
        // gives {A} and nothing happens; finishing B gives {A, B} and onInitializationSucceeded
        // runs. If a key never completes, success is never reported.
        initializedSdkKeys.add(sdkKey)
        if (initializedSdkKeys == allSdkKeys) {
            initializationCompleteCallback.onInitializationSucceeded()
        }
    }

    override fun requestNativeAd(
        context: Context,
        customEventNativeListener: CustomEventNativeListener,
        serverParameter: String?,
        nativeMediationAdRequest: NativeMediationAdRequest,
        `in`: Bundle?
    ) {
        // serverParameter must be JSON holding an "adUnitId" string, because JSONObject and
        // getString throw on anything else.
        val json = JSONObject(serverParameter)
        val adUnitId = json.getString("adUnitId")

        // The context is cast to Activity here and again for the ad view, so a request needs an
        // Activity context. The loader is kept in the field so that onDestroy can release it.
        adLoader = MaxNativeAdLoader(adUnitId, context as Activity)
        nativeMediationAdRequest.getNativeAdRequestOptions().shouldReturnUrlsForImageAssets()
        adLoader!!.setNativeAdListener(
            NativeAdListener(
                customEventNativeListener,
                nativeMediationAdRequest.getNativeAdRequestOptions()
            )
        )
        // The ad loads into a freshly built view; the listener gets that filled view back, and
        // NativeAdMapper reads its assets from it.
        adLoader!!.loadAd(createNativeAdView(context))
    }

    /**
     * Inner, so that a successful load can store the ad on the enclosing instance for onDestroy.
     */
    inner class NativeAdListener  //Hold a reference to the native ad's listener
        (
        private val listener: CustomEventNativeListener,
        private val adOptions: NativeAdOptions
    ) : MaxNativeAdListener() {

        override fun onNativeAdClicked(ad: MaxAd?) {
            listener.onAdClicked()
        }

        override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
            // The MAX error code and message pass through unchanged, with an empty domain.
            val errorObj = AdError(error.code, error.message, "")
            Logger.log("APPLOVIN: $errorObj")
            listener.onAdFailedToLoad(errorObj)
        }

        override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView, loadedAd: MaxAd) {
            // Save ad for cleanup.
            this@AppLovinNativeCustomEvent.loadedAd = loadedAd
            listener.onAdLoaded(NativeAdMapper(nativeAdView))
        }
    }

    /**
     * Builds the Google native ad from content already rendered into the MAX view, not from the
     * MaxAd object.
     */
    class NativeAdMapper(private val nativeAdView: MaxNativeAdView) :
        UnifiedNativeAdMapper() {

        init {
            // These reads rely on the binder from createNativeAdView having bound the title, body
            // and call-to-action views; the text is whatever MAX wrote into them.
            setHeadline(nativeAdView.titleTextView.text.toString())
            setBody(nativeAdView.bodyTextView.text.toString())
            setCallToAction(nativeAdView.callToActionButton.text.toString())
            adChoicesContent = nativeAdView.optionsContentViewGroup
            // Only the drawable is available from the view, so the icon gets Uri.EMPTY and scale
            // 1.0. An ad without an icon image gets no icon.
            nativeAdView.iconImageView.drawable?.let { icon = NativeImage(it, Uri.EMPTY, 1.0) }

        }

        /**
         * Google-side clicks are passed on to the MAX view's own click handling.
         */
        override fun handleClick(view: View) {
            Logger.log("APPLOVIN NATIVE AD: CLICK")
            nativeAdView.callOnClick()
        }

        /**
         * Impressions are only logged; nothing is passed on to MAX.
         */
        override fun recordImpression() {
            Logger.log("APPLOVIN NATIVE AD: IMPRESSION")
        }
    }

    /**
     * A fixed image holder that returns exactly the drawable, Uri and scale it was built with.
     */
    class NativeImage(
        private val drawable: Drawable,
        private val imageUri: Uri,
        private val scale: Double
    ) : NativeAd.Image() {
        override fun getDrawable(): Drawable? {
            return drawable
        }

        override fun getUri(): Uri? {
            return imageUri
        }

        override fun getScale(): Double {
            return scale
        }

    }

    /**
     * No work is needed on resume or pause.
     */
    override fun onResume() {}
    override fun onPause() {}

    override fun onDestroy() {
        // A loaded ad is released through its loader, then the loader itself, whether or not a
        // load succeeded.
        if (loadedAd != null && adLoader != null) {
            adLoader!!.destroy(loadedAd)
        }
        adLoader?.destroy()
    }

    /**
     * Binds layout ids to the asset slots MAX fills: title, body, icon, choices container and
     * call-to-action. Each request gets a new view.
     */
    private fun createNativeAdView(activity: Activity): MaxNativeAdView {
        val binder = MaxNativeAdViewBinder.Builder(R.layout.applovin_native_ad)
            .setTitleTextViewId(R.id.native_ad_title)
            .setBodyTextViewId(R.id.native_ad_text)
            .setIconImageViewId(R.id.native_ad_icon_image)
            .setOptionsContentViewGroupId(R.id.native_ad_choices_icon_container)
            .setCallToActionButtonId(R.id.native_ad_cta)
            .build()
        return MaxNativeAdView(binder, activity)
    }
}
