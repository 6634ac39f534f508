package ad.core;

import android.content.Context;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexInterstitial;
import com.valvonex.sdk.ValvonexInterstitialListener;
import com.valvonex.sdk.customevent.CustomEventConfig;
import com.valvonex.sdk.customevent.CustomEventInterstitial;
import com.valvonex.sdk.customevent.CustomEventRegistry;
import com.valvonex.sdk.customevent.CustomEventShowListener;
import com.valvonex.sdk.task.AbstractTask;
import com.valvonex.sdk.task.AdFetchResult;
import com.valvonex.sdk.task.AdFetcherTask;
import com.valvonex.sdk.task.InterstitialAdMediatorTask;
import com.valvonex.sdk.task.MediatorResult;
import com.valvonex.sdk.task.TaskException;
import com.valvonex.sdk.task.TaskListener;
import com.valvonex.sdk.task.TaskResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ads.util.AdConfig;
import ads.util.AdRequestThrottler;
import ads.util.EventDispatcher;
import ads.util.Logger;
import ads.util.RingBuffer;
import ads.util.UrlRequestSender;

import app.error.AdException;
import app.error.InvalidStateException;
import app.platform.SessionToken;

/**
 * Loads an interstitial through fetch and auction, keeps the winning custom event, and shows it.
 * The pending-request set and the house-ad cache are static, so every controller instance shares
 * them.
 */
public class InterstitialAdController {
    private static final String TAG = "InterstitialAdController";

    // keep track of zone id and token of pending "load ad" requests to
    // detect circular requests
    private static final Set<SessionToken> pendingRequests = new HashSet<>();

    // house ads are cached by zone id
    // make this a ring buffer to limit the amount of ads we keep in memory
    private static Map<Integer, RingBuffer<CustomEventConfig>> cachedHouseAds = new HashMap<>();

    /**
     * Set only by a successful load. Cleared by destroy or by a failed load. Showing fails with
     * INVALID_STATE while it is null.
     */
    private CustomEventInterstitial customEvent = null;
    private AbstractTask<Void> showTask = null;
    private final Object lock = new Object();
    private Context context;
    private ValvonexInterstitial interstitial;
    private String adUnitId;
    private ValvonexInterstitialListener listener = null;
    /**
     * Holds the auction result's config, whatever its renderer. Its render URLs are requested
     * after a successful show.
     */
    private CustomEventConfig currentHouseAd = null;
    private InterstitialAdMediatorTask auctionTask = null;
    private AdLifecycle lifecycleTracker;

    public InterstitialAdController(Context context, ValvonexInterstitial interstitial, String adUnitId) {
        this.context = context;
        this.interstitial = interstitial;
        this.adUnitId = adUnitId;
        lifecycleTracker = new AdLifecycle();
    }

    /**
     * Caches at most one ad per call: the first whose renderer is VALVONEX, after which the loop
     * stops. Each zone's ring buffer is created on first use, sized by the max ad cache size.
     */
    private void cacheHouseAd(Integer zoneId, List<CustomEventConfig> ads) {
        for (CustomEventConfig ad : ads) {
            if (AdSource.VALVONEX.equals(ad.getRenderer())) {
                synchronized (cachedHouseAds) {
                    Logger.warn(TAG, "Caching unused house ad");

                    if (cachedHouseAds.get(zoneId) == null) {
                        cachedHouseAds.put(zoneId, new RingBuffer<>(AdConfig.getMaxAdCacheSize()));
                    }

                    // add ad to ring buffer map.
                    cachedHouseAds.get(zoneId).add(ad);
                    Logger.warn(TAG, "Number of cached ads: " + cachedHouseAds.get(zoneId).size());
                }
                break;
            }
        }
    }

    /**
     * Expired tokens are gathered first and removed afterwards, so the set is not changed while it
     * is being iterated. This is the only place tokens leave the pending set. A finished load does
     * not release its token.
     */
    private void purgeExpiredRequests() {
        synchronized (pendingRequests) {
            Set<SessionToken> expiredTokens = new HashSet<>();

            // find tokens whose pending date is too old.
            Iterator<SessionToken> iter = pendingRequests.iterator();
            long loadAdTimeout = AdConfig.getLoadAdTimeout();
            while (iter.hasNext()) {
                SessionToken token = iter.next();

                if (token.isExpired(loadAdTimeout)) {
                    expiredTokens.add(token);
                }
            }

            // remove tokens from pending set.
            pendingRequests.removeAll(expiredTokens);
        }
    }

    /**
     * Blocks the calling thread until the fetcher reports. The task is destroyed before its result
     * is inspected. A failed result is rethrown as a TaskException that carries it.
     */
    private List<CustomEventConfig> fetchAds(int zoneId, boolean adCached) throws TaskException {
        // fetch list of ads from the ad server.
        AdFetcherTask adFetcher = new AdFetcherTask(
                context,
                AdFormat.INTERSTITIAL,
                zoneId,
                adCached);

        adFetcher.run();

        // wait for ad fetcher task to complete.
        TaskResult<AdFetchResult> result = adFetcher.waitForResult();

        adFetcher.destroy();

        if (!result.isOk()) {
            throw new TaskException(result);
        }

        return result.getValue().getAds();
    }

    /**
     * Evicts expired ads from every zone, then removes and returns this zone's head ad. Returns
     * null when the zone has no buffer or no head. A returned ad leaves the cache and comes back
     * only if cacheHouseAd stores it again after the auction.
     */
    private CustomEventConfig getCachedHouseAd(Integer zoneId) {
        synchronized (cachedHouseAds) {
            // evict expired cached ads from all zones.
            evictExpiredCachedAds();

            // retrieve a cached ad for the corresponding zone.
            if (cachedHouseAds.get(zoneId) != null && cachedHouseAds.get(zoneId).get(0) != null) {
                Logger.warn(TAG, "Cached house ad available");
                CustomEventConfig bestAd = cachedHouseAds.get(zoneId).poll();
                Logger.warn(TAG, "Number of cached ads: " + cachedHouseAds.get(zoneId).size());
                return bestAd;
            }
        }

        return null;
    }

    /**
     * Blocks in the same way as fetchAds. The task stays in auctionTask so that a failed load can
     * also destroy it.
     */
    private MediatorResult runAuction(List<CustomEventConfig> ads, Map<String, Object> targeting)
            throws TaskException {
        // use received ad list to run an auction between the ads.
        auctionTask = new InterstitialAdMediatorTask(context, adUnitId, ads, targeting);
        auctionTask.run();

        TaskResult<MediatorResult> result = auctionTask.waitForResult();

        auctionTask.destroy();

        if (!result.isOk()) {
            throw new TaskException(result);
        }

        return result.getValue();
    }

    /**
     * lastLoadTime holds an expiry deadline, not a load time, because loadAd sets it to now plus
     * the max cache time. With a 60000 ms max cache time, an ad fetched at 1000 is dropped on the
     * first check after 61000. Only the head is tested, so eviction stops at the first unexpired
     * ad.
     */
    private void evictExpiredCachedAds() {
        synchronized (cachedHouseAds) {
            long timeMillis = System.currentTimeMillis();

            for (RingBuffer<CustomEventConfig> ringBuffer : cachedHouseAds.values()) {
                while (ringBuffer.get(0) != null && ringBuffer.get(0).getLastLoadTime() < timeMillis) {
                    ringBuffer.poll();
                }
            }
        }
    }

    /**
     * Builds and starts the show task under lock. doWork sets no result itself. The outcome comes
     * from the show listener callbacks, within the show timeout configured below.
     */
    public void showAd() {
        synchronized (lock) {
            // construct a listener to be used when showing ad.
            final CustomEventShowListener showListener = new CustomEventShowListener() {
                @Override
                public void onAdClicked() {
                    Logger.warn(TAG, "Custom event onAdClicked() called");
                    EventDispatcher.fireInterstitialClicked(listener, interstitial);
                }

                @Override
                public void onAdCollapsed() {
                    Logger.warn(TAG, "Custom event onAdCollapsed() called");
                }

                @Override
                public void onAdDismissed() {
                    Logger.warn(TAG, "Custom event onAdDismissed() called");

                    try {
                        // If the lifecycle rejects the dismissal, the dismissed event is not
                        // forwarded and the rejection is only logged.
                        lifecycleTracker.dismiss();
                        EventDispatcher.fireInterstitialDismissed(listener, interstitial);
                    } catch (InvalidStateException e) {
                        Logger.error(TAG, "Cannot fire ad dismissed event because ad is already destroyed.");
                    }
                }

                @Override
                public void onAdExpanded() {
                    Logger.warn(TAG, "Custom event onAdExpanded() called");
                }

                @Override
                public void onAdFailedToShow(Reason reason) {
                    Logger.warn(TAG, "Custom event onAdFailedToShow() called with reason: " + reason);

                    // signal showAd task that an error occurred showing ad.
                    synchronized (lock) {
                        // showTask is read under lock because destroy clears it under the same
                        // lock. A callback that arrives after destroy is dropped.
                        if (showTask != null) {
                            showTask.setResult(TaskResult.failed(reason,
                                    "Custom event failed to show ad"));
                        }
                    }
                }

                @Override
                public void onAdShown() {
                    Logger.warn(TAG, "Custom event onAdShown() called");

                    // signal showAd task that the ad was shown.
                    synchronized (lock) {
                        if (showTask != null) {
                            showTask.setResult(TaskResult.ok(null));
                        }
                    }
                }

                @Override
                public void onAdVideoCompleted() {
                    Logger.warn(TAG, "Custom event onAdVideoCompleted() called");
                }

                @Override
                public void onAdVideoStarted() {
                    Logger.warn(TAG, "Custom event onAdVideoStarted() called");
                }
            };

            // run this piece of code as a task.
            // it provides convenient methods to handle task results
            // and timeouts.
            showTask = new AbstractTask<Void>("InterstitialAdController_showAdTask") {
                @Override
                protected void doWork() throws AdException {
                    // customEvent is checked and used under lock, so destroy cannot clear it in
                    // the middle of the call.
                    lifecycleTracker.beginShow();

                    synchronized (lock) {
                        if (customEvent != null) {
                            try {
                                customEvent.showInterstitialAd(showListener);
                            } catch (Exception e) {
                                // Any exception thrown by the custom event becomes a
                                // CUSTOM_EVENT_ERROR failure instead of escaping the task.
                                throw new TaskException(Reason.CUSTOM_EVENT_ERROR,
                                        "Exception calling showAd() on custom event: " + e.toString());
                            }
                        } else {
                            throw new TaskException(Reason.INVALID_STATE, "Cannot show ad because it is already destroyed");
                        }
                    }
                }
            };

            // construct a listener to receive ad shown success/failure result.
            final AbstractTask<Void> thisShowTask = showTask;
            showTask.withListener(new TaskListener() {
                @Override
                public void onTaskResult(TaskResult taskResult) {
                    // destroy this listener's own task when it is notified of the task result,
                    // not a newer show's task, and also after destroy cleared the field.
                    thisShowTask.destroy();

                    try {
                        // markShowing runs for both outcomes. A failed show then moves the
                        // lifecycle on with fail().
                        lifecycleTracker.markShowing();

                        if (taskResult.isOk()) {
                            // Render URLs are requested only after a confirmed show. They come
                            // from the auction result stored by loadAd.
                            UrlRequestSender.sendGetRequests(currentHouseAd.getRenderUrls());
                            EventDispatcher.fireInterstitialShown(listener, interstitial);
                        } else {
                            lifecycleTracker.fail();
                            EventDispatcher.fireInterstitialFailedToShow(listener, interstitial, taskResult.getReason());
                        }
                    } catch (InvalidStateException e) {
                        Logger.error(TAG, "Cannot show ad: " + e.getMessage());
                        // A lifecycle state error is reported as a show failure carrying the
                        // exception's own reason.
                        EventDispatcher.fireInterstitialFailedToShow(listener, interstitial, e.getReason());
                    }
                }
            });

            // configure task timeout.
            showTask.withTimeout(AdConfig.getShowAdTimeout());

            // start current task.
            showTask.run();
        }
    }

    /**
     * Runs under lock so it cannot interleave with doWork or the show callbacks. Errors from
     * unregistering or destroying the custom event are only logged, and the fields are still
     * cleared.
     */
    public void destroy() {
        synchronized (lock) {
            lifecycleTracker.destroy();

            // destroy the custom event after unregistering it.
            if (customEvent != null) {
                try {
                    Logger.warn(TAG, "Unreserving custom event for " + adUnitId + " because ad controller is being destroyed");
                    CustomEventRegistry.unregisterEvent(customEvent);
                    customEvent.destroy();
                } catch (Exception e) {
                    Logger.error(TAG, "Exception calling destroy() on custom event: " + e.toString());
                }
                customEvent = null;
            }

            showTask = null;
            interstitial = null;
            context = null;
        }
    }

    /**
     * Reservation, throttling, fetch, auction and caching all run in the load task's doWork. A
     * step that throws skips setResult. The outcome reaches loadListener.
     */
    public void loadAd(final int zoneId, final Map<String, Object> targeting, final String token) {
        // run this piece of code as a task.
        // it provides convenient methods to handle task results
        // and timeouts.
        final AbstractTask<CustomEventInterstitial> loadTask = new AbstractTask<CustomEventInterstitial>("InterstitialAdController_loadAd") {
            @Override
            protected void doWork() throws AdException {
                lifecycleTracker.beginLoad();

                // keep track of zone id and token of this request.
                SessionToken reservedToken = new SessionToken(zoneId, token);

                // make sure this is not a circular request.
                synchronized (pendingRequests) {
                    // The duplicate check runs before purging. A matching token that has expired
                    // but is still in the set is therefore also rejected.
                    if (pendingRequests.contains(reservedToken)) {
                        // Another ad request with the same zone id and token
                        // is underway (circular request).  Return error result.
                        throw new TaskException(Reason.CIRCULAR_REQUEST,
                                "Request failed because circular request was detected");
                    }

                    // add current request to pending "load ad" requests.
                    pendingRequests.add(reservedToken);

                    // remove expired requests.
                    purgeExpiredRequests();
                }

                // fail if requests are being throttled.
                if (!AdRequestThrottler.acquire()) {
                    // The token stays reserved when the request is throttled. A retry with the
                    // same zone and token is reported as circular until that token is purged.
                    throw new TaskException(Reason.THROTTLED,
                            "Request failed due to throttling");
                }

                // check to see if there are non expired house ads that
                // are available for serving from a previous "load ad" operation.
                CustomEventConfig cachedAd = getCachedHouseAd(zoneId);

                // fetch list of ads from the ad server,
                // telling it whether a cached ad is available.
                List<CustomEventConfig> fetchedAds = fetchAds(zoneId, cachedAd != null);

                // update ads with the latest server token.
                // set expiration time for fetched ads.
                for (CustomEventConfig ad : fetchedAds) {
                    ad.setServerToken(reservedToken.getToken());
                    // Stamps the expiry deadline that evictExpiredCachedAds compares against the
                    // current time.
                    ad.setLastLoadTime(System.currentTimeMillis() + AdConfig.getMaxAdCacheTime());
                }

                // Appended after the deadline loop, so the cached ad keeps its first expiry and is
                // not renewed by being auctioned again. fetchedAds must accept both add and
                // remove.
                if (cachedAd != null) {
                    Logger.warn(TAG, "Appending cached house ad to the end of ad list");
                    cachedAd.setServerToken(reservedToken.getToken());
                    fetchedAds.add(cachedAd);
                }

                // run auction between all ads.
                MediatorResult result = runAuction(fetchedAds, targeting);

                // store current ad config for the auction winner.
                currentHouseAd = result.getAdConfig();

                // remove the ads returned by the auction from fetched ads.
                // left over house ads will be cached for later use.
                for (CustomEventConfig eventConfig : result.getAds()) {
                    // Relies on equals matching the configs returned by the auction. Whatever
                    // remains goes to cacheHouseAd, which keeps at most one VALVONEX ad.
                    fetchedAds.remove(eventConfig);
                }

                // keep track of house ads whose auction failed.
                // allow them to be used later as long as they haven't expired.
                cacheHouseAd(zoneId, fetchedAds);

                // we get here if nothing bad happens during ad fetching/auction.
                // set an ad loaded successful result with the winner's custom event.
                setResult(TaskResult.ok((CustomEventInterstitial)result.getCustomEvent()));
            }
        };

        // construct a listener to receive ad loaded success/failure result.
        TaskListener loadListener = new TaskListener<CustomEventInterstitial>() {
            @Override
            public void onTaskResult(TaskResult<CustomEventInterstitial> taskResult) {
                // destroy task when listener is notified of task result.
                loadTask.destroy();

                try {
                    // markLoaded runs for both outcomes. A failed load then moves the lifecycle on
                    // with fail(). A lifecycle state error is reported as a load failure.
                    lifecycleTracker.markLoaded();

                    if (taskResult.isOk()) {
                        // an earlier load's custom event is released before it is replaced.
                        if (customEvent != null && customEvent != taskResult.getValue()) {
                            CustomEventRegistry.unregisterEvent(customEvent);
                            customEvent.destroy();
                        }
                        // reference custom event instance for future use.
                        customEvent = taskResult.getValue();

                        // notify ad loaded successful result.
                        EventDispatcher.fireInterstitialLoaded(listener, interstitial);
                    } else {
                        // ad content failed to load.
                        lifecycleTracker.fail();

                        // destroy the loaded custom event instance.
                        if (customEvent != null) {
                            // Destroys a custom event kept from an earlier successful load, if
                            // there is one.
                            customEvent.destroy();
                            customEvent = null;
                        }

                        // destroy mediator task.
                        if (auctionTask != null) {
                            auctionTask.destroy();
                            auctionTask = null;
                        }

                        // notify ad load failed result.
                        EventDispatcher.fireInterstitialFailedToLoad(listener, interstitial, taskResult.getReason());
                    }
                } catch (InvalidStateException e) {
                    Logger.error(TAG, "Cannot fire ad loaded event: " + e.getMessage());
                    EventDispatcher.fireInterstitialFailedToLoad(listener, interstitial, e.getReason());
                }
            }
        };

        // configure task timeout.
        loadTask.withTimeout(AdConfig.getLoadAdTimeout())
                .withListener(loadListener)
                .run();
    }

    public void setListener(ValvonexInterstitialListener listener) {
        this.listener = listener;
    }
}
