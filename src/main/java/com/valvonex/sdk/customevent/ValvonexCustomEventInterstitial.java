/*
 * Loads an interstitial ad through an AdFactory renderer and shows it by starting
 * ValvonexFullScreenActivity. loadInterstitialAd keeps the context, parses the JSON data and loads
 * the renderer. showInterstitialAd then puts the renderer in ValueCache under a fresh key and
 * passes that key, the request id, this instance's activity key and the close-button flag as
 * intent extras. The renderer's events become load callbacks and, once a show listener is set,
 * show callbacks. destroy stops the renderer and clears the activity key entry.
 */
package com.valvonex.sdk.customevent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexFullScreenActivity;

import java.util.Map;
import java.util.UUID;

import ad.core.Ad;
import ad.core.AdEvent;
import ad.core.AdFactory;
import ad.core.AdFormat;
import ad.core.AdListener2;
import ad.core.AdType;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;
import ads.util.ValueCache;

/**
 * Interstitial custom event that shows its renderer in ValvonexFullScreenActivity. The renderer and
 * the activity are handed over through ValueCache keys passed in the intent.
 */
public class ValvonexCustomEventInterstitial implements CustomEventInterstitial {

    private static final String LOG_TAG = "ValvonexCustomEventInterstitial";

    private Context context = null;
    private Ad adRenderer = null;
    private String requestId;
    private CustomEventShowListener customEventShowListener = null;
    /**
     * One random key per instance, made at construction and sent with every show; destroy looks up
     * and removes whatever ValueCache holds under it.
     */
    private String fullScreenActivityCacheKey = UUID.randomUUID().toString();
    private boolean suppressCloseButton = false;

    private ValvonexCustomEventInterstitial() {
        // Private constructor
    }

    public static ValvonexCustomEventInterstitial getInstance(String data) {
        ValvonexCustomEventInterstitial instance = new ValvonexCustomEventInterstitial();
        return instance;
    }

    @Override
    public void destroy() {
        Logger.warn(LOG_TAG, "Destroying ValvonexCustomEventInterstitial");
        if (adRenderer != null) {
            adRenderer.stop();
            adRenderer = null;
        }
        // Only a ValvonexFullScreenActivity stored under the key is cancelled; the entry is removed
        // either way.
        if (ValueCache.get(fullScreenActivityCacheKey) != null && ValueCache.get(fullScreenActivityCacheKey) instanceof ValvonexFullScreenActivity) {
            ((ValvonexFullScreenActivity)ValueCache.get(fullScreenActivityCacheKey)).cancelActivity();
        }
        ValueCache.remove(fullScreenActivityCacheKey);
        // Clearing the listener and context drops the references this instance held;
        // showInterstitialAd must not be called after this, since it needs the context.
        customEventShowListener = null;
        context = null;
    }

    @Override
    public void loadInterstitialAd(Context context, final CustomEventLoadListener listener, String data, Map<String, Object> localExtras, String serverExtras) {
        // The context is kept for showInterstitialAd, which starts the activity from it.
        this.context = context;

        // Retrieve requestId from localExtras and remember it for later use
        requestId = (String)localExtras.get("valvonexRequestId");

        // Deserialize the SDK-specific data from the custom event data string
        JSONObject customEventObj;
        try {
            customEventObj = new JSONObject(data);
        } catch (JSONException e) {
            Logger.error(LOG_TAG, "Cannot parse custom event data " + data);
            e.printStackTrace();
            // Unparseable data fails with INVALID_AD_CONTENT after the stack trace is printed, and
            // nothing else is set up.
            listener.onAdFailedToLoad(Reason.INVALID_AD_CONTENT);
            return;
        }

        // If fromValue yields null for the zoneType string, the load fails with INTERNAL_SDK and
        // no renderer is created.
        AdType adType = AdType.fromValue(customEventObj.optString("zoneType"));
        if (adType == null) {
            Logger.error(LOG_TAG, "Cannot load custom event because zone type cannot be determined");
            listener.onAdFailedToLoad(Reason.INTERNAL_SDK);
            return;
        }

        // LOADED and FAILED_TO_LOAD reach the load listener. RENDERED, FAILED_TO_RENDER, CLICKED
        // and DISMISSED reach the show listener only after showInterstitialAd has set it, and
        // other event types are ignored.
        AdListener2 rendererListener = new AdListener2() {
            @Override
            public void onEvent(AdEvent event) {
                Logger.warn(LOG_TAG, "Renderer onEvent() called, with event " + event.getType());
                switch (event.getType()) {
                    case LOADED:
                        listener.onAdLoaded();
                        break;
                    case FAILED_TO_LOAD:
                        listener.onAdFailedToLoad(event.getReason());
                        break;
                    case RENDERED:
                        if (customEventShowListener != null) {
                            customEventShowListener.onAdShown();
                        }
                        break;
                    case FAILED_TO_RENDER:
                        if (customEventShowListener != null) {
                            customEventShowListener.onAdFailedToShow(event.getReason());
                        }
                        break;
                    case CLICKED:
                        if (customEventShowListener != null) {
                            customEventShowListener.onAdClicked();
                        }
                        break;
                    case DISMISSED:
                        if (customEventShowListener != null) {
                            customEventShowListener.onAdDismissed();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        String creative = customEventObj.optString("creative", "");
        float adWidth = (float)customEventObj.optDouble("adWidth", 320d);
        float adHeight = (float)customEventObj.optDouble("adHeight", 320d);

        boolean isOmEnabled = customEventObj.optBoolean("isOmEnabled", false);
        String partnerName = customEventObj.optString("omPartnerName", "");
        String serviceScriptUrl = customEventObj.optString("omSdkUrl", "");

        long customJsPassbackTimeout = customEventObj.optLong("customJsPassbackTimeout", 0L);

        // This is kept in a field because it is read only later, when showInterstitialAd puts it
        // in the intent; a missing key gives false.
        suppressCloseButton = customEventObj.optBoolean("suppressCloseButton", false);

        // Create and load the right renderer based on creative type
        adRenderer = AdFactory.createAd(context, requestId, adType, AdFormat.INTERSTITIAL, creative, adWidth, adHeight, isOmEnabled, partnerName, serviceScriptUrl, rendererListener, customJsPassbackTimeout);
        // A null renderer fails the load with INVALID_AD_CONTENT, so load is called only on a
        // renderer that was created.
        if (adRenderer == null) {
            Logger.error(LOG_TAG, "AdRendererFactory returned null for zone type " + adType);
            listener.onAdFailedToLoad(Reason.INVALID_AD_CONTENT);
            return;
        }
        adRenderer.load();
    }

    @Override
    public void showInterstitialAd(CustomEventShowListener listener) {
        customEventShowListener = listener;
        // A new key is made on each call, so each shown activity finds the renderer under its own
        // entry. The intent carries only the key, not the renderer itself.
        String adRendererCacheKey = UUID.randomUUID().toString();
        ValueCache.put(adRendererCacheKey, adRenderer);
        Intent intent = new Intent(context, ValvonexFullScreenActivity.class);
        intent.putExtra("requestId", requestId);
        intent.putExtra("rendererCacheKey", adRendererCacheKey);
        intent.putExtra("fullScreenActivityCacheKey", fullScreenActivityCacheKey);
        intent.putExtra("suppressCloseButton", suppressCloseButton);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
