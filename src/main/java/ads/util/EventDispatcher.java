/*
 * Static helpers that forward banner, interstitial and SDK-initialization callbacks to a listener,
 * each by starting a fresh thread that checks its arguments, calls the one matching listener
 * method and swallows whatever it throws. No state is shared and nothing is queued, so two events
 * fired back to back run on independent threads and can reach the listener in either order, or at
 * the same time. The caller's thread returns without waiting for the listener to run.
 */
package ads.util;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexBanner;
import com.valvonex.sdk.ValvonexBannerListener;
import com.valvonex.sdk.ValvonexInterstitial;
import com.valvonex.sdk.ValvonexInterstitialListener;
import com.valvonex.sdk.ValvonexSdkListener;

/**
 * Delivers each SDK event to its listener on a new thread; exceptions thrown by listeners are logged.
 */
public class EventDispatcher {

    /**
     * Returns as soon as the thread is started; the listener and banner are final parameters so
     * the anonymous Runnable can still read them after this method has returned.
     */
    public static void fireBannerClicked(final ValvonexBannerListener bannerListener, final ValvonexBanner bannerView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The null checks run on the new thread, so a thread is started even when there is
                // nothing to notify; a null listener or a null banner makes the event a silent
                // no-op.
                if (bannerListener != null && bannerView != null) {
                    try {
                        bannerListener.onAdClicked(bannerView);
                    } catch (Throwable t) {
                        Logger.error("SdkEventHandler", "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Same pattern as the banner version, but both interstitial arguments must be non-null for
     * onAdClicked to be called.
     */
    public static void fireInterstitialClicked(final ValvonexInterstitialListener interstitialListener, final ValvonexInterstitial interstitialView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null && interstitialView != null) {
                    try {
                        interstitialListener.onAdClicked(interstitialView);
                    } catch (Throwable t) {
                        Logger.error("SdkEventHandler", "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Collapsed and expanded events for one banner each get their own thread, so an expand fired
     * just before a collapse is not guaranteed to be seen first.
     */
    public static void fireBannerCollapsed(final ValvonexBannerListener bannerListener, final ValvonexBanner bannerView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bannerListener != null && bannerView != null) {
                    try {
                        bannerListener.onAdCollapsed(bannerView);
                    } catch (Throwable t) {
                        Logger.error("SdkEventHandler", "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Dismissal is dispatched like the other interstitial events and is not tied to any earlier
     * shown event.
     */
    public static void fireInterstitialDismissed(final ValvonexInterstitialListener interstitialListener, final ValvonexInterstitial interstitialView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null && interstitialView != null) {
                    try {
                        interstitialListener.onAdDismissed(interstitialView);
                    } catch (Throwable t) {
                        Logger.error("SdkEventHandler", "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    public static void fireBannerExpanded(final ValvonexBannerListener bannerListener, final ValvonexBanner bannerView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bannerListener != null && bannerView != null) {
                    try {
                        bannerListener.onAdExpanded(bannerView);
                    } catch (Throwable t) {
                        Logger.error("SdkEventHandler", "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    public static void fireBannerFailed(final ValvonexBannerListener bannerListener, final ValvonexBanner bannerView, final Reason failureReason) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bannerListener != null && bannerView != null) {
                    try {
                        // A null failure reason is replaced before the call, so
                        // fireBannerFailed(listener, banner, null) delivers Reason.UNKNOWN to
                        // onAdFailed instead of null.
                        Reason reason = failureReason != null ? failureReason : Reason.UNKNOWN;
                        bannerListener.onAdFailed(bannerView, reason);
                    } catch (Throwable t) {
                        Logger.error("SdkEventHandler", "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    public static void fireInterstitialFailedToLoad(final ValvonexInterstitialListener interstitialListener, final ValvonexInterstitial interstitialView, final Reason failureReason) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null && interstitialView != null) {
                    try {
                        // As with banners, a missing load-failure reason becomes Reason.UNKNOWN
                        // before onAdFailedToLoad runs.
                        Reason reason = failureReason != null ? failureReason : Reason.UNKNOWN;
                        interstitialListener.onAdFailedToLoad(interstitialView, reason);
                    } catch (Throwable t) {
                        Logger.error("SdkEventHandler", "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    public static void fireInterstitialFailedToShow(final ValvonexInterstitialListener interstitialListener, final ValvonexInterstitial interstitialView, final Reason failureReason) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null && interstitialView != null) {
                    try {
                        // Show failures get the same Reason.UNKNOWN fallback, so load and show
                        // failures handle a null reason the same way.
                        Reason reason = failureReason != null ? failureReason : Reason.UNKNOWN;
                        interstitialListener.onAdFailedToShow(interstitialView, reason);
                    } catch (Throwable t) {
                        Logger.error("SdkEventHandler", "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Load success carries no reason argument, so only the listener and the banner are checked.
     */
    public static void fireBannerLoaded(final ValvonexBannerListener bannerListener, final ValvonexBanner bannerView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bannerListener != null && bannerView != null) {
                    try {
                        bannerListener.onAdLoaded(bannerView);
                    } catch (Throwable t) {
                        Logger.error("SdkEventHandler", "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Loaded and shown interstitial events are dispatched independently; firing loaded first does
     * not make the listener handle it before shown.
     */
    public static void fireInterstitialLoaded(final ValvonexInterstitialListener interstitialListener, final ValvonexInterstitial interstitialView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null && interstitialView != null) {
                    try {
                        interstitialListener.onAdLoaded(interstitialView);
                    } catch (Throwable t) {
                        Logger.error("SdkEventHandler", "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    public static void fireInterstitialShown(final ValvonexInterstitialListener interstitialListener, final ValvonexInterstitial interstitialView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null && interstitialView != null) {
                    try {
                        interstitialListener.onAdShown(interstitialView);
                    } catch (Throwable t) {
                        Logger.error("SdkEventHandler", "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Video started and completed events also run on separate threads, so for a short video the
     * completed callback may run before or alongside the started one.
     */
    public static void fireBannerVideoCompleted(final ValvonexBannerListener bannerListener, final ValvonexBanner bannerView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bannerListener != null && bannerView != null) {
                    try {
                        bannerListener.onAdVideoCompleted(bannerView);
                    } catch (Throwable t) {
                        Logger.error("SdkEventHandler", "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Because listener methods may run concurrently on different threads, any state a listener
     * shares between its callbacks needs its own synchronization.
     */
    public static void fireBannerVideoStarted(final ValvonexBannerListener bannerListener, final ValvonexBanner bannerView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bannerListener != null && bannerView != null) {
                    try {
                        bannerListener.onAdVideoStarted(bannerView);
                    } catch (Throwable t) {
                        Logger.error("SdkEventHandler", "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Unlike the ad failure helpers, this passes failureReason through unchanged, so
     * onSdkFailedToInitialize can receive null.
     */
    public static void fireSdkFailedToInitialize(final ValvonexSdkListener sdkListener, final Reason failureReason) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the listener is checked because SDK events carry no ad object.
                if (sdkListener != null) {
                    try {
                        sdkListener.onSdkFailedToInitialize(failureReason);
                    } catch (Throwable t) {
                        Logger.error("SdkEventHandler", "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Takes only the listener; like every helper here it gives the caller no way to wait for the
     * callback or learn whether it ran.
     */
    public static void fireSdkInitialized(final ValvonexSdkListener sdkListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (sdkListener != null) {
                    try {
                        sdkListener.onSdkInitialized();
                    } catch (Throwable t) {
                        Logger.error("SdkEventHandler", "Exception firing SDK event: " + t.toString());
                    }
                }
            }
        }).start();
    }

}
