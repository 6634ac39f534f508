/*
 * Adapts AdMob to the custom event interfaces, loading and showing AdMob banners and interstitials
 * and forwarding AdMob listener events to the load and show listeners. For banners, loadBannerAd
 * only builds an AdView and reports success at once; the real AdMob request is made in
 * showBannerAd, and the view joins the host container when AdMob reports it loaded. For
 * interstitials, loadInterstitialAd requests the ad on the main thread, and showInterstitialAd
 * displays it only once AdMob reports it loaded. A load call must come before a show call, because
 * show posts to the stored context's main looper; destroy releases views and the interstitial on
 * that looper.
 */
package com.valvonex.sdk.customevent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.valvonex.sdk.Reason;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Custom event that loads and shows AdMob banners and interstitials.
 */
public class AdMobCustomEvent implements CustomEventBanner, CustomEventInterstitial {

    /**
     * Internal logging tag.
     */
    private static final String LOG_TAG = AdMobCustomEvent.class.getName();

    private Context context = null;
    /**
     * Shared by all instances; it flips to true when one caller claims SDK initialization, and
     * back to false when that attempt has no parameters or throws.
     */
    private static AtomicBoolean sdkInitialized = new AtomicBoolean(false);

    /**
     * Set by the show methods and read by both AdMob listeners, so show events only reach a caller
     * after a show call; destroy clears it.
     */
    private CustomEventShowListener customEventShowListener = null;

    private AdView adView = null;
    /**
     * Host container given to showBannerAd; the AdView is added to it in the banner's onAdLoaded.
     */
    private ViewGroup valvonexBannerview = null;
    /**
     * Kept from loadBannerAd so showBannerAd can put it into the request extras later.
     */
    private String bannerRequestToken = null;

    private InterstitialAd interstitialAd = null;
    /**
     * Parsed from serverParameter on each load; when present the AdMob request adds it as a test
     * device, and when absent (optString default null) no test device is added.
     */
    private String testDeviceId = null;

    private AdMobCustomEvent() {

    }

    /**
     * @param adUnitId Not used.
     * @return A new instance of the AdMob custom event with which to load ads.
     */
    public static AdMobCustomEvent getInstance(final String adUnitId) {
        // adUnitId is ignored; the ad unit comes from the JSON passed to each load call.
        return new AdMobCustomEvent();
    }

    /**
     * Initializes the AdMob SDK once, using the "appId" from the first parameter.
     *
     * @param activityContext The context to initialize the AdMob SDK with.
     * @param parameters      A List of JSON Strings; the first one holds the AdMob appId.
     */
    public static void initSdk(final Context activityContext, final List<String> parameters) {
        try {
            // getAndSet checks and claims in one atomic step, so of concurrent callers only the
            // first goes on to initialize; the others return at once, even while the first is
            // still working.
            if (sdkInitialized.getAndSet(true)) {
                return;
            } else {
                if (parameters.size() < 1) {
                    // Nothing initialized, so a later call may try again.
                    sdkInitialized.set(false);
                    return;
                }
                // Only the first entry is read. A missing appId gives an empty string from
                // optString rather than an exception, while malformed JSON or a null list throws
                // and lands in the catch.
                final JSONObject jsonObject = new JSONObject(parameters.get(0));
                final String adAppId = jsonObject.optString("appId");
                MobileAds.initialize(activityContext, adAppId);
            }
        } catch (final Exception e) {
            // Releasing the claim lets a later call retry initialization.
            sdkInitialized.set(false);
            new StringBuilder().append("Exception initializing AdMob SDK: ").append(e.toString());
        }
    }

    /**
     * Adds the extras bundle for {@link AdMobValvonexCustomEvent} to the request when that class
     * is an AdMob custom event.
     *
     * @param builder                 The AdMob request builder.
     * @param customEventExtrasBundle The extras to pass to the custom event.
     */
    private void setCustomEventExtrasBundle(final AdRequest.Builder builder, final Bundle customEventExtrasBundle) {
        try {
            // A failed type check is routed to the ClassNotFoundException branch, which ignores
            // it, so the request is built without the extras instead of failing.
            if (!com.google.android.gms.ads.mediation.customevent.CustomEvent.class.isAssignableFrom(AdMobValvonexCustomEvent.class)) {
                throw new ClassNotFoundException();
            }
            builder.addCustomEventExtrasBundle(AdMobValvonexCustomEvent.class, customEventExtrasBundle);
        } catch (final ClassNotFoundException cnfe) {
            // ignored
        } catch (final Exception e) {
            new StringBuilder().append("Exception setting AdMob custom event extras bundle: ").append(e.getMessage());
        }
    }

    // CustomEventBanner -------------------------------------------

    /**
     * Releases the AdMob views, the interstitial and the context on the main thread.
     */
    @Override
    public void destroy() {
        // Without a context (never loaded, or already destroyed) nothing is posted and only the
        // listener is cleared.
        if (context != null) {
            // Teardown runs on the main thread, where Android view operations such as destroy and
            // removeAllViews have to happen; the fields are nulled in the same runnable.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        adView.destroy();
                        adView = null;
                    }
                    if (valvonexBannerview != null) {
                        valvonexBannerview.removeAllViews();
                        valvonexBannerview = null;
                    }
                    if (interstitialAd != null) {
                        interstitialAd.setAdListener(null);
                        interstitialAd = null;
                    }
                    context = null;
                }
            });
        }
        // Cleared at once rather than in the posted runnable, so listener callbacks arriving
        // before that runnable runs are already dropped by their null checks.
        customEventShowListener = null;
    }

    /**
     * @param activityContext         The context to create the AdMob banner with.
     * @param customEventLoadListener A listener (callback interface) for load events.
     * @param serverParameter         A JSON-encoded set of data containing the adUnitId, adSize
     *                                and optional testDeviceId.
     * @param allMediationData        Additional parameters (not used).
     * @param valvonexRequestToken      Request token passed on in the AdMob request extras.
     */
    @Override
    public void loadBannerAd(final Context activityContext, final CustomEventLoadListener customEventLoadListener, final String serverParameter, final Map<String, Object> allMediationData, final String valvonexRequestToken) {
        // Stored for showBannerAd and destroy, which both use its main looper.
        context = activityContext;
        bannerRequestToken = valvonexRequestToken;

        try {
            final JSONObject jsonObject = new JSONObject(serverParameter);
            final String adUnitId = jsonObject.optString("adUnitId");
            final AdSize adSize;
            // An unknown or missing adSize falls back to BANNER, e.g. "foo" or no key at all both
            // give AdSize.BANNER.
            switch (jsonObject.optString("adSize", "")) {
                case "BANNER":
                    adSize = AdSize.BANNER;
                    break;
                case "FULL_BANNER":
                    adSize = AdSize.FULL_BANNER;
                    break;
                case "LARGE_BANNER":
                    adSize = AdSize.LARGE_BANNER;
                    break;
                case "LEADERBOARD":
                    adSize = AdSize.LEADERBOARD;
                    break;
                case "MEDIUM_RECTANGLE":
                    adSize = AdSize.MEDIUM_RECTANGLE;
                    break;
                case "WIDE_SKYSCRAPER":
                    adSize = AdSize.WIDE_SKYSCRAPER;
                    break;
                case "SMART_BANNER":
                    adSize = AdSize.SMART_BANNER;
                    break;
                default:
                    adSize = AdSize.BANNER;
                    break;
            }
            testDeviceId = jsonObject.optString("testDeviceId", null);

            adView = new AdView(activityContext);
            adView.setAdSize(adSize);
            adView.setAdUnitId(adUnitId);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLoaded() {
                    // valvonexBannerview is null when showBannerAd was never called or destroy has
                    // run; that case is reported as INVALID_STATE instead of placing the view.
                    if (valvonexBannerview != null) {
                        // addView throws IllegalStateException for a view that already has a
                        // parent, so a repeated onAdLoaded for the same AdView skips the add but
                        // still reports shown.
                        if (adView.getParent() == null) {
                            valvonexBannerview.addView(adView);
                        }
                        if (customEventShowListener != null) {
                            customEventShowListener.onAdShown();
                        }
                    } else {
                        if (customEventShowListener != null) {
                            customEventShowListener.onAdFailedToShow(Reason.INVALID_STATE);
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (customEventShowListener != null) {
                        customEventShowListener.onAdFailedToShow(Reason.CUSTOM_EVENT_ERROR);
                    }
                }

                @Override
                public void onAdOpened() {
                    if (customEventShowListener != null) {
                        customEventShowListener.onAdClicked();
                    }
                }
            });

            // Reported as loaded as soon as the AdView is configured, before any AdMob request; a
            // real fill or failure only surfaces later through the show listener.
            customEventLoadListener.onAdLoaded();
        } catch (final Exception e) {
            new StringBuilder().append("Exception reading AdMob data and creating AdMob banner: ").append(e.toString());
            // Any exception, e.g. malformed serverParameter JSON, fails the load with
            // CUSTOM_EVENT_ERROR.
            customEventLoadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
        }
    }

    //CustomEventInterstitial -------------------------------------------------

    /**
     * @param activityContext         An Activity context; any other context fails the load.
     * @param customEventLoadListener A listener (callback interface) for load events.
     * @param serverParameter         A JSON-encoded set of data containing the adUnitId and
     *                                optional testDeviceId.
     * @param allMediationData        Additional parameters (not used).
     * @param valvonexRequestToken      Request token passed on in the AdMob request extras.
     */
    @Override
    public void loadInterstitialAd(final Context activityContext, final CustomEventLoadListener customEventLoadListener, final String serverParameter, final Map<String, Object> allMediationData, final String valvonexRequestToken) {
        context = activityContext;
        // Non-Activity contexts fail at once; context is still stored, so a later show call
        // reports INVALID_STATE from the null interstitial instead of throwing.
        if (!(activityContext instanceof Activity)) {
            customEventLoadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
        } else {
            // Creation and the AdMob request run on the main thread; the load outcome reaches the
            // caller later through the AdMob listener, not through this method.
            new Handler(activityContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final JSONObject jsonObject = new JSONObject(serverParameter);
                        final String adUnitId = jsonObject.optString("adUnitId");
                        testDeviceId = jsonObject.optString("testDeviceId", null);
                        interstitialAd = new InterstitialAd(activityContext);
                        interstitialAd.setAdUnitId(adUnitId);
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                if (customEventShowListener != null) {
                                    customEventShowListener.onAdClicked();
                                }
                            }

                            @Override
                            public void onAdClosed() {
                                if (customEventShowListener != null) {
                                    customEventShowListener.onAdDismissed();
                                }
                            }

                            @Override
                            public void onAdLoaded() {
                                // Load outcomes go to the load listener captured from this call,
                                // while click, close and open events go through the field set by
                                // showInterstitialAd.
                                if (customEventLoadListener != null) {
                                    customEventLoadListener.onAdLoaded();
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                if (customEventLoadListener != null) {
                                    customEventLoadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
                                }
                            }

                            @Override
                            public void onAdOpened() {
                                // onAdOpened means the interstitial is on screen, so it maps to
                                // onAdShown.
                                if (customEventShowListener != null) {
                                    customEventShowListener.onAdShown();
                                }
                            }
                        });

                        final AdRequest.Builder builder = new AdRequest.Builder();
                        if (testDeviceId != null) builder.addTestDevice(testDeviceId);
                        final Bundle extras = new Bundle();
                        // The token travels in the extras under VALVONEX_REQUEST_TOKEN, the key
                        // AdMobValvonexCustomEvent reads back.
                        extras.putString("VALVONEX_REQUEST_TOKEN", valvonexRequestToken);
                        setCustomEventExtrasBundle(builder, extras);
                        interstitialAd.loadAd(builder.build());
                    } catch (final Exception e) {
                        new StringBuilder().append("Exception reading AdMob data and creating AdMob interstitial: ").append(e.toString());
                        customEventLoadListener.onAdFailedToLoad(Reason.CUSTOM_EVENT_ERROR);
                    }
                }
            });
        }
    }

    /**
     * @param valvonexBannerview  A view container to add the banner view to once it has loaded.
     * @param showListener A listener (callback interface) for show events.
     */
    @Override
    public void showBannerAd(ViewGroup valvonexBannerview, CustomEventShowListener showListener) {
        // Needs a prior loadBannerAd: context supplies the looper, and adView must exist or the
        // posted runnable reports INVALID_STATE.
        this.valvonexBannerview = valvonexBannerview;
        customEventShowListener = showListener;

        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adView == null) {
                    showListener.onAdFailedToShow(Reason.INVALID_STATE);
                    return;
                }
                // A fresh request is built on every call, so each show call asks AdMob to load the
                // same AdView again.
                final AdRequest.Builder builder = new AdRequest.Builder();
                if (testDeviceId != null) builder.addTestDevice(testDeviceId);

                final Bundle extras = new Bundle();
                extras.putString("VALVONEX_REQUEST_TOKEN", bannerRequestToken);
                setCustomEventExtrasBundle(builder, extras);
                adView.loadAd(builder.build());
            }
        });
    }

    /**
     * @param showListener  A listener (callback interface) for show events.
     */
    @Override
    public void showInterstitialAd(final CustomEventShowListener showListener) {
        customEventShowListener = showListener;
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A missing interstitial (failed load, non-Activity context or destroyed) and one
                // AdMob has not finished loading both fail with INVALID_STATE; only a loaded ad is
                // shown, and its later events flow through the AdMob listener.
                if (interstitialAd == null) {
                    if (showListener != null) {
                        showListener.onAdFailedToShow(Reason.INVALID_STATE);
                    }
                } else if (!interstitialAd.isLoaded()) {
                    if (showListener != null) {
                        showListener.onAdFailedToShow(Reason.INVALID_STATE);
                    }
                } else {
                    interstitialAd.show();
                }
            }
        });
    }

    public static String getVersion() {
        return "18.3.0";
    }
}
