/*
 * Renders an HTML ad inside a WebView wrapped in a RelativeLayout, passes JavaScript calls through
 * an MraidFacade bridge and reports lifecycle events to the listener. load() builds the WebView on
 * the main thread, fills the bundled HTML template with the ad markup and installs the bridge and
 * a WebViewClient. start() attaches the WebView and loads the page, and the first onPageFinished
 * waits pageFinishedDelay before dispatching RENDERED, initializing the bridge and starting the
 * position timers. resizeAd, expandAd, collapseAd and restoreResized move the container between
 * its banner parent and a PopupWindow. Mutable view and bridge state is guarded by lock, and
 * stop() tears it all down, destroying the views one second later.
 */
package ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valvonex.sdk.R;
import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexBanner;
import com.valvonex.sdk.ad.DefaultWebView;
import com.valvonex.sdk.task.AbstractTask;
import com.valvonex.sdk.task.HttpRequestTask;
import com.valvonex.sdk.task.TaskResult;

import ad.core.AbstractAd;
import ad.core.AdEvent;
import ad.core.AdFormat;
import ad.core.AdListener2;

import ads.util.AdConfig;
import ads.util.Logger;
import ads.util.ViewUtils;

import app.measurement.OmFacade;
import app.platform.Bounds;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Renderer for displaying MRAID-compliant ads in a WebView
 */

@SuppressWarnings("deprecation")
public class MraidAdRenderer extends AbstractAd {

	/**
	 * The scheme follows whether cleartext traffic is permitted. start() also passes this value as
	 * the base URL to loadDataWithBaseURL, so relative references in the ad resolve against it.
	 */
	private static final String BASE_URL = (ViewUtils.isCleartextPermitted() ? "http" : "https") + "://adplatform.example";

	/**
	 * shouldInterceptRequest compares each requested URL to this exact string, and only an exact
	 * match is served from the bundled assets.
	 */
	static final String MRAID_JS_URL = BASE_URL + "/mraid.js";

	// Internal variables
	WebView adWebView;
	/**
	 * Non-null only after an expand that loaded content from a URL; collapseAd and stop destroy
	 * it. Rotation and size reports to OmFacade prefer it over adWebView while it exists.
	 */
	WebView expandedWebView;
	/**
	 * Set by the first onPageFinished, so later page-finished callbacks (frames, redirects) do not
	 * start the render sequence again.
	 */
	final AtomicBoolean renderStarted = new AtomicBoolean(false);
	/**
	 * Set either by the delayed render runnable or by a successfully intercepted image; getAndSet
	 * at both places keeps RENDERED from being dispatched twice.
	 */
	final AtomicBoolean rendered = new AtomicBoolean(false);
	final AtomicBoolean loadFailed = new AtomicBoolean(false);
	/**
	 * Checked by the delayed render runnable, so a failure reported during pageFinishedDelay
	 * suppresses RENDERED and the bridge start-up.
	 */
	final AtomicBoolean renderFailed = new AtomicBoolean(false);
	/**
	 * Makes destroy() notify the bridge at most once, however often closeAd or dismiss is called.
	 */
	private final AtomicBoolean closeRequested = new AtomicBoolean(false);
    MraidFacade bridge = null;
    private ValvonexBanner bannerParent = null;
    Timer visibilityTimer = null;
    Timer rectTimer = null;
    /**
     * Set once by stop(); page callbacks, the render runnable and the timers check it so nothing
     * runs against released state.
     */
    final AtomicBoolean destroyed = new AtomicBoolean(false);
	AdVisibilityTracker bridgeMonitor = null;
	/**
	 * The HTML template with the markup macro replaced; start() may pass it through
	 * OmFacade.injectCreative before loading it.
	 */
	String adHtml = "";
	/**
	 * Non-null while the ad is resized or expanded; getAdPosition uses this to choose the stored
	 * popup coordinates over a measured position.
	 */
	private PopupWindow popupWindow = null;
    /**
     * Compared with the screen's width-to-height ratio after each size change, so the bridge hears
     * about a rotation only once per orientation flip.
     */
    int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Popup origin in pixels while resized or expanded, and null otherwise.
	 */
	private Integer expandedX = null;
	private Integer expandedY = null;
	/**
	 * Wall-clock millis of the last ACTION_DOWN on adWebView; zero means no touch yet, so
	 * hasRecentTouch is false until the first tap.
	 */
	final AtomicLong lastTouchTime = new AtomicLong(0);
	/**
	 * Limits image interception in shouldInterceptRequest to the first matching URL over the
	 * renderer's lifetime.
	 */
	final AtomicBoolean imageRequested = new AtomicBoolean(false);
	/**
	 * Guards context, container, bridge, the WebViews, the popup and the timers, which the main
	 * thread, timer threads and WebView callbacks all touch.
	 */
	final Object lock = new Object();
	boolean trackingEnabled = false;
	String omPartnerName = null;
	String omSdkUrl = null;
	final String placementId;
	/**
	 * Replaced by the activity observer with the pushed activity and restored to originalContext
	 * on pop; stop() nulls it, after which UI runnables return early.
	 */
	Context context;
	private final Context originalContext;
	/**
	 * Milliseconds between the first onPageFinished and the RENDERED dispatch.
	 */
	final long pageFinishedDelay;
	/**
	 * Pixel bounds of the ad: full screen for interstitials, otherwise width and height converted
	 * from dp. Collapse and restore use them to give the container its size back.
	 */
	final int maxWidth;
	final int maxHeight;
	RelativeLayout container;
	private AudioManager audioManager = null;
	private ContentObserver volumeObserver = null;
	private Button resizeCloseButton = null;
	private Button expandCloseButton = null;
	AdEventListener activityObserver;
	final AdFormat adType;
	final String adMarkup;

    /**
	 * Constructor
	 * @param context Context object associated with WebView
	 */
	public MraidAdRenderer(final Context context, String placementId, float width, float height, final AdFormat adType, String adMarkup, boolean trackingEnabled, String omPartnerName, String omSdkUrl, AdListener2 listener, long pageFinishedDelay) {

		// The listener goes to AbstractAd, which owns dispatchEvent and clearListenersLater.
		super(listener);
		this.placementId = placementId;
		this.adType = adType;
		this.adMarkup = adMarkup;
		this.trackingEnabled = trackingEnabled;
		this.omPartnerName = omPartnerName;
		this.omSdkUrl = omSdkUrl;
		this.context = context;
		this.originalContext = context;
		this.pageFinishedDelay = pageFinishedDelay;

		// Set up volume observer
		audioManager = (AudioManager)(context.getApplicationContext()).getSystemService(Context.AUDIO_SERVICE);
		// Volume is reported as a percentage of the music stream's maximum; for example, 7 of 15
		// gives about 46.7. Any exception reports null instead.
		volumeObserver = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				try {
					synchronized (lock) {
						if (audioManager != null) {
							float volume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100;
							if (bridge != null) {
								bridge.notifyVolumeChanged(volume);
							}
						}
					}
				} catch (Exception e) {
					synchronized (lock) {
						if (bridge != null) {
							bridge.notifyVolumeChanged(null);
						}
					}
				}
			}
		};
		// Registered on the application context for every system-settings change, including
		// descendants. stop() unregisters it only while context is still non-null.
		context.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);

		// Interstitials take the full screen size in pixels; other formats convert the requested
		// dp size, so maxWidth and maxHeight are always pixels.
		maxWidth = (adType == AdFormat.INTERSTITIAL ? ViewUtils.getScreenWidth(context) : ViewUtils.dpToPx(context, width));
		maxHeight = (adType == AdFormat.INTERSTITIAL ? ViewUtils.getScreenHeight(context) : ViewUtils.dpToPx(context, height));

		// Create wrapper ad view
		container = new RelativeLayout(context) {
			@Override
			protected void onSizeChanged(final int w, final int h, int oldW, int oldH) {

				super.onSizeChanged(w, h, oldW, oldH);

				// Check orientation 50ms after a size change
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						synchronized (lock) {

							Context ctx = MraidAdRenderer.this.context;
							if (ctx != null) {
								if (bridge != null) {
									int width = ViewUtils.getScreenWidth(ctx);
									int height = ViewUtils.getScreenHeight(ctx);
									// Orientation is derived from screen size alone; for example,
									// 1920 by 1080 gives landscape and 1080 by 1920 gives
									// portrait.
									int newOrientation = (width > height ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
									if (newOrientation != currentOrientation) {
                                        ViewGroup group = ViewUtils.getActivityContentView(ctx);
                                        // Returning here leaves currentOrientation unchanged, so
                                        // the next size change tries the rotation report again.
                                        if (group == null) {
                                            return;
                                        }
										if (trackingEnabled) {
											OmFacade.notifyAdSizeChanged(placementId, (expandedWebView != null ? expandedWebView : adWebView));
										}
										bridge.notifyAdSizeChangedDueToDeviceRotation();
										currentOrientation = newOrientation;
									}
								}
							}
						}
					}
				}, 50);
			}
		};
		// A banner gets a fixed pixel size centered in its parent, while an interstitial fills the
		// parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adType == AdFormat.INTERSTITIAL ? ViewGroup.LayoutParams.MATCH_PARENT : ((int)(maxWidth)), adType == AdFormat.INTERSTITIAL ? ViewGroup.LayoutParams.MATCH_PARENT : ((int)(maxHeight)));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.setLayoutParams(params);
		container.setBackgroundColor(Color.TRANSPARENT);

		// Set up observer to detect app dismissals
		this.activityObserver = new AdEventListener() {
			@Override
			public void onActivityStackPush(Activity activity) {
				synchronized (lock) {
					MraidAdRenderer.this.context = activity;
				}
			}

			@Override
			public void onActivityStackPop(Activity activity) {
				synchronized (lock) {
					MraidAdRenderer.this.context = originalContext;
				}
			}

			@Override
			public void onAdDismissedByApp() {
				synchronized (lock) {
					if (bridge != null) {
						bridge.notifyAdDismissed();
					}
				}
				// Dispatched outside the lock, after the bridge has been told about the dismissal.
				dispatchEvent(new AdEvent(AdEvent.EventType.DISMISSED));
				clearListenersLater();
			}
		};
	}

	/**
	 * Builds our helper for limited MRAID support
	 * @return Response for 'mraid.js' if we're able to load it.  Otherwise will return null.
	 */
	final WebResourceResponse buildMraidResponse() {

		// First, load our limited support respose
		String mraid = ViewUtils.readAsset(context, "valvonex/mraid/limited_mraid.js");
		// The limited-support script is run in adWebView, with a 500 ms timeout, before the full
		// script is returned as the response body.
		ViewUtils.evaluateJsWithTimeout(adWebView, mraid, 500);

		// Load mraid.js from assets
		mraid = ViewUtils.readAsset(context, "valvonex/mraid/mraid.js");
		try {
			// If the asset cannot be read, the exception is caught and null is returned, and the
			// caller then lets the WebView load the URL itself.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(mraid.getBytes(Charset.forName("UTF-8")));
			return new WebResourceResponse("application/javascript", "utf-8", inputStream);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Opens the given URL with an installed browser application
	 * @param url URL to open in external browser
	 */
	public void openUrl(String url) {

		// CLICKED is dispatched before the launch is attempted, so it is reported even when no
		// activity can handle the URL.
		dispatchEvent(new AdEvent(AdEvent.EventType.CLICKED));

		try {
			synchronized (lock) {
				Context ctx = context;
				if (ctx != null) {
					// Launched from the current context, which may be the pushed activity, using
					// the browsable-only intent from buildViewIntent.
					ctx.startActivity(buildViewIntent(url));
				}
			}
		} catch (ActivityNotFoundException e) {
			Logger.error("MraidAdRenderer", "Cannot handle mraid.open() because no web browser is installed");
		} catch (Exception e) {
			Logger.error("MraidAdRenderer", "Exception handling mraid.open(): " + e.toString());
		}
	}

	// Resize ad
	public void resizeAd(final int x, final int y, final int width, final int height, final int closeButtonPosition, final int closeHorizontalPosition) {

		// All view changes run on the main looper; the final parameters are captured for the
		// posted runnable.
		Runnable resizeRunnable = new Runnable() {
			@Override
			public void run() {

				synchronized (lock) {

					// The container must be attached with layout params; otherwise the resize is
					// dropped silently and the bridge is not notified.
					if (context == null || container == null || (container.getLayoutParams() == null || container.getParent() == null || !(container.getParent() instanceof ViewParent))) {
						return;
					}

					ViewGroup.LayoutParams params = container.getLayoutParams();
					// width and height are used directly as pixel sizes for both the container and
					// the popup.
					params.width = width;
					params.height = height;
					if (params instanceof RelativeLayout.LayoutParams) {
						((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT, 0);
					}
					container.setLayoutParams(params);

					// Add 'close' button
					resizeCloseButton = new Button(context);
					RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(context, 50), ViewUtils.dpToPx(context, 50));
					// closeButtonPosition and closeHorizontalPosition are RelativeLayout rule
					// verbs that place the button, for example at the top and the right.
					buttonParams.addRule(closeButtonPosition);
					buttonParams.addRule(closeHorizontalPosition);
					resizeCloseButton.setLayoutParams(buttonParams);
					// The button is a transparent 50 dp square that is still clickable, so it acts
					// as an invisible close target that calls restoreResized.
					resizeCloseButton.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					resizeCloseButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							restoreResized();
						}
					});
					container.addView(resizeCloseButton);
					if (trackingEnabled) {
						OmFacade.notifyCloseButtonAdded(placementId, resizeCloseButton);
					}

					// Remove from parent view if existing
					if (container.getParent() instanceof ValvonexBanner) {
						bannerParent = (ValvonexBanner) container.getParent();
						bannerParent.removeView(container);
					}

					// Set view as popup window
                    ViewGroup group = ViewUtils.getActivityContentView(context);
					// Any earlier popup is dismissed first, so repeated resizes replace the window
					// instead of stacking them.
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					popupWindow = new PopupWindow(width, height);
					popupWindow.setClippingEnabled(false);
					popupWindow.setContentView(container);
					// The popup is placed at x,y from the top-left of the activity's content
					// window; clipping is off, so it may extend past the screen edges.
					popupWindow.showAtLocation(group, Gravity.TOP | Gravity.LEFT, x, y);
					// Stored so getAdPosition can report the popup's origin without measuring.
					expandedX = x;
					expandedY = y;
					if (bridge != null) {
						bridge.notifyAdResized();
					}

					// Update OpenMeasurement
					if (trackingEnabled) {
						OmFacade.notifyAdSizeChanged(placementId, adWebView);
					}
				}
			}
		};
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(resizeRunnable);
	}

	// Apply orientation
	public void applyOrientation(boolean allowOrientationChange, String forceOrientation) {

        // Orientation rules are broadcast for every format; only non-interstitials change the
        // activity's orientation below.
        AdEventDispatcher.dispatchOrientationRulesChanged(placementId, allowOrientationChange, forceOrientation);

        if (adType == AdFormat.INTERSTITIAL) {
            return;
        }

		Activity activity;
		synchronized (lock) {
			// A requested orientation can only be set on an Activity, so application or other
			// contexts skip it.
			if (context == null || !(context instanceof Activity)) {
				return;
			}
			activity = (Activity)context;
		}

		if (allowOrientationChange) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			switch (forceOrientation) {
			case "portrait":
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case "landscape":
				// If the activity already requested reverse landscape, that is kept; otherwise
				// plain landscape is requested, so forcing landscape does not flip an ad already
				// in reverse.
				if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				break;
			// Any other value, such as "none", leaves orientation unlocked.
			default:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			}
		}
	}

	@Override
	public void destroy() {
		// Runs only on the first call; it only tells the bridge about the dismissal and releases
		// nothing, which is left to stop().
		if (closeRequested.getAndSet(true)) {
			return;
		}

		synchronized (lock) {
			if (bridge != null) {
				bridge.notifyAdDismissed();
			}
		}
	}

	@Override
	public void stop() {

		synchronized(lock) {
			// stop() is idempotent; the flag is set under the lock, so concurrent calls tear down
			// once.
			if (destroyed.getAndSet(true)) {
				return;
			}
			super.clearListenersLater();
			if (trackingEnabled) {
				OmFacade.destroy(placementId);
			}
			if (bridgeMonitor != null) {
				bridgeMonitor.stop();
				bridgeMonitor = null;
			}
			if (bridge != null) {
				bridge.release();
				bridge = null;
			}
			// Removing the observer stops later activity push or pop events from putting a context
			// back after it has been nulled.
			AdEventDispatcher.removeListener(placementId, activityObserver);
			activityObserver = null;
			if (visibilityTimer != null) {
				visibilityTimer.cancel();
				visibilityTimer = null;
			}
			if (rectTimer != null) {
				rectTimer.cancel();
				rectTimer = null;
			}
			if (context != null) {
				// Unregistered through the application context, matching how the observer was
				// registered.
				context.getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
			}
			volumeObserver = null;
			audioManager = null;
		}

		// Destroy anything else on UI thread
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {

				synchronized (lock) {

					// Dismiss popup window
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					expandedX = null;
					expandedY = null;

					// Destroy old view container
					if (container != null) {
						container.removeAllViews();
						container = null;
					}
					expandCloseButton = null;

					// Destroy buttons, parent view and ad web views
					resizeCloseButton = null;
					bannerParent = null;
					if (expandedWebView != null) {
						ViewUtils.destroyWebView(expandedWebView);
						expandedWebView = null;
					}
					if (adWebView != null) {
						// The WebView is detached from its parent before it is destroyed.
						if (adWebView.getParent() != null && adWebView.getParent() instanceof ViewGroup) {
							((ViewGroup)adWebView.getParent()).removeView(adWebView);
						}
						ViewUtils.destroyWebView(adWebView);
						adWebView = null;
					}

					// Null out remaining items
					context = null;
				}
			}
		};
		mainHandler.postDelayed(myRunnable, 1000);
	}

	@Override
	public void dismiss() {
		closeAd();
	}

	@Override
	public View getView() {
		return container;
	}

	// Create internal WebView used to render the ad
	@Override
	public void load() {

		// Perform all UI stuff on UI thread
		Handler mainHandler = new Handler(Looper.getMainLooper());
		// All WebView creation must happen on the main thread, so the whole load is posted there.
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {

				try {

					synchronized (lock) {

						// Exit if no context
						if (context == null) {
							// Without a context no WebView can be created, so the load fails with
							// an internal reason.
							dispatchEvent(new AdEvent(AdEvent.EventType.FAILED_TO_LOAD, Reason.INTERNAL_SDK));
							return;
						}

						// Initialize OpenMeasurement
						if (trackingEnabled) {
							// OM is created before the WebView so later OmFacade calls for this
							// placement have a session.
							OmFacade.create(placementId, MraidAdRenderer.this, omPartnerName, omSdkUrl);
						}

						// Create our WebView and extract HTML from assets
						adWebView = DefaultWebView.create(context);
						String html = ViewUtils.readAsset(context, "valvonex/mraid/mraid.html");
						// An unreadable or empty template fails the load before any bridge is
						// created.
						if (TextUtils.isEmpty(html)) {
							Logger.debug("MraidAdRenderer", "Cannot load MRAID ad because mraid resources could not be read from assets folder");
							dispatchEvent(new AdEvent(AdEvent.EventType.FAILED_TO_LOAD, Reason.INTERNAL_SDK));
							return;
						}

						// Populate ad HTML, then set up WebView bridge
						adHtml = html;
						// The macro is replaced by the raw markup at every place it appears in the
						// template.
						adHtml = adHtml.replace("MACRO_VALVONEX_MRAID_AD", adMarkup);
						bridge = new MraidFacade(context, placementId, adWebView, adType, MraidAdRenderer.this);
						bridgeMonitor = new AdVisibilityTracker(placementId, bridge);
						// The same bridge object is exposed to page scripts under this name;
						// expandAd reuses the name for the expanded WebView.
						adWebView.addJavascriptInterface(bridge, "ValvonexMraidJsBridge");

						// Set up activity observer
						if (activityObserver != null) {
							AdEventDispatcher.addListener(placementId, activityObserver);
						}

						// Dispatch 'loaded' event
						dispatchEvent(new AdEvent(AdEvent.EventType.LOADED));
					}

					// Detect touch events so we can detect click-Throughs
					adWebView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
								lastTouchTime.set(System.currentTimeMillis());
							}
							return false;
						}
					});

					// Set up WebViewClient so we can receive signals that views have been loaded
					adWebView.setWebViewClient(new WebViewClient() {

						@Override
						public void onPageFinished(final WebView view, final String url) {

							super.onPageFinished(view, url);
							Logger.info("MraidAdRenderer", "WebView onPagefinished() called");

							if (destroyed.get()) {
								Logger.warn("MraidAdRenderer", "Will not process onPageFinished() because renderer has already been destroyed");
								return;
							}

							// Rendering is skipped if the load was marked failed, the bridge is
							// gone, or a previous onPageFinished already started it.
							if (loadFailed.get() || bridge == null || renderStarted.getAndSet(true)) {
								return;
							}

							// Exit if no content view
							final ViewGroup group = ViewUtils.getActivityContentView(context);
							if (group == null) {
								Logger.error("MraidAdRenderer", "Could not find activity content view");
								renderFailed.set(true);
								dispatchEvent(new AdEvent(AdEvent.EventType.FAILED_TO_RENDER));
								return;
							}

							// Give our ad time to render
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {

									if (renderFailed.get() || destroyed.get()) {
										return;
									}

									// Dispatch 'rendered' event
									if (!rendered.getAndSet(true)) {
										if (trackingEnabled) {
											OmFacade.notifyAdViewReady(placementId, adWebView);
											OmFacade.setVolume(placementId, null);
											OmFacade.notifyAdShown(placementId);
										}
										dispatchEvent(new AdEvent(AdEvent.EventType.RENDERED));
									}

									// Init bridge
									synchronized (lock) {
										if (bridge != null) {
											bridge.initialize(adType);
										}
									}

									// After a short delay, start timers that report the ad's position and visible area
									new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
										@Override
										public void run() {

											synchronized (lock) {
												if (destroyed.get()) {
													return;
												}
												visibilityTimer = new Timer();
												// The first run is after 200 ms, then every 100 ms
												// until the container is shown. The timer then
												// cancels itself and reports the position once. It
												// runs on the Timer's own thread.
												visibilityTimer.schedule(new TimerTask() {
													@Override
													public void run() {
														if (destroyed.get()) {
															return;
														}
														Rect rect = new Rect();
														synchronized (lock) {
															if (container != null && container.isShown() && container.getVisibility() == View.VISIBLE) {

																// Report the position once, as soon as the ad is shown
																if (visibilityTimer != null) {
																	visibilityTimer.cancel();
																}
																try {
																	rect = ViewUtils.getRectInGroup(group, container);
																} catch (Exception e) {
																	e.printStackTrace();
																}
																if (bridge != null) {
																	// The position comes from the container's place in
																	// the content view, but the size reported is always
																	// maxWidth by maxHeight, not the current layout
																	// size.
																	bridge.notifyExposureUpdated(rect.left, rect.top, maxWidth, maxHeight);
																}
															}
														}
													}
												}, 200, 100);
												rectTimer = new Timer();
												// Runs every 200 ms after a 500 ms start until
												// stop() cancels it. When the container is hidden an
												// empty rect is dispatched, which lets listeners see
												// the ad leave the screen.
												rectTimer.schedule(new TimerTask() {
													@Override
													public void run() {
														Rect rect = new Rect();
														synchronized (lock) {
															if (container != null && container.isShown() && container.getVisibility() == View.VISIBLE) {
																container.getGlobalVisibleRect(rect);
															}
														}
														AdEventDispatcher.dispatchVisibleRectChanged(placementId, rect);
													}
												}, 500, 200);
											}
										}
									}, 100);

								}
							}, pageFinishedDelay);
						}


						@SuppressLint("NewApi")
						@Override
						public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

							super.onReceivedError(view, request, error);
							// Errors are only logged; no failure event is dispatched here.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								Logger.debug("MraidAdRenderer", "WebView onReceivedError() called with URL " + request.getUrl() + " and description \"" + error.getDescription() + "\"");
							} else {
								Logger.debug("MraidAdRenderer", "WebView onReceivedError() called");
							}
						}

						@Override
						public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

							// Intercept 'mraid.js'
							if (MRAID_JS_URL.equals(url)) {
								WebResourceResponse response = buildMraidResponse();
								if (response == null) {
									response = super.shouldInterceptRequest(view, url);
								}
								return response;
							}

							// If the ad hasn't rendered yet and the URL looks like an image, download it ourselves (only once)
							// and treat a successfully downloaded image as 'rendered'
							if (!rendered.get() &&
								(url.contains(".jpg") || url.contains(".jpeg") || url.contains(".JPG") || url.contains(".JPEG") || url.contains(".gif") || url.contains(".GIF") || url.contains(".png") || url.contains(".PNG")) &&
								!imageRequested.getAndSet(true)) {

								Logger.warn("MraidAdRenderer", "Intercepted possible image with URL " + url);
								HttpURLConnection connection = null;
								try {

									// Attempt to fetch data from the URL
									URL url2 = new URL(url);
									connection = ((HttpURLConnection)url2.openConnection());
									connection.setConnectTimeout((int) AdConfig.getShowAdTimeout());
									connection.setReadTimeout((int) AdConfig.getShowAdTimeout());
									connection.setUseCaches(false);
									connection.setDefaultUseCaches(false);
									// Reading the header opens the connection; the content type
									// and encoding are passed on unchanged to the WebView
									// response.
									String contentType = connection.getHeaderField("Content-Type");
									String encoding = connection.getContentEncoding();
									int responseCode = connection.getResponseCode();

									// Return data as server response
									if (responseCode == 200) {

										// Create response for WebView
										WebResourceResponse response = new WebResourceResponse(contentType, encoding, connection.getInputStream());
										// On Lollipop and later a wildcard CORS header is attached
										// so scripts in the ad page can read the image.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
											Map<String, String> map = new HashMap<>();
											map.put("Access-Control-Allow-Origin", "*");
											response.setResponseHeaders(map);
										}

										// Mark this as rendered successfully
										if (contentType.startsWith("image/")) {
											if (!rendered.getAndSet(true)) {
												Logger.warn("MraidAdRenderer", "Possible ad image downloaded successfully");
												if (trackingEnabled) {
													OmFacade.notifyAdViewReady(placementId, adWebView);
													OmFacade.setVolume(placementId, null);
													OmFacade.notifyAdShown(placementId);
												}
												dispatchEvent(new AdEvent(AdEvent.EventType.RENDERED));
											}
										}

										return response;
									}
									// Any other status leaves the connection unused.
									connection.disconnect();

								} catch (Exception e) {
									Logger.error("MraidAdRenderer", "Exception intercepting and fetching image for URL " + url);
									e.printStackTrace();
									if (connection != null) connection.disconnect();
								}
							}

							return super.shouldInterceptRequest(view, url);
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {

							// Look for custom no-fill signals
							if (url.contains("valvonex://")) {
								Logger.debug("MraidAdRenderer", "Custom JS no fill.  Failing ad.");
								renderFailed.set(true);
								dispatchEvent(new AdEvent(AdEvent.EventType.FAILED_TO_RENDER, Reason.CUSTOM_JS_NO_FILL));
								return true;
							}

							// Will only open the URL externally if user has recently touched the screen
							if (hasRecentTouch()) {
								try {
									synchronized (lock) {
										if (context != null) {
											context.startActivity(buildViewIntent(url));
											// Unlike openUrl, CLICKED is dispatched only after
											// startActivity returns without an exception.
											dispatchEvent(new AdEvent(AdEvent.EventType.CLICKED));
										}
									}
								} catch (ActivityNotFoundException e) {
									Logger.error("MraidAdRenderer", "Cannot handle ad click because no web browser is installed");
								} catch (Exception e) {
									Logger.error("MraidAdRenderer", "Exception handling ad click: " + e.toString());
								}
								// Returning true keeps the WebView from navigating, whether or not
								// a browser was launched.
								return true;
							}

							// Do NOT allow ad to leave app with a URL request
							else {
								Logger.warn("MraidAdRenderer", "URL requested with no recent user interaction.  Will not open URL in web browser.");
								// Returning false lets the WebView load the URL in place, so the
								// ad navigates inside itself instead of opening an external app.
								return false;
							}
						}
					});

				} catch (Exception exception) {
					// Any exception during setup becomes FAILED_TO_LOAD with an unknown reason;
					// events already dispatched, such as LOADED, are not withdrawn.
					Logger.error("MraidAdRenderer", "Exception creating WebView: " + exception.getMessage());
					dispatchEvent(new AdEvent(AdEvent.EventType.FAILED_TO_LOAD, Reason.UNKNOWN));
				}

			}
		};
		mainHandler.post(myRunnable);
	}

	// Collapse expanded view
	public void collapseAd() {

		// COLLAPSED is dispatched at once, before the view swap runs on the main thread.
		dispatchEvent(new AdEvent(AdEvent.EventType.COLLAPSED));

		synchronized (lock) {
			if (bridge != null) {
				// The bridge is pointed back at adWebView before the views are swapped, so its
				// next calls reach the original page.
				bridge.setWebView(adWebView);
			}
		}

		AdEventDispatcher.dispatchExpandedAdCollapsedByAd(placementId);
		// With allowOrientationChange true the "portrait" argument is ignored and the orientation
		// is unlocked.
		applyOrientation(true, "portrait");

		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {

				synchronized (lock) {

					// The container must still be attached and adWebView must exist; otherwise
					// nothing is restored and banner refresh is not resumed.
					if (container == null || (container.getLayoutParams() == null || container.getParent() == null) || adWebView == null) {
						return;
					}

					// Replace view container
					container.removeAllViews();
					if (trackingEnabled) {
						OmFacade.notifyCloseButtonRemoved(placementId, expandCloseButton);
					}
					container.addView(adWebView);
					if (expandedWebView != null) {
						ViewUtils.destroyWebView(expandedWebView);
						expandedWebView = null;
					}

					// Replace with original container
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					expandedX = null;
					expandedY = null;

					// Add back on to original parent container
					if (bannerParent != null) {
						bannerParent.addView(container);
						RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
						containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						containerParams.width = maxWidth;
						containerParams.height = maxHeight;
						container.setLayoutParams(containerParams);
					}

					// Update OpenMeasurement
					if (trackingEnabled) {
						OmFacade.notifyAdViewReplaced(placementId, adWebView);
					}
					if (bridge != null) {
						bridge.notifyAdCollapsed();
					}
				}
				// Banner refresh resumes only when the collapse actually ran; the early return
				// above skips this call.
				AdEventDispatcher.dispatchShouldResumeBannerRefresh(placementId);
			}
		};
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(myRunnable);
	}

	// Restore ad to un-resized state
	public void restoreResized() {
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {

				synchronized (lock) {

					// The same preconditions as collapseAd; a detached container makes the restore
					// a no-op.
					if (container == null || (container.getLayoutParams() == null || container.getParent() == null) || adWebView == null) {
						return;
					}

					// Replace view container
					container.removeAllViews();
					if (trackingEnabled) {
						OmFacade.notifyCloseButtonRemoved(placementId, resizeCloseButton);
					}
					// Unlike collapseAd, no expanded WebView is destroyed here, since resizing
					// always keeps adWebView.
					container.addView(adWebView);

					// Replace with original container
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					expandedX = null;
					expandedY = null;

					// Add back on to original parent container
					if (bannerParent != null) {
						bannerParent.addView(container);
						RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
						containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						containerParams.width = maxWidth;
						containerParams.height = maxHeight;
						container.setLayoutParams(containerParams);
						// OM hears of the size change only when the container went back into a
						// banner.
						if (trackingEnabled) {
							OmFacade.notifyAdSizeChanged(placementId, adWebView);
						}
					}
					if (bridge != null) {
						bridge.notifyAdCollapsed();
					}
				}
			}
		};
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(myRunnable);
	}

	// Start rendering the ad
	@Override
	public void start() {

		// Dispatch 'failed to render' event if load failed
		if (loadFailed.get()) {
			renderFailed.set(true);
			dispatchEvent(new AdEvent(AdEvent.EventType.FAILED_TO_RENDER));
			return;
		}

		// Perform all UI stuff on UI thread
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {

				synchronized (lock) {
					if (container != null) {
						if (adWebView != null) {
							// adWebView is added to the container before its content loads;
							// without a container or WebView, start() does nothing.
							container.addView(adWebView);
							if (trackingEnabled) {
								// OM may inject its script into the HTML; the result replaces
								// adHtml, so a second start() would inject again into the already
								// changed HTML.
								adHtml = OmFacade.injectCreative(placementId, adHtml);
							}
							// The ad HTML loads with BASE_URL as its origin, which is what lets
							// shouldInterceptRequest serve mraid.js for the page's request.
							adWebView.loadDataWithBaseURL(BASE_URL, adHtml, "text/html", "utf-8", null);
						}
					}
				}
			}
		};
		mainHandler.post(myRunnable);
	}

	// Close the ad
	public void closeAd() {
		// destroy() notifies the bridge only the first time, but the dispatcher notice and
		// DISMISSED below are sent on every call.
		destroy();
		AdEventDispatcher.dispatchAdDismissedByAd(placementId);
		dispatchEvent(new AdEvent(AdEvent.EventType.DISMISSED));
		clearListenersLater();
	}

	// Close the ad after a brief delay
	public void closeAfterDelay() {
		dispatchEvent(new AdEvent(AdEvent.EventType.COLLAPSED));
		try {
			// Sleeps the calling thread for 100 ms between COLLAPSED and the close.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		closeAd();
	}

	// Expand the ad
	public void expandAd(final String url, final int repWidth, final int repHeight, final boolean keepCloseVisible, final boolean allowOrientationChange, final String forceOrientation) {

		// When a URL is given, the request is run and its result awaited on the calling thread
		// before any UI work is posted.
		final StringBuilder content = new StringBuilder();
		if (!TextUtils.isEmpty(url)) {
			AbstractTask<String> task = new HttpRequestTask(url, HttpRequestTask.HttpMethod.GET, null, null);
			task.run();
			TaskResult<String> result = task.waitForResult();
			task.destroy();
			if (result.isOk()) {
				content.append(result.getValue());
			}

			// If content is empty, notify App that an error occurred
			if (content.length() == 0) {
				synchronized (lock) {
					if (bridge != null) {
						bridge.notifyAdFailedToExpand("Content of expand URL is empty");
					}
				}
				return;
			}
		}

		// Continue expand process on UI thread
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				try {

					synchronized (lock) {

						// The expand needs a context, an attached container and a live bridge;
						// otherwise it ends quietly with no EXPANDED event.
						if (context == null || (container == null || container.getLayoutParams() == null || container.getParent() == null || !(container.getParent() instanceof ViewParent)) || bridge == null) {
							return;
						}

						// Post event to restrict Banner refresh
						AdEventDispatcher.dispatchShouldPauseBannerRefresh(placementId);

						// Load content
						if (content.length() > 0) {

							// Create new WebView
							expandedWebView = DefaultWebView.create(context);
							// The expanded WebView shares the same bridge object, so page calls
							// from either view reach this renderer.
							expandedWebView.addJavascriptInterface(bridge, "ValvonexMraidJsBridge");
							expandedWebView.setWebViewClient(new WebViewClient() {

								@Override
								public void onPageFinished(WebView view, String url) {

									super.onPageFinished(view, url);
									Logger.info("MraidAdRenderer", "Expanded WebView onPageFinished() called");

									synchronized (lock) {
										if (bridge == null) {
											return;
										}
										if (adWebView != null) {
											bridge.notifyWebViewExpanded(adWebView);
										}
										bridge.setWebView(expandedWebView);
										bridge.initialize(adType);
										if (expandedWebView != null) {
											bridge.notifyWebViewExpanded(expandedWebView);
										}
										new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
											@Override
											public void run() {
												synchronized (lock) {
													if (expandedWebView != null && bridge != null) {
														bridge.notifyHostReady(expandedWebView, 0, 0, maxWidth, maxHeight);
													}
												}
											}
										}, 200);
									}
								}
							});

							// Load the expanded content
							expandedWebView.loadDataWithBaseURL("file:///android_asset/valvonex/mraid/", content.toString(), "text/html", "utf-8", "");
							// With content, the expanded WebView replaces adWebView in the
							// container; without content, adWebView stays and is simply enlarged.
							container.removeAllViews();
							container.addView(expandedWebView);
						}

						// Force orientation
						applyOrientation(allowOrientationChange, forceOrientation);

						// The container fills its parent, and the centering rule is cleared as in
						// resizeAd.
						ViewGroup.LayoutParams expandedParams = container.getLayoutParams();
						expandedParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
						expandedParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
						if (expandedParams instanceof RelativeLayout.LayoutParams) {
							((RelativeLayout.LayoutParams) expandedParams).addRule(RelativeLayout.CENTER_IN_PARENT, 0);
						}
						container.setLayoutParams(expandedParams);

						// Add 'close' button
						LayoutInflater inflater = LayoutInflater.from(context);
						expandCloseButton = (Button) inflater.inflate(R.layout.close_button, container, false);
						// When keepCloseVisible is true, the inflated button loses its background
						// and text, leaving a transparent tap target that still collapses the ad.
						if (keepCloseVisible) {
							expandCloseButton.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							expandCloseButton.setText("");
						}
						expandCloseButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								collapseAd();
							}
						});
						container.addView(expandCloseButton);
						if (trackingEnabled) {
							OmFacade.notifyCloseButtonAdded(placementId, expandCloseButton);
						}
						((RelativeLayout.LayoutParams) expandCloseButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
						((RelativeLayout.LayoutParams) expandCloseButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

						// Remove from parent view if existing
						if (container.getParent() instanceof ValvonexBanner) {
							bannerParent = (ValvonexBanner) container.getParent();
							bannerParent.removeView(container);
						}

						// Set view as popup window
						ViewGroup group = ViewUtils.getActivityContentView(context);
						if (popupWindow != null) {
							popupWindow.dismiss();
							popupWindow = null;
						}
						// A full-screen popup at 0,0; any earlier resize popup is dismissed first
						// so only one holds the container.
						popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						popupWindow.setContentView(container);
						popupWindow.showAtLocation(group, Gravity.TOP | Gravity.LEFT, 0, 0);
						expandedX = 0;
						expandedY = 0;

						// Update OpenMeasurement
						if (trackingEnabled) {
							OmFacade.notifyAdViewReplaced(placementId, expandedWebView);
						}
						// Only the same-WebView expand notifies here; with fetched content, the
						// expanded WebView's onPageFinished drives the bridge calls instead.
						if (content.length() == 0 && bridge != null) {
							bridge.notifyAdExpanded();
						}
					}
					// EXPANDED is dispatched only when setup got past the precondition check.
					dispatchEvent(new AdEvent(AdEvent.EventType.EXPANDED));

				} catch (Exception e) {
					// Failures are only logged; neither the listener nor the bridge is told that
					// the expand failed.
					Logger.error("MraidAdRenderer", "Exception expanding ad: " + e.toString());
				}
			}
		};
		mainHandler.post(myRunnable);
	}

	// Marks ad load as failed
	public void markLoadFailed() {
		// FAILED_TO_LOAD is dispatched once; a later start() turns the flag into FAILED_TO_RENDER.
		if (!loadFailed.get()) {
			loadFailed.set(true);
			dispatchEvent(new AdEvent(AdEvent.EventType.FAILED_TO_LOAD, Reason.INVALID_AD_CONTENT));
		}
	}

	// Gets ad position
	public Bounds getAdPosition() {

		synchronized (lock) {
			// Zero bounds are returned when there is no context, the container is detached, or
			// measuring fails.
			Bounds bounds = new Bounds(0, 0, 0, 0);
			if (context != null && container != null && container.getParent() != null) {
				// While in a popup, the stored origin is reported with the container's current
				// size; for example, after resizeAd at 40,60 the bounds start at 40,60.
				if (popupWindow != null) {
					return new Bounds((expandedX == null ? 0 : expandedX), (expandedY == null ? 0 : expandedY), container.getWidth(), container.getHeight());
				} else {
                    ViewGroup group = ViewUtils.getActivityContentView(context);
                    if (group == null) {
                        return bounds;
                    }
					try {
						// Otherwise the position is measured within the activity content view.
						Rect rect = ViewUtils.getRectInGroup(group, container);
						return new Bounds(rect.left, rect.top, container.getWidth(), container.getHeight());
					} catch (Exception e) {
						return bounds;
					}
				}
			}
			return bounds;
		}
	}

	// Returns 'true' if a recent touch occurred
	public boolean hasRecentTouch() {
		// For example, a touch at 10,000 ms checked at 10,800 gives 800, which is under 1000, so
		// true; checked at 11,000 it gives exactly 1000, so false.
		return System.currentTimeMillis() - lastTouchTime.get() < 1000;
	}

	// Builds a VIEW intent for a URL coming from ad content, limited to browsable activities
	private static Intent buildViewIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The browsable category limits resolution to activities that accept links from web
		// content.
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// Clearing the component and selector leaves a purely implicit intent, so the URL alone
		// cannot name a specific target component.
		intent.setComponent(null);
		intent.setSelector(null);
		return intent;
	}
}
