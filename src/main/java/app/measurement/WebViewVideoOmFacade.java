/*
 * Open Measurement facade for video ads played in a WebView. The session is configured so that the
 * creative's JavaScript owns the creative type, the impression and the media events. Native code
 * therefore only creates the session, registers the view and starts measurement in onAdViewReady.
 * The volume and shown hooks do nothing.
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

public class WebViewVideoOmFacade extends AbstractOmFacade {
	
	protected WebViewVideoOmFacade(String partnerName, String sdkUrl) {
		super(partnerName, sdkUrl);
	}

	/**
	 * Left empty because the session at setup declares media events as owned by JavaScript.
	 */
	@Override
	public void onVolumeChanged(Float volume) {
		// do nothing
	}

	/**
	 * Impressions are also declared as owned by JavaScript, so nothing is recorded here.
	 */
	@Override
	protected void onAdShown() {
		// do nothing
	}

	@Override
	public void onAdViewReady(final View adView) {
		Logger.warn("WebViewVideoOmFacade", "onAdViewReady() called");
		if (!OmFacade.isActive()) {
			Logger.warn("WebViewVideoOmFacade", "Cannot process onAdViewReady() because OM SDK is not active");
			return;
		}
		if (!(adView instanceof WebView)) {
			Logger.info("WebViewVideoOmFacade", "Cannot process onAdViewReady() because adView is not a WebView");
			return;
		}
		final FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
			@Override
			public Void call() {
				try {
					Partner partner = Partner.createPartner(partnerName, "2.1.0");			
					AdSessionConfiguration config = AdSessionConfiguration.createAdSessionConfiguration(CreativeType.DEFINED_BY_JAVASCRIPT, ImpressionType.DEFINED_BY_JAVASCRIPT, Owner.JAVASCRIPT, Owner.JAVASCRIPT, false);
					AdSessionContext context = AdSessionContext.createHtmlAdSessionContext(partner, (WebView)adView, "", "");			
					// Setup happens under sessionLock, so the inherited callbacks see either no
					// session or a complete one. Unlike the display facade, adEvents is created
					// before start is called.
					synchronized(sessionLock) {
						adSession = AdSession.createAdSession(config, context);
						adSession.registerAdView(adView);
						adEvents = AdEvents.createAdEvents(adSession);
						adSession.start();
					}
					Logger.warn("WebViewVideoOmFacade", "OM WebView video ad session created and started");
				} catch (Exception e) {
					Logger.info("WebViewVideoOmFacade", "Exception creating OM WebView video ad session: " + e.toString());		
				}
				return null;
			}
		});
		ViewUtils.runOnUiThread(task, 500, null);
	}
}
