/*
 * Loads and shows a banner ad by parsing the JSON data string, creating a renderer through
 * AdFactory and turning the renderer's events into load and show callbacks. Calls must go in
 * order: loadBannerAd creates and loads the renderer, showBannerAd stores the container and show
 * listener and starts it, and destroy tears both down. The container, renderer and show listener
 * are fields shared between these methods and the renderer listener. View work is posted to the
 * main looper.
 */
package com.valvonex.sdk.customevent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.valvonex.sdk.Reason;

import java.util.Map;

import ad.core.Ad;
import ad.core.AdEvent;
import ad.core.AdFactory;
import ad.core.AdFormat;
import ad.core.AdListener2;
import ad.core.AdType;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

public class ValvonexCustomEventBanner implements CustomEventBanner {

    private static final String LOG_TAG = "ValvonexCustomEventBanner";

    private Ad adRenderer = null;
    private String requestId;
    private ViewGroup bannerView = null;
    private CustomEventShowListener customEventShowListener = null;

    private ValvonexCustomEventBanner() {
        // Private constructor, enforces use of static factory method below
    }

    /**
     * The data argument is not used here; loadBannerAd parses its own data argument instead.
     */
    public static ValvonexCustomEventBanner getInstance(String data) {
        ValvonexCustomEventBanner instance = new ValvonexCustomEventBanner();
        return instance;
    }

    @Override
    public void destroy() {
        Logger.warn(LOG_TAG, "Destroying ValvonexCustomEventBanner");
        // This work is posted to the main looper because it touches the container view, which
        // Android lets only the main thread change. The fields are cleared there too, after the
        // views are removed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (bannerView != null) {
                    bannerView.removeAllViews();
                    bannerView = null;
                }
                if (adRenderer != null) {
                    adRenderer.stop();
                    adRenderer = null;
                }
                customEventShowListener = null;
            }
        });
    }

    @Override
    public void loadBannerAd(Context context, final CustomEventLoadListener listener, String data, Map<String, Object> localExtras, String serverExtras) {
        // Retrieve requestId from localExtras and remember it for later use
        requestId = (String)localExtras.get("valvonexRequestId");

        // Deserialize the SDK-specific data from the custom event data string
        JSONObject customEventObj;
        try {
            customEventObj = new JSONObject(data);
        } catch (JSONException e) {
            Logger.error(LOG_TAG, "Cannot parse custom event data " + data);
            listener.onAdFailedToLoad(Reason.INTERNAL_SDK);
            return;
        }

        // A missing key is read as an empty string. If fromValue yields null, the load fails with
        // INTERNAL_SDK before any renderer is created.
        AdType adType = AdType.fromValue(customEventObj.optString("zoneType"));
        if (adType == null) {
            Logger.error(LOG_TAG, "Cannot load custom event because zone type cannot be determined");
            listener.onAdFailedToLoad(Reason.INTERNAL_SDK);
            return;
        }

        // Only LOADED and FAILED_TO_LOAD go to the load listener. Later events go to the show
        // listener and are dropped while showBannerAd has not yet set it, or after destroy has
        // cleared it.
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
                        // Adding the renderer's view is posted to the main looper because views
                        // must be changed on the main thread. onAdShown is reported only when that
                        // post runs, and the view is skipped if the container is null by then.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                if (bannerView != null) {
                                    bannerView.addView(adRenderer.getView());
                                }
                                if (customEventShowListener != null) {
                                    customEventShowListener.onAdShown();
                                }
                            }
                        });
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
                    case EXPANDED:
                        if (customEventShowListener != null) {
                            customEventShowListener.onAdExpanded();
                        }
                        break;
                    case COLLAPSED:
                        if (customEventShowListener != null) {
                            customEventShowListener.onAdCollapsed();
                        }
                        break;
                    case VIDEO_STARTED:
                        if (customEventShowListener != null) {
                            customEventShowListener.onAdVideoStarted();
                        }
                        break;
                    case VIDEO_COMPLETED:
                        if (customEventShowListener != null) {
                            customEventShowListener.onAdVideoCompleted();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // These defaults apply when a key is absent: an empty creative, a 320 by 320 size, OM off,
        // empty OM strings and a zero passback timeout.
        String creative = customEventObj.optString("creative", "");
        float adWidth = (float)customEventObj.optDouble("adWidth", 320d);
        float adHeight = (float)customEventObj.optDouble("adHeight", 320d);

        boolean isOmEnabled = customEventObj.optBoolean("isOmEnabled", false);
        String partnerName = customEventObj.optString("omPartnerName", "");
        String serviceScriptUrl = customEventObj.optString("omSdkUrl", "");

        long customJsPassbackTimeout = customEventObj.optLong("customJsPassbackTimeout", 0L);

        // Create and load the right renderer based on creative type
        adRenderer = AdFactory.createAd(context, requestId, adType, AdFormat.BANNER, creative, adWidth, adHeight, isOmEnabled, partnerName, serviceScriptUrl, rendererListener, customJsPassbackTimeout);
        // A null renderer means AdFactory could not build one for this zone type or content, and
        // this is reported as INVALID_AD_CONTENT.
        if (adRenderer == null) {
            Logger.error(LOG_TAG, "AdRendererFactory returned null for zone type " + adType);
            listener.onAdFailedToLoad(Reason.INVALID_AD_CONTENT);
            return;
        }
        adRenderer.load();
    }

    @Override
    public void showBannerAd(ViewGroup adView, CustomEventShowListener listener) {
        // Expects loadBannerAd to have created adRenderer. The container and listener are stored
        // before start so that RENDERED and later events find them.
        bannerView = adView;
        customEventShowListener = listener;
        adRenderer.start();
    }
}
