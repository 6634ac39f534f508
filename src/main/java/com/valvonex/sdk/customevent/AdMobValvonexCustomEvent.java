/*
 * Serves as an AdMob mediation custom event that fills banner and interstitial slots with
 * ValvonexBanner and ValvonexInterstitial ads. Each request parses appId and zoneId from the JSON
 * params, builds the ad with the request token from the extras, and wires a listener whose events
 * are posted to the context's main looper and forwarded to the AdMob listener. A new thread then
 * initializes ValvonexSdk at most once per process, blocking until it answers, and starts the ad
 * load with zoneId. onDestroy releases both ads, and showInterstitial shows the interstitial if
 * one exists.
 */
package com.valvonex.sdk.customevent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexBanner;
import com.valvonex.sdk.ValvonexBannerListener;
import com.valvonex.sdk.ValvonexInterstitial;
import com.valvonex.sdk.ValvonexInterstitialListener;
import com.valvonex.sdk.ValvonexSdk;
import com.valvonex.sdk.ValvonexSdkListener;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class AdMobValvonexCustomEvent implements com.google.android.gms.ads.mediation.customevent.CustomEventBanner,
        com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial {

    /**
     * Starting value for appId and zoneId before parsing; a parse failure returns early, so this
     * value never reaches initSdk or loadAd.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Also the lock in initSdk; it is true from the moment an attempt starts until that attempt
     * fails.
     */
    private static final AtomicBoolean sdkInitialized = new AtomicBoolean(false);

    private ValvonexBanner banner = null;
    private ValvonexInterstitial interstitial = null;

    /**
     * Initializes the SDK once and blocks until it reports success or failure.
     *
     * @param context The context to initialize the SDK with.
     * @param appId   The App ID.
     */
    private static void initSdk(final Context context, final int appId) {
        // Holding the lock through the whole wait makes concurrent callers queue: if two requests
        // arrive, the first initializes while the second blocks, then the second sees true and
        // returns, or false after a failure and tries again itself.
        synchronized (sdkInitialized) {
            if (sdkInitialized.get()) {
                return;
            }
            // Set before the callbacks arrive, so a success needs no further write.
            sdkInitialized.set(true);
            new StringBuilder().append("Attempting to init ADNET SDK with appId=").append(appId);
            final AtomicBoolean finished = new AtomicBoolean(false);
            ValvonexSdk.init(context, appId, new ValvonexSdkListener() {
                @Override
                public void onSdkFailedToInitialize(final Reason why) {
                    // A later ad request tries again.
                    sdkInitialized.set(false);
                    // Either callback ends the wait in the polling loop below.
                    finished.set(true);
                }

                @Override
                public void onSdkInitialized() {
                    finished.set(true);
                }
            });
            // Polls every 250 ms until a callback sets finished, holding the calling thread; both
            // request methods call this from a new thread, not the main thread.
            while (!finished.get()) {
                try {
                    Thread.sleep(250);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // CustomEventBanner -------------------------------------------

    /**
     * Destroys the loaded banner and interstitial.
     */
    @Override
    public void onDestroy() {
        // Both ads are destroyed whichever request created them, and nulling the fields makes a
        // loader thread that has not yet read them skip loadAd.
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * @param context  The context to create the banner with.
     * @param listener Listener
     * @param params   JSON-formatted parameters holding appId and zoneId.
     * @param mreq     The mediation request (not used).
     * @param extras   Extras; may hold the request token.
     */
    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener, final String params, final AdSize size, final MediationAdRequest mreq, final Bundle extras) {
        new StringBuilder().append("Attempting to load ADNET banner with parameter=").append(params);
        // The Runnable below can only capture effectively final locals, so the parsed ids are kept
        // in final AtomicInteger holders.
        final AtomicInteger appId = new AtomicInteger(DEFAULT_VALUE);
        final AtomicInteger zoneId = new AtomicInteger(DEFAULT_VALUE);
        try {
            final JSONObject jsonObject = new JSONObject(params);
            // getInt throws if a key is missing or not numeric, e.g. {"appId":5} without zoneId
            // fails the load with code 1 and returns before any banner is built.
            appId.set(jsonObject.getInt("appId"));
            zoneId.set(jsonObject.getInt("zoneId"));
        } catch (final Exception e) {
            new StringBuilder().append("Unable to parse custom event params '").append(params).append("'");
            listener.onAdFailedToLoad(1);
            return;
        }

        // size and mreq are not read; the banner is built from the context alone.
        banner = new ValvonexBanner(context);
        // Without extras no token is set; with extras lacking the VALVONEX_REQUEST_TOKEN key, the
        // default null is passed.
        if (extras != null) {
            banner.setRequestToken(extras.getString("VALVONEX_REQUEST_TOKEN", null));
        }
        banner.updateRefreshIntervalFromServer(0);
        // Every callback below posts to the context's main looper and catches exceptions thrown by
        // the AdMob listener, printing them instead of letting them propagate.
        banner.setAdListener(new ValvonexBannerListener() {
            @Override
            public void onAdClicked(final ValvonexBanner ad) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onAdClicked();
                            // A click is reported to AdMob as both a click and leaving the
                            // application.
                            listener.onAdLeftApplication();
                        } catch (final Exception e) {
                            new StringBuilder().append("Exception calling onAdClicked() or onAdLeftApplication() on AdMob listener: ").append(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAdFailed(final ValvonexBanner ad, final Reason reason) {
                new StringBuilder().append("ADNET banner failed to load: ").append(reason);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        int errorCode;
                        // NO_FILL becomes error code 3; every other reason becomes 2.
                        switch (reason) {
                            case NO_FILL:
                                errorCode = 3;
                                break;
                            default:
                                errorCode = 2;
                                break;
                        }
                        try {
                            listener.onAdFailedToLoad(errorCode);
                        } catch (final Exception e) {
                            new StringBuilder().append("Exception calling onAdFailedToLoad() on AdMob listener: ").append(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAdLoaded(final ValvonexBanner ad) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The loaded ValvonexBanner itself is handed to AdMob as the view to
                            // display.
                            listener.onAdLoaded(ad);
                        } catch (final Exception e) {
                            new StringBuilder().append("Exception calling onAdLoaded()on AdMob listener: ").append(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loading waits for initSdk to return on this thread and starts afterwards whether
                // initialization succeeded or failed.
                initSdk(context, appId.get());
                // Read once, since onDestroy may clear the field on the main thread meanwhile.
                final ValvonexBanner loadingBanner = banner;
                if (loadingBanner != null) {
                    loadingBanner.loadAd(zoneId.get());
                }
            }
        }).start();

    }

    //CustomEventInterstitial -------------------------------------------------

    @Override
    public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener listener, final String params, final MediationAdRequest mreq, final Bundle extras) {
        new StringBuilder().append("Attempting to load ADNET interstitial with parameter=").append(params);
        final AtomicInteger appId = new AtomicInteger(DEFAULT_VALUE);
        final AtomicInteger zoneId = new AtomicInteger(DEFAULT_VALUE);
        try {
            final JSONObject jsonObject = new JSONObject(params);
            appId.set(jsonObject.getInt("appId"));
            zoneId.set(jsonObject.getInt("zoneId"));
        } catch (final Exception e) {
            new StringBuilder().append("Unable to parse custom event params '").append(params).append("'");
            listener.onAdFailedToLoad(1);
            return;
        }

        interstitial = new ValvonexInterstitial(context);
        if (extras != null) {
            interstitial.setRequestToken(extras.getString("VALVONEX_REQUEST_TOKEN", null));
        }
        // Interstitial callbacks follow the banner pattern: posted to the main looper, with
        // listener exceptions caught and printed.
        interstitial.setAdListener(new ValvonexInterstitialListener() {
            @Override
            public void onAdClicked(final ValvonexInterstitial ad) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onAdClicked();
                            listener.onAdLeftApplication();
                        } catch (final Exception e) {
                            new StringBuilder().append("Exception calling onAdClicked() or onAdLeftApplication() on AdMob listener: ").append(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAdDismissed(final ValvonexInterstitial ad) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Dismissal maps to AdMob's onAdClosed.
                            listener.onAdClosed();
                        } catch (final Exception e) {
                            new StringBuilder().append("Exception calling onAdClosed() on AdMob listener: ").append(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(final ValvonexInterstitial ad, final Reason reason) {
                new StringBuilder().append("ADNET interstitial failed to load: ").append(reason);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        int errorCode;
                        switch (reason) {
                            case NO_FILL:
                                errorCode = 3;
                                break;
                            default:
                                errorCode = 2;
                                break;
                        }
                        try {
                            listener.onAdFailedToLoad(errorCode);
                        } catch (final Exception e) {
                            new StringBuilder().append("Exception calling onAdFailedToLoad() on AdMob listener: ").append(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAdFailedToShow(final ValvonexInterstitial ad, final Reason reason) {
                new StringBuilder().append("ADNET interstitial failed to show: ").append(reason);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A failed show is reported to AdMob as a load failure with code 2,
                            // the same code used for non-NO_FILL load failures.
                            listener.onAdFailedToLoad(2);
                        } catch (final Exception e) {
                            new StringBuilder().append("Exception calling onAdFailedToLoad() on AdMob listener: ").append(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAdLoaded(final ValvonexInterstitial ad) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onAdLoaded();
                        } catch (final Exception e) {
                            new StringBuilder().append("Exception calling onAdLoaded() on AdMob listener: ").append(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAdShown(final ValvonexInterstitial ad) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Being shown maps to AdMob's onAdOpened.
                            listener.onAdOpened();
                        } catch (final Exception e) {
                            new StringBuilder().append("Exception calling onAdOpened() on AdMob listener: ").append(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same sequence as the banner: block on initSdk here, then load the interstitial
                // with zoneId if it still exists.
                initSdk(context, appId.get());
                // Read once, since onDestroy may clear the field on the main thread meanwhile.
                final ValvonexInterstitial loadingInterstitial = interstitial;
                if (loadingInterstitial != null) {
                    loadingInterstitial.loadAd(zoneId.get());
                }
            }
        }).start();

    }

    @Override
    public void showInterstitial() {
        // Does nothing if no interstitial was requested, parsing failed, or onDestroy has cleared
        // it.
        if (interstitial != null) {
            interstitial.showAd();
        }
    }
}
