/*
 * Renders a VAST ad in a WebView inside a black RelativeLayout and turns calls from the page's
 * script into ad events. load builds the WebView on the activity's main thread, exposes this
 * object to page script and loads the markup, optionally wrapped for open measurement. start waits
 * up to three seconds for the page to finish, then sizes the WebView and calls startAd() on the
 * main thread. stop marks the renderer destroyed, drops its listeners and, half a second later,
 * clears the container and runs destroy, which frees the WebView one second after that. Several
 * script callbacks use atomic flags so their event fires at most once, and only an Activity
 * context can load.
 */
package ad.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ad.DefaultWebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import ads.AdEventDispatcher;
import ads.AdEventListener;
import ads.util.ActivityLifecycleAdapter;
import ads.util.Logger;
import ads.util.ViewUtils;
import app.measurement.OmFacade;

public class WebViewVastAdRenderer extends AbstractAd {
    private static final String TAG = "WebViewVastAdRenderer";

    /**
     * The scheme follows whether cleartext traffic is permitted; the value is passed as the base
     * URL to loadDataWithBaseURL, so relative references in the markup resolve against it.
     */
    private final static String baseUrl = (ViewUtils.isCleartextPermitted() ? "http" : "https") + "://webview-base.example";

    private String adId;
    private String markup;
    private Activity activity = null;
    private WebView webView = null;
    private RelativeLayout container;

    /**
     * failedToLoad is shared by the WebView error callback and onVastAdFailedToLoad, so only the
     * first of them reports FAILED_TO_LOAD.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);
    private AtomicBoolean failedToLoad = new AtomicBoolean(false);

    private AtomicBoolean started = new AtomicBoolean(false);
    private AtomicBoolean failedToStart = new AtomicBoolean(false);
    /**
     * closed lets destroy run once; destroyed is set by stop and makes the loaded and started
     * callbacks and the posted start work return early.
     */
    private AtomicBoolean closed = new AtomicBoolean(false);
    private AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * Time of the last ACTION_DOWN on the WebView; while it is 0, the current time minus 0 is far
     * above 1000, so no URL counts as user initiated before the first touch.
     */
    private AtomicLong lastTouchTime = new AtomicLong(0);
    private AdEventListener eventListener;

    /**
     * Pixel size from the constructor; both stay 0 when the context is not an Activity.
     */
    private int width = 0;
    private int height = 0;

    private AtomicBoolean videoCompleted = new AtomicBoolean(false);

    private boolean omEnabled = false;
    private String omPartnerName = null;
    private String omContentUrl = null;
    /**
     * Counted down once in onPageFinished; start waits on it before starting the content.
     */
    private CountDownLatch sessionReady = new CountDownLatch(1);

    private ActivityLifecycleAdapter lifecycleCallbacks;

    /**
     * True when the last touch is under one second old: a touch at 10000 ms and a URL request at
     * 10400 ms gives 400 < 1000, so the URL is opened.
     */
    private boolean isRecentUserInteraction() {
        long currentTime = System.currentTimeMillis();
        return (currentTime - lastTouchTime.get()) < 1000;
    }

    public WebViewVastAdRenderer(Context context, String adId, String markup, float widthDp, float heightDp,
                                 final AdFormat format, AdListener2 listener, boolean omEnabled,
                                 String omPartnerName, String omContentUrl) {
        super(listener);

        // With a non-Activity context the renderer stays unset: activity and container are null,
        // so load reports INVALID_PARAM and getView returns null.
        if (!(context instanceof Activity)) {
            return;
        }

        this.activity = (Activity) context;
        this.adId = adId;
        this.markup = markup;
        this.omEnabled = omEnabled;
        this.omPartnerName = omPartnerName;
        this.omContentUrl = omContentUrl;

        // convert ad width/height to current screen.
        width = ViewUtils.dpToPx(context, widthDp);
        height = ViewUtils.dpToPx(context, heightDp);

        // Interstitials fill the parent; other formats use the converted pixel size, centered.
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                (format == AdFormat.INTERSTITIAL ? RelativeLayout.LayoutParams.MATCH_PARENT : width),
                (format == AdFormat.INTERSTITIAL ? RelativeLayout.LayoutParams.MATCH_PARENT : height));
        webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        container = new RelativeLayout(context);
        container.setLayoutParams(webViewParams);
        container.setBackgroundColor(Color.BLACK);

        // The callbacks are registered on the application, so events arrive for every activity and
        // are compared with this ad's activity. Pausing applies to every format, resuming only to
        // banners.
        lifecycleCallbacks = new ActivityLifecycleAdapter() {
            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == WebViewVastAdRenderer.this.activity) {
                    pauseAd();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (format == AdFormat.BANNER && activity == WebViewVastAdRenderer.this.activity) {
                    resumeAd();
                }
            }
        };

        ((Activity) context).getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void pauseAd() {
        ViewUtils.evaluateJs(webView, "pauseAd();");
    }

    public void resumeAd() {
        // don't resume after video has completed.
        if (!videoCompleted.get()) {
            ViewUtils.evaluateJs(webView, "resumeAd();");
        }
    }

    @Override
    public void destroy() {
        // this should only be executed once.
        if (closed.getAndSet(true)) {
            return;
        }

        if (omEnabled) {
            OmFacade.destroy(adId);
        }

        if (webView != null) {
            // remove webview from its parent.
            if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }

            ViewUtils.evaluateJs(webView, "dismissAd();");

            // destroy webview after one second.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.destroyWebView(webView);
                    webView = null;
                }
            }, 1000);
        }
    }

    @Override
    public void stop() {
        // Set before anything else so pending main-thread work and the loaded and started
        // callbacks see it and stop dispatching.
        destroyed.set(true);
        super.clearListenersLater();

        if (activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        lifecycleCallbacks = null;

        // Removes the listener registered under this ad id.
        AdEventDispatcher.removeListener(adId, eventListener);
        eventListener = null;

        // After 500 ms on the main looper the container is emptied and destroy runs, which defers
        // freeing the WebView by another second; the activity reference is dropped last.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (container != null) {
                    container.removeAllViews();
                    container = null;
                }

                destroy();

                activity = null;
            }
        }, 500);
    }

    /**
     * Called from page script.
     */
    @JavascriptInterface
    public void didFinishVideo() {
        // Marks completion so resumeAd no longer restarts playback.
        videoCompleted.set(true);
        dispatchEvent(new AdEvent(AdEvent.EventType.VIDEO_COMPLETED));
    }

    @Override
    public void dismiss() {
        // Tells the page to dismiss, reports DISMISSED, then schedules listener cleanup through
        // the base class.
        ViewUtils.evaluateJs(webView, "dismissAd();");
        dispatchEvent(new AdEvent(AdEvent.EventType.DISMISSED));
        clearListenersLater();
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void load() {
        // activity is null only when the constructor received a non-Activity context.
        if (activity == null) {
            Logger.debug(TAG, "Cannot load VAST ad because context is not of type activity");
            dispatchEvent(new AdEvent(AdEvent.EventType.FAILED_TO_LOAD, Reason.INVALID_PARAM));
            return;
        }

        // The WebView is created and used on the activity's main thread, as Android requires for
        // WebView.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // create an ad session if open measurement is enabled.
                    if (omEnabled) {
                        // The session is created before the WebView because notifyAdViewReady and
                        // injectCreative both look it up by adId later.
                        OmFacade.create(adId, WebViewVastAdRenderer.this, omPartnerName, omContentUrl);
                    }

                    // create webview and prepare it to receive custom js events.
                    webView = DefaultWebView.create(activity);
                    // Exposes this object's @JavascriptInterface methods to page script under this
                    // name.
                    webView.addJavascriptInterface(WebViewVastAdRenderer.this, "ValvonexVASTJS");
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);

                            // associate webview with the corresponding ad session
                            // if open measurement is enabled.
                            if (omEnabled) {
                                OmFacade.notifyAdViewReady(adId, webView);
                            }

                            // Releases start's wait; if loading fails before the page finishes,
                            // start waits the full three seconds.
                            sessionReady.countDown();
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            Logger.debug(TAG, "WebView onReceivedError() called with error code " + errorCode + " and description " + description);

                            if (!failedToLoad.getAndSet(true)) {
                                dispatchEvent(new AdEvent(AdEvent.EventType.FAILED_TO_LOAD,
                                        Reason.INVALID_AD_CONTENT));
                            }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // A URL requested within a second of a touch opens in an external
                            // activity and counts as a click; returning true keeps the WebView
                            // from loading it. Without a recent touch, false lets the WebView load
                            // the URL itself. If starting the activity throws, the error is
                            // logged, no CLICKED fires, and true is still returned.
                            if (isRecentUserInteraction()) {
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    dispatchEvent(new AdEvent(AdEvent.EventType.CLICKED));
                                } catch (ActivityNotFoundException e) {
                                    Logger.error(TAG, "Cannot handle ad click because no web browser is installed");
                                } catch (Exception e) {
                                    Logger.error(TAG, "Exception handling ad click: " + e.toString());
                                }
                            } else {
                                Logger.warn(TAG, "URL requested with no recent user interaction.  Will not open URL in web browser.");
                                return false;
                            }

                            return true;
                        }
                    });

                    webView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            // Only ACTION_DOWN is recorded; returning false lets the touch still
                            // reach the WebView.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                lastTouchTime.set(System.currentTimeMillis());
                            }

                            return false;
                        }
                    });

                    // add webview to ad container.
                    container.addView(webView);

                    // inject open measurement content into ad html.
                    if (omEnabled) {
                        // The markup field is replaced by the injected version before it is
                        // loaded.
                        markup = OmFacade.injectCreative(adId, markup);
                    }

                    // load html content.
                    webView.loadDataWithBaseURL(baseUrl, markup, "text/html", "utf-8", null);
                } catch (Exception e) {
                    // Any exception while building the WebView reports FAILED_TO_LOAD with
                    // UNKNOWN; this path does not check or set failedToLoad.
                    Logger.error(TAG, "Exception creating WebView: " + e.getMessage());
                    dispatchEvent(new AdEvent(AdEvent.EventType.FAILED_TO_LOAD, Reason.UNKNOWN));
                }
            }
        });
    }

    @JavascriptInterface
    public void onVastAdDismissed() {
        dispatchEvent(new AdEvent(AdEvent.EventType.DISMISSED));
        clearListenersLater();
    }

    @JavascriptInterface
    public void onVastAdFailedToLoad() {
        // Shares failedToLoad with onReceivedError, so a second failure report is dropped.
        if (!failedToLoad.getAndSet(true)) {
            dispatchEvent(new AdEvent(AdEvent.EventType.FAILED_TO_LOAD, Reason.VAST_ERROR));
        }
    }

    @JavascriptInterface
    public void onVastAdFailedToStart() {
        if (!failedToStart.getAndSet(true)) {
            dispatchEvent(new AdEvent(AdEvent.EventType.FAILED_TO_RENDER, Reason.VAST_ERROR));
        }
    }

    @JavascriptInterface
    public void onVastAdLoaded() {
        // The flag is set before the destroyed check, so a call arriving after stop is also
        // counted and no later call dispatches LOADED.
        if (loaded.getAndSet(true)) {
            return;
        }

        if (destroyed.get()) {
            return;
        }

        dispatchEvent(new AdEvent(AdEvent.EventType.LOADED));
    }

    @JavascriptInterface
    public void onVastAdStarted() {
        if (started.getAndSet(true)) {
            return;
        }

        if (destroyed.get()) {
            return;
        }

        // above api 23 the rendered event is fired once the video starts.
        if (Build.VERSION.SDK_INT > 23) {
            dispatchEvent(new AdEvent(AdEvent.EventType.RENDERED));
        }

        // fire the video started event shortly after the rendered event.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchEvent(new AdEvent(AdEvent.EventType.VIDEO_STARTED));
            }
        }, 100);
    }

    @Override
    public void start() {
        // The result of await is not checked, so after 3000 ms start proceeds whether or not the
        // page finished.
        try {
            // wait for webview to finish loading before resizing and starting ad content.
            // timeout after 3 seconds in case open measurement script never loads.
            sessionReady.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.warn(TAG, "Timed out waiting for OM ad session to be created.  Will proceed to start ad without OM.");
        }

        // content is started on the application main thread.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // abort if ad has been destroyed.
                if (destroyed.get()) {
                    return;
                }

                // change webview layout params according to ad size.
                if (webView != null) {
                    // The WebView gets its pixel size centered in the container, then
                    // fitViewToScreen adjusts it for the activity before startAd() is sent.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    webView.setLayoutParams(layoutParams);
                    ViewUtils.fitViewToScreen(activity, webView);

                    ViewUtils.evaluateJs(webView, "startAd();");

                    // on api 23 or earlier, rendered event is fired here.
                    if (Build.VERSION.SDK_INT <= 23) {
                        dispatchEvent(new AdEvent(AdEvent.EventType.RENDERED));
                    }
                }
            }
        });
    }
}
