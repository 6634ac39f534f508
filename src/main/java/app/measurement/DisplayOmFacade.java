/*
 * Open Measurement facade for HTML display ads. onAdViewReady builds and starts a session whose
 * impressions are owned by native code, then calls onVolumeChanged to record the loaded event
 * once. onAdShown records an impression on every call. Each event runs on the UI thread through
 * ViewUtils.runOnUiThread and takes sessionLock. The checks on adEvents turn any event that
 * arrives before setup or after onDestroy into a logged no-op.
 */
package app.measurement;

import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.vrtcal.adsession.AdEvents;
import com.iab.omid.library.vrtcal.adsession.AdSession;
import com.iab.omid.library.vrtcal.adsession.AdSessionConfiguration;
import com.iab.omid.library.vrtcal.adsession.AdSessionContext;
import com.iab.omid.library.vrtcal.adsession.CreativeType;
import com.iab.omid.library.vrtcal.adsession.ImpressionType;
import com.iab.omid.library.vrtcal.adsession.Owner;
import com.iab.omid.library.vrtcal.adsession.Partner;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import ads.util.Logger;
import ads.util.ViewUtils;

public class DisplayOmFacade extends AbstractOmFacade {
	// The loaded event may be recorded once per session
	private boolean loadedSent = false;
	
	protected DisplayOmFacade(String partnerName, String sdkUrl) {
		super(partnerName, sdkUrl);
	}

	/**
	 * Records the OM loaded event once, when onAdViewReady has started the session. The volume
	 * argument is not used, and later calls do nothing.
	 */
	@Override
	public void onVolumeChanged(Float volume) {
		Logger.warn("DisplayOmFacade", "onAdLoaded() called");
		if (!OmFacade.isActive()) {
			Logger.warn("DisplayOmFacade", "Cannot process onAdLoaded() because OM is not active");
			return;
		}
		// The task runs through ViewUtils.runOnUiThread with a null fallback, and this method
		// returns nothing either way.
		final FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
			@Override
			public Void call() {
				try {
					synchronized(sessionLock) {
						// adEvents is null until onAdViewReady creates a session, and again after
						// onDestroy.
						if (adEvents == null) {
							Logger.info("DisplayOmFacade", "Cannot add OM loaded event because adEvents is null");
							return null;
						}
						// loadedSent is tested and set inside sessionLock, so two racing calls
						// cannot both record loaded. Nothing resets it, so a facade reports loaded
						// at most once in its lifetime.
						if (loadedSent) {
							return null;
						}
						adEvents.loaded();		
						loadedSent = true;
					}
					Logger.warn("DisplayOmFacade", "OM loaded event added");
				} catch (Exception e) {
					Logger.info("DisplayOmFacade", "Exception adding OM loaded event: " + e.toString());		
				}
				return null;
			}
		});
		ViewUtils.runOnUiThread(task, 500, null);
	}

	@Override
	public void onAdShown() {
		Logger.warn("DisplayOmFacade", "onAdShown() called");
		if (!OmFacade.isActive()) {
			Logger.warn("DisplayOmFacade", "Cannot process onAdShown() because OM is not active");
			return;
		}
		// There is no once-guard here, unlike loaded: each call that finds adEvents set records
		// another impression.
		final FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
			@Override
			public Void call() {
				try {
					synchronized(sessionLock) {
						if (adEvents == null) {
							Logger.info("DisplayOmFacade", "Cannot add OM impression event because adEvents is null");
							return null;
						}
						adEvents.impressionOccurred();						
					}
					Logger.warn("DisplayOmFacade", "OM impression event added");
				} catch (Exception e) {
					Logger.info("DisplayOmFacade", "Exception adding OM impression event: " + e.toString());			
				}
				return null;
			}
		});
		ViewUtils.runOnUiThread(task, 500, null);
	}

	@Override
	protected void onAdViewReady(final View adView) {
		Logger.warn("DisplayOmFacade", "onAdViewReady() called");
		if (!OmFacade.isActive()) {
			Logger.warn("DisplayOmFacade", "Cannot process onAdViewReady() because OM is not active");
			return;
		}
		if (!(adView instanceof WebView)) {
			Logger.info("DisplayOmFacade", "Cannot process onAdViewReady() because adView is not a WebView");
			return;
		}
		final FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
			@Override
			public Void call() {
				try {
					Partner partner = Partner.createPartner(partnerName, "2.1.0");			
					// The session is configured as HTML display, with impressions owned by native
					// code and no media-events owner. This is why onAdShown reports impressions
					// from here.
					AdSessionConfiguration config = AdSessionConfiguration.createAdSessionConfiguration(CreativeType.HTML_DISPLAY, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NONE, false);
					AdSessionContext context = AdSessionContext.createHtmlAdSessionContext(partner, (WebView)adView, "", "");
					// Creating, registering and starting the session and then assigning adEvents
					// all happen under one lock. Callbacks therefore see either no session or a
					// started one that already has adEvents.
					synchronized(sessionLock) {
						adSession = AdSession.createAdSession(config, context);
						adSession.registerAdView(adView);						
						adSession.start();
						adEvents = AdEvents.createAdEvents(adSession);
					}
					Logger.warn("DisplayOmFacade", "OM display HTML ad session created");
					// The loaded event is requested after the lock is released, as soon as the
					// session has started.
					onVolumeChanged(null);
				} catch (Exception e) {
					Logger.info("DisplayOmFacade", "Exception creating OM display HTML ad session: " + e.toString());		
				}
				return null;
			}
		});
		ViewUtils.runOnUiThread(task, 500, null);
	}
}
