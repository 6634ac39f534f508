/*
 * Base for the per-ad Open Measurement facades. The constructor downloads the OM JavaScript SDK
 * once per distinct URL and keeps it in static fields shared by every instance. Subclasses create
 * the ad session in onAdViewReady. The view, close-button and destroy callbacks post their work to
 * the main looper and touch adSession only under sessionLock. Those callbacks do nothing while the
 * session is null, that is, before onAdViewReady has run or after onDestroy has cleared it.
 * injectOmSdk reads the shared script at call time.
 */
package app.measurement;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.iab.omid.library.vrtcal.ScriptInjector;
import com.iab.omid.library.vrtcal.adsession.AdEvents;
import com.iab.omid.library.vrtcal.adsession.AdSession;
import com.iab.omid.library.vrtcal.adsession.FriendlyObstructionPurpose;
import com.valvonex.sdk.task.AbstractTask;
import com.valvonex.sdk.task.HttpRequestTask;
import com.valvonex.sdk.task.TaskResult;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import ads.util.Logger;
import ads.util.ViewUtils;

public abstract class AbstractOmFacade extends OmFacade {

	/**
	 * Guards adSession and adEvents. Subclass session setup writes them, and the posted runnables
	 * here read or clear them.
	 */
	protected final Object sessionLock = new Object();
	protected String partnerName = null;
	protected AdSession adSession = null;
	protected AdEvents adEvents = null;

	/**
	 * These hold the URL of the last successful download and its script, both empty until the
	 * first success. They are shared by every facade and written only under downloadLock.
	 */
	private static String sdkUrl = "";
	private static String sdkScript = "";
	private static final Object downloadLock = new Object();

	protected AbstractOmFacade(String partnerName, String sdkUrl) {
		this.partnerName = partnerName;
		// The lock serializes constructors, so two facades given the same new URL do not both
		// download it. The constructor blocks its caller until the request task returns a result.
		synchronized(downloadLock) {
			// A download happens only for a non-empty URL that differs from the cached one, so a
			// second facade with the same URL reuses sdkScript. A failed download leaves the old
			// URL and script in place, so a later facade with the same URL tries again.
			if (!TextUtils.isEmpty(sdkUrl) && !sdkUrl.equals(AbstractOmFacade.sdkUrl)) {
				AbstractTask<String> task = new HttpRequestTask(sdkUrl, HttpRequestTask.HttpMethod.GET, null, null);
				task.withTimeout(3000);
				task.run();
				TaskResult result = task.waitForResult();
				task.destroy();
				if (result.isOk()) {
					AbstractOmFacade.sdkUrl = sdkUrl;
					AbstractOmFacade.sdkScript = (String) result.getValue();
				} else {
					Logger.info("AbstractOmFacade", "Unable to download OM JS SDK from " + sdkUrl + ": " + result.getMessage());
				}
			}
		}
	}

	/**
	 * Returns at once. The view is registered later on the main thread, and only if a session
	 * exists by then.
	 */
	private void registerAdView(final View view) {
		if (!OmFacade.isActive()) {
			Logger.warn("AbstractOmFacade", "Cannot process registerAdView() because OM is not active");
			return;
		}
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized(sessionLock) {
						// The session may not exist yet (onAdViewReady has not run) or may
						// already be cleared by onDestroy.
						if (AbstractOmFacade.this.adSession == null) {
							Logger.info("AbstractOmFacade", "Cannot register ad view with OM because adSession is null");
							return;
						}
						AbstractOmFacade.this.adSession.registerAdView(view);
					}
				} catch(Exception e) {
					Logger.info("AbstractOmFacade", "Exception registering ad view with OM: " + e.toString());
				}
			}
		});
	}

	/**
	 * Runs on the main thread under sessionLock. Clearing adEvents and finishing the session
	 * happen together, so the subclass event tasks see either both objects or neither.
	 */
	protected void onDestroy () {
		Logger.warn("AbstractOmFacade", "destroy() called");
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized(sessionLock) {
					AbstractOmFacade.this.adEvents = null;
					if (AbstractOmFacade.this.adSession != null) {
						AbstractOmFacade.this.adSession.finish();
						AbstractOmFacade.this.adSession = null;
						Logger.warn("AbstractOmFacade", "OM adSession finished");
					}
				}
			}
		});
	}
	
	/**
	 * The injection runs through ViewUtils.runOnUiThread with the unmodified creative as the
	 * fallback result. Every failure path also returns the creative unchanged.
	 */
	protected String injectOmSdk(final String creative) {
		Logger.warn("AbstractOmFacade", "injectOmSdk() called");
		if (!OmFacade.isActive()) {
			Logger.warn("AbstractOmFacade", "Cannot inject OM SDK because OM is not active.  Returning creative unmodified.");
			return creative;
		}
		final FutureTask<String> task = new FutureTask<>(new Callable<String>() {
			@Override
			public String call() {
				// sdkScript is read when the task runs, so a download finished by another facade's
				// constructor is picked up.
				if (TextUtils.isEmpty(sdkScript)) {					
					Logger.info("AbstractOmFacade", "Cannot inject OM SDK because it has not been downloaded.  Returning creative unmodified.");
					return creative;
				} else {
					try {
						return ScriptInjector.injectScriptContentIntoHtml(sdkScript, creative);
					} catch (Exception e) {
						Logger.info("AbstractOmFacade", "Exception injecting OM SDK: " + e.toString() + ".  Returning creative unmodified.");
						return creative;
					}
				}
			}
		});	
		return ViewUtils.runOnUiThread(task, 200, creative);
	}
	
	/**
	 * The other callbacks act only after an onAdViewReady implementation has set adSession under
	 * sessionLock.
	 */
	protected abstract void onVolumeChanged(Float volume);
	
	protected abstract void onAdShown();
	
	protected abstract void onAdViewReady(View adView);

	/**
	 * A size change and a view replacement are handled the same way: the given view is
	 * re-registered with the current session.
	 */
	protected void onAdSizeChanged(View adView) {
		Logger.warn("AbstractOmFacade", "onAdSizeChanged() called");
		registerAdView(adView);
	}

	protected void onAdViewReplaced(View adView) {
		Logger.warn("AbstractOmFacade", "onAdViewReplaced() called");
		registerAdView(adView);
	}

	/**
	 * Registers the button with the session as a friendly obstruction with the close-ad purpose.
	 * Like the other session callbacks, this is posted to the main thread and skipped while no
	 * session exists.
	 */
	protected void onCloseButtonAdded(final View button) {
		Logger.warn("AbstractOmFacade", "onCloseButtonAdded() called");
		if (!OmFacade.isActive()) {
			Logger.warn("AbstractOmFacade", "Cannot process onCloseButtonAdded() because OM is not active");
			return;
		}
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized(sessionLock) {
						if (AbstractOmFacade.this.adSession == null) {
							Logger.info("AbstractOmFacade", "Cannot add OM friendly obstruction view because adSession is null");
							return;
						}
						AbstractOmFacade.this.adSession.addFriendlyObstruction(button, FriendlyObstructionPurpose.CLOSE_AD, "Close button overlay");
					}
				} catch(Exception e) {
					Logger.info("AbstractOmFacade", "Exception adding OM friendly obstruction view: " + e.toString());
				}
			}
		});
	}

	/**
	 * Undoes onCloseButtonAdded for the same view, using the same main-thread posting and
	 * null-session check.
	 */
	protected void onCloseButtonRemoved(final View button) {
		Logger.warn("AbstractOmFacade", "onCloseButtonRemoved() called");
		if (!OmFacade.isActive()) {
			Logger.warn("AbstractOmFacade", "Cannot process onCloseButtonRemoved() because OM is not active");
			return;
		}
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized(sessionLock) {
						if (AbstractOmFacade.this.adSession == null) {
							Logger.info("AbstractOmFacade", "Cannot remove OM friendly obstruction view because ad session is null");
							return;
						}
						AbstractOmFacade.this.adSession.removeFriendlyObstruction(button);
					}
				} catch(Exception e) {
					Logger.info("AbstractOmFacade", "Exception removing OM friendly obstruction view: " + e.toString());
				}
			}
		});
	}
}
