/*
 * Static entry point that tracks one measurement facade per request ID. create picks the facade
 * subclass from the renderer type and stores it. The notify methods, setVolume and injectCreative
 * look the facade up and forward to it. destroy finishes the facade's session and removes its
 * entry. Every lookup first checks isActive, so nothing is forwarded while OM is inactive.
 * initOmSdk activates the OM SDK on the main thread.
 */
package app.measurement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.iab.omid.library.vrtcal.Omid;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import ad.core.Ad;
import ad.core.WebViewVastAdRenderer;

import ads.MraidAdRenderer;

import ads.util.Logger;
import ads.util.ViewUtils;

public abstract class OmFacade {

	/**
	 * The map is guarded by synchronizing on itself. A second create with the same request ID
	 * replaces the earlier facade without calling onDestroy on it.
	 */
	private static final Map<String, AbstractOmFacade> facades = new HashMap<>();
	/**
	 * Caches only a positive result. Once true, it is never checked again.
	 */
	private static final AtomicBoolean active = new AtomicBoolean(false);

	/**
	 * The facade constructor may block this call while it downloads the OM SDK. An unknown
	 * renderer type stores nothing, so later calls for that request ID do nothing.
	 */
	public static void create(String requestId, Ad ad, String partnerName, String omSdkUrl) {
			Logger.warn("OmFacade", "create() called with requestId=" + requestId + ", partnerName=" + partnerName + ", omSdkUrl=" + omSdkUrl);
			if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(partnerName) || ad == null) {
				Logger.info("OmFacade", "Cannot create OmFacade instance because a required parameter is null");
				return;
			}
			AbstractOmFacade facade = null;
			if (ad instanceof MraidAdRenderer) {
				facade = new DisplayOmFacade(partnerName, omSdkUrl);
			} else if (ad instanceof WebViewVastAdRenderer) {
				facade = new WebViewVideoOmFacade(partnerName, omSdkUrl);
			} else {
				Logger.info("OmFacade", "Cannot create OmFacade instance because the renderer type " + ad.getClass().getName() + " is unknown to OmFacade");
			}
			if (facade != null) {
				synchronized(facades) {
					facades.put(requestId, facade);
				}
			}
	}

	/**
	 * The entry is removed even when OM is inactive. In that case getFacade returns null and
	 * onDestroy is skipped.
	 */
	public static void destroy(String requestId) {
		Logger.warn("OmFacade", "destroy() called");
		final AbstractOmFacade facade = getFacade(requestId);
		if (facade != null) {
			facade.onDestroy();
		}
		synchronized(facades) {
			facades.remove(requestId);
		}
	}
	
	public static AbstractOmFacade getFacade(String requestId) {
		if (!OmFacade.isActive()) {
			return null;
		}
		synchronized(facades) {
			return facades.get(requestId);
		}
	}

	public static void initOmSdk(Context context) {
		Logger.warn("OmFacade", "initOmSdk() called");
		final Context ctx = context;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (Omid.isActive()) {
					Logger.debug("OmFacade", "OM SDK is already active.  Will not activate again.");
				} else {
					try {
						Logger.warn("OmFacade", "Attempting to activate OM SDK");
						// The application context is passed rather than the caller's context.
						Omid.activate(ctx.getApplicationContext());
					} catch(Exception e) {
						Logger.error("OmFacade", "Exception initializing OM SDK: " + e.toString());	
					}
				}
			}
		});
	}
	
	/**
	 * Without a facade, or while OM is inactive, the HTML is returned unchanged.
	 */
	public static String injectCreative(String requestId, String html) {
		final AbstractOmFacade facade = getFacade(requestId);
		if (facade != null) {
			return facade.injectOmSdk(html);
		} else {
			return html;
		}
	}

	/**
	 * When nothing is cached, Omid.isActive() is queried on the UI thread through
	 * ViewUtils.runOnUiThread, with false as the fallback result. A true answer is stored in the
	 * cache for later calls.
	 */
	protected static boolean isActive() {
		if (active.get()) {
			return true;
		} else {
			FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					active.set(Omid.isActive());
					if (!active.get()) {
						Logger.warn("OmFacade", "OM is not active");
					}
					return active.get();
				}
			});
			return ViewUtils.runOnUiThread(task, 100, Boolean.FALSE);
		}
	}

	public static void setVolume(String requestId, Float volume) {
		final AbstractOmFacade facade = getFacade(requestId);
		if (facade != null) {
			facade.onVolumeChanged(volume);
		}
	}

	public static void notifyAdShown(String requestId) {
		final AbstractOmFacade facade = getFacade(requestId);
		if (facade != null) {
			facade.onAdShown();
		}
	}

	public static void notifyAdSizeChanged(String requestId, View adView) {
		final AbstractOmFacade facade = getFacade(requestId);
		if (facade != null) {
			facade.onAdSizeChanged(adView);
		}
	}

	public static void notifyAdViewReady(String requestId, View adView) {
		Logger.warn("OmFacade", "onAdViewReady() called with requestId=" + requestId);
		final AbstractOmFacade facade = getFacade(requestId);
		if (facade != null) {
			facade.onAdViewReady(adView);
		}
	}

	public static void notifyAdViewReplaced(String requestId, View adView) {
		final AbstractOmFacade facade = getFacade(requestId);
		if (facade != null) {
			facade.onAdViewReplaced(adView);
		}
	}

	public static void notifyCloseButtonAdded(String requestId, View button) {
		final AbstractOmFacade facade = getFacade(requestId);
		if (facade != null) {
			facade.onCloseButtonAdded(button);
		}
	}

	public static void notifyCloseButtonRemoved(String requestId, View button) {
		final AbstractOmFacade facade = getFacade(requestId);
		if (facade != null) {
			facade.onCloseButtonRemoved(button);
		}
	}
}
