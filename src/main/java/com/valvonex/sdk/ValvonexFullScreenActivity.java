/*
 * Full-screen host for an ad renderer handed over through ValueCache under a key from the
 * launching intent. onCreate builds a dark container and optionally adds a close button. It then
 * listens for renderer events, registers for ad events on the requestId and starts the renderer.
 * The ad view is added once the renderer reports RENDERED. Every way out ends in cancelActivity,
 * which releases everything on the main thread and finishes: close button, back, ad dismissal,
 * failure, exception, or a resume after a pause.
 */
package com.valvonex.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import ad.core.Ad;
import ad.core.AdEvent;
import ad.core.AdListener2;
import ad.core.WebViewVastAdRenderer;

import ads.MraidAdRenderer;
import ads.AdEventListener;
import ads.AdEventDispatcher;

import ads.util.ValueCache;
import util.Logger;

import app.measurement.OmFacade;

public class ValvonexFullScreenActivity extends Activity
{
    private static final String LOG_TAG = "ValvonexFullScreenActivity";

    private String requestId = null;
    private Ad adRenderer = null;
    private RelativeLayout contentView = null;
    private String fullScreenActivityCacheKey = null;
    private Button closeButton = null;
    /**
     * Set on every pause. The next resume then dismisses the ad, so the activity does not outlive
     * leaving the screen.
     */
    private AtomicBoolean isAdDestroyed = new AtomicBoolean(false);

    private AdEventListener mraidEventListener = new AdEventListener() {
        @Override
        public void onAdDismissedByAd() {
            cancelActivity();
        }

        @Override
        public void onOrientationRulesChanged(boolean allowOrientationChange, String forceOrientation) {
            setOrientationRules(allowOrientationChange, forceOrientation);
        }
    };

    /**
     * Posted to the main looper, so any caller gets the teardown on the UI thread. Each step
     * checks or clears its field, so a repeated call only repeats the removals and finish.
     */
    public void cancelActivity()
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdEventDispatcher.removeListener(requestId, mraidEventListener);
                ValueCache.remove(fullScreenActivityCacheKey);

                if (OmFacade.getFacade(requestId) != null) {
                    OmFacade.notifyCloseButtonRemoved(requestId, closeButton);
                }

                if (contentView != null) {
                    contentView.removeAllViews();
                    contentView = null;
                }

                if (adRenderer != null) {
                    adRenderer.stop();
                    adRenderer = null;
                }
                finish();
            }
        });
    }

    /**
     * Takes a View so it fits the close button's click listener; the argument is unused and other
     * callers pass null. The renderer is told to dismiss before the activity tears down.
     */
    public void dismissAd(View v)
    {
        if (adRenderer != null) {
            adRenderer.dismiss();
        }

        cancelActivity();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        dismissAd(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            requestId = getIntent().getStringExtra("requestId");
            String adRendererCacheKey = getIntent().getStringExtra("rendererCacheKey");
            fullScreenActivityCacheKey = getIntent().getStringExtra("fullScreenActivityCacheKey");

            // Registers this activity in the cache under its own key; cancelActivity removes that
            // entry.
            ValueCache.put(fullScreenActivityCacheKey, this);

            // The renderer's entry is removed right after reading, so only this activity holds it.
            // A missing entry leaves adRenderer null; the later adRenderer.addListener call then
            // throws into the catch, which cancels.
            adRenderer = (Ad)ValueCache.get(adRendererCacheKey);
            ValueCache.remove(adRendererCacheKey);

            boolean shouldSuppressCloseButton = getIntent().getBooleanExtra("suppressCloseButton", false);

            contentView = new RelativeLayout(this);
            contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            contentView.setBackgroundColor(0xff222222);
            setContentView(contentView);

            // MRAID renderers always get the close button, and VAST web renderers get it unless
            // the intent asked to suppress it. Other renderers never get one.
            if (adRenderer instanceof MraidAdRenderer || (adRenderer instanceof WebViewVastAdRenderer && !shouldSuppressCloseButton)) {
                closeButton = (Button)LayoutInflater.from(this).inflate(R.layout.close_button, contentView, false);

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        dismissAd(v);
                    }
                });

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)closeButton.getLayoutParams();

                // Pins the button to the top right corner of the container.
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                contentView.addView(closeButton);
            }

            adRenderer.addListener(new AdListener2() {
                @Override
                public void onEvent(AdEvent event) {
                    Logger.warn(LOG_TAG, "Renderer onEvent() called, with event type " + event.getType());

                    switch (event.getType()) {
                        case RENDERED: {
                            // A null view ends the activity instead of showing an empty screen.
                            final View adView = adRenderer.getView();

                            if (adView == null) {
                                Logger.error(LOG_TAG, "Cannot show interstitial because ad view is null");
                                cancelActivity();
                                return;
                            }

                            // View changes run on the UI thread whatever thread delivers the
                            // event. contentView is checked because cancelActivity may already
                            // have cleared it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (contentView != null) {
                                        contentView.addView(adView);
                                    }

                                    if (closeButton != null) {
                                        // The ad view is added after the button, so bringing the
                                        // button to the front keeps it above the ad.
                                        closeButton.bringToFront();

                                        if (OmFacade.getFacade(requestId) != null) {
                                            OmFacade.notifyCloseButtonAdded(requestId, closeButton);
                                        }
                                    }
                                }
                            });
                            break;
                        }
                        case DISMISSED:
                        case FAILED_TO_RENDER:
                        case FAILED_TO_LOAD:
                            cancelActivity();
                            break;
                    }
                }
            });

            AdEventDispatcher.addListener(requestId, mraidEventListener);

            adRenderer.start();
        }
        catch (Exception e) {
            Logger.trace(LOG_TAG, "Exception creating interstitial activity: " + e.toString());
            cancelActivity();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        AdEventDispatcher.dispatchActivityStackPop(requestId, this);

        // Marks the ad as done so the next onResume closes the activity. The renderer itself is
        // destroyed 100 ms later on the main looper.
        isAdDestroyed.set(true);

        // Destroy the ad renderer after a short delay

        Handler handler = new Handler(this.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adRenderer != null) {
                    adRenderer.destroy();
                }
            }
        }, 100);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        AdEventDispatcher.dispatchActivityStackPush(requestId, this);

        // The first resume after onCreate finds the flag false; only a resume after a pause
        // dismisses.
        if (isAdDestroyed.get()) {
            dismissAd(null);
        }
    }

    /**
     * The orientation is left unspecified when changes are allowed, or when forceOrientation is
     * neither "portrait" nor "landscape". For "landscape", an existing reverse-landscape request
     * is kept; otherwise plain landscape is requested.
     */
    public void setOrientationRules(boolean allowOrientationChange, String forceOrientation)
    {
        if (!allowOrientationChange) {
            switch (forceOrientation) {
                case "portrait":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case "landscape":
                    if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
