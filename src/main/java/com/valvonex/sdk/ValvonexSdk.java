/*
 * Initializes the SDK and its mediated ad networks from a remote config. init stores the context
 * and app id in static fields, then runs a task that fetches the config, keeps a persistent
 * session id, reads the web view user agent on the main thread and reports the outcome to the
 * listener. fetchConfigValuesAndInitAdapters posts device, privacy and version data, applies the
 * response and starts each mediated SDK's initSdk on its own thread. adaptersInitialized becomes
 * true only when that whole path completes, and until then a timer repeats the fetch every
 * initRetryInterval.
 */
package com.valvonex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.valvonex.sdk.ad.DefaultWebView;
import com.valvonex.sdk.task.AbstractTask;
import com.valvonex.sdk.task.HttpRequestTask;
import com.valvonex.sdk.task.TaskListener;
import com.valvonex.sdk.task.TaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ad.core.AdLifecycle;

import ads.util.AdConfig;
import ads.util.AdRequestThrottler;
import ads.util.DeviceInfo;
import ads.util.EventDispatcher;
import ads.util.LocationTracker;
import util.Logger;
import ads.util.UserEngagementManager;
import util.ViewUtils;

import app.error.AdException;
import app.error.InvalidStateException;
import app.measurement.OmFacade;

import privacy.CcpaPrivacyProvider;
import privacy.GdprConsentProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The entry point to the VALVONEX SDK.
 */
public class ValvonexSdk {
    private static final String LOG_TAG = "ValvonexSdk";
    /**
     * Always the first entry of the string built by getSdkVersions.
     */
    public static final String VERSION = "2.1.0";

    public static final String REQUEST_TOKEN_KEY = "VALVONEX_REQUEST_TOKEN";

    /**
     * Read by the fetch method, by the retry timer and by getAdaptersInitialized; set only after
     * initMediatedSdks returns on a successful config.
     */
    private static AtomicBoolean adaptersInitialized = new AtomicBoolean(false);
    /**
     * getAndSet lets OmFacade.initOmSdk run at most once per process, even if the config fetch is
     * retried and succeeds later.
     */
    private static AtomicBoolean omInitialized = new AtomicBoolean(false);
    /**
     * Set by init before its task runs, so the fetch always sees the caller's context and app id.
     */
    private static Context context;
    private static int appId = 0;
    private static String gdprConsent;
    /**
     * 60 * 1000 = 60000 ms, used as both the first delay and the period of the retry timer.
     */
    public static final long initRetryInterval = 60 * 1000;   // 1 minute
    private static Boolean subjectToGdpr;
    private static Timer initRetryTimer = new Timer();


    /**
     * Runs synchronously on the caller's thread: it blocks on the HTTP request and, when mediated
     * sources exist, also on the SDK init sleep.
     */
    private static void fetchConfigValuesAndInitAdapters() {

        // Lets a retry that fires after a success return without a second request.
        if (adaptersInitialized.get()) {
            Logger.info(LOG_TAG, "Adapters were already initialized.  Skipping fetching config values and initializing adapters.");
            return;
        }

        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("appid", appId);
        reqParams.put("model", DeviceInfo.getModel());
        reqParams.put("make", DeviceInfo.getManufacturer());
        reqParams.put("os", DeviceInfo.getOsName());
        reqParams.put("osv", DeviceInfo.getOsVersion());
        reqParams.put("sdk_versions", getSdkVersions());
        // Sent as 1 when limit ad tracking is on, otherwise 0.
        reqParams.put("dnt", DeviceInfo.isLimitAdTrackingEnabled() ? 1 : 0);
        reqParams.put("gdpr_cmp_present", GdprConsentProvider.isCmpPresent(context));
        reqParams.put("gdpr_cmp_version", GdprConsentProvider.getCmpVersion(context));
        reqParams.put("gdpr", GdprConsentProvider.getGdprApplies(context));
        reqParams.put("gdpr_consent_string", GdprConsentProvider.getConsentString(context));
        reqParams.put("ccpa_privacy_string", CcpaPrivacyProvider.getPrivacyString(context));
        reqParams.put("app_identifier", DeviceInfo.getPackageName());
        reqParams.put("app_version", DeviceInfo.getVersionCode());

        AbstractTask<String> configTask = new HttpRequestTask(AdConfig.getConfigUrl(), HttpRequestTask.HttpMethod.POST, null, reqParams);
        // waitForResult blocks until the request finishes; the task is destroyed only after its
        // result has been taken.
        configTask.run();
        TaskResult result = configTask.waitForResult();
        configTask.destroy();

        // The throttler refill timer is started on a parse error and on a failed request, and
        // after the disabled check on success, but not when the config disables the SDK.
        if (result.isOk()) {
            try {

                // A body that is not a JSON object throws here, lands in the catch below and
                // leaves adaptersInitialized false, so the retry timer tries again.
                JSONObject config = new JSONObject((String) result.getValue());
                AdConfig.applyRemoteConfig(config);

                Logger.trace(LOG_TAG, "Config request params=" + reqParams);
                Logger.trace(LOG_TAG, "Config response=" + result.getValue());

                // Returning here leaves adaptersInitialized false; init then sees the same flag
                // and fails with SDK_DISABLED before any retry timer is scheduled.
                if (AdConfig.isSdkDisabled()) {
                    Logger.debug(LOG_TAG, "SDK disabled.  Will not continue to adapter adapter initialization");
                    return;
                }

                AdRequestThrottler.startRefillTimer();


                //
                // init 3P mediated SDKs in separate threads
                //
                if (!omInitialized.getAndSet(true))
                    OmFacade.initOmSdk(context);

                initMediatedSdks(context, config);
                // Set after initMediatedSdks, which may have slept for the SDK init timeout.
                adaptersInitialized.set(true);
                return;
            }
            catch (Exception e) {
                Logger.error(LOG_TAG, "Exception parsing config values from server: " + e.toString());
                AdRequestThrottler.startRefillTimer();
                return;
            }
        }

        // The retry itself is scheduled by init's timer, not here.
        Logger.debug(LOG_TAG, "Failed to get config from server.  Will retry in " + initRetryInterval + " millis");
        AdRequestThrottler.startRefillTimer();
    }

    public static boolean getAdaptersInitialized() {
        return adaptersInitialized.get();
    }

    /**
     * Entries come in a fixed order, and a missing class or a null or empty version is left out.
     * If only the AdMob class exists and it returns "7.0", the result is "valvonex:2.1.0;admob:7.0".
     */
    public static String getSdkVersions() {

        // e.g. "valvonex:<version>;mopub:<version>;admob:<version>"

        StringBuilder buf = new StringBuilder();
        // Entries are joined with ";" and each is written as key:version.
        buf.append("valvonex:").append(ValvonexSdk.VERSION);

        // Each row holds the name used in logs, the key written to the string and the class
        // queried for its version.
        String[][] customEvents = new String[][] {{"MoPub", "mopub", "com.valvonex.sdk.customevent.MoPubCustomEvent"},
                                                  {"AdMob", "admob", "com.valvonex.sdk.customevent.AdMobCustomEvent"}};

        for (String[] customEventData : customEvents) {
            String appName = customEventData[0];
            String fieldName = customEventData[1];
            String className = customEventData[2];
            String version = null;

            try {
                // Calls the class's static getVersion with no arguments; a null class target is
                // allowed because the method is static, and a non-String result fails the cast and
                // is caught below.
                version = (String) Class.forName(className).getMethod("getVersion", null).invoke(null, null);
            }
            catch (ClassNotFoundException e) {
                Logger.warn(LOG_TAG, appName + " custom event class not present.  Will not append version number in request.");
            }
            catch (NoSuchMethodException e) {
                Logger.error(LOG_TAG, "getVersion() not implemented in " + appName + " custom event.  Will not append version number in request.");
            }
            catch (Exception e) {
                Logger.error(LOG_TAG, "Unable to determine " + appName + " SDK version: " + e.toString());
            }

            // TextUtils.isEmpty covers both null (no class or a failed call) and an empty version.
            if (!TextUtils.isEmpty(version)) {
                buf.append(";").append(fieldName).append(":").append(version);
            }
        }

        return buf.toString();
    }


    /**
     * Initializes the SDK.  The listener is notified when initialization succeeds or fails.
     *
     * @param valvonexSdkListener A listener inteface that will receive callbacks when the SDK inits
     *                          successfully or fails to init.
     */
    public static void init(Context context, int appId, ValvonexSdkListener valvonexSdkListener) {
        // Every call to init overwrites these static values.
        ValvonexSdk.context = context;
        ValvonexSdk.appId = appId;

        // The work below runs inside the task started at the end of init, after its timeout and
        // listener are set.
        AbstractTask<Void> initTask = new AbstractTask<Void>("ValvonexSdk_init") {

            @Override
            protected void doWork() throws AdException {

                // Marked before any work, so the lifecycle records the attempt even if later steps
                // fail.
                AdLifecycle.markInitAttempted();
                DeviceInfo.init(context);

                //
                // call into server to get app specific config and to init mediated SDKs
                //
                fetchConfigValuesAndInitAdapters();

                // A disabled SDK becomes a failed result, which the listener reports with the
                // SDK_DISABLED reason.
                if (AdConfig.isSdkDisabled()) {
                    Logger.debug(LOG_TAG, "SDK disabled.  Will not initialize.");
                    setResult(TaskResult.failed(Reason.SDK_DISABLED, "SDK disabled.  Will not initialize"));
                    return;
                }


                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                String appBundle = preferences.getString("VALVONEX_session_id", "");
                // The id is generated once and saved with commit, so later launches reuse it as
                // the bundle id; it is 20 random characters followed by the current Unix time in
                // seconds.
                if (TextUtils.isEmpty(appBundle)) {
                    appBundle = ViewUtils.randomString(20) + (System.currentTimeMillis()/1000);
                    preferences.edit().putString("VALVONEX_session_id", appBundle).commit();
                }
                AdConfig.setBundleId(appBundle);

                //
                // read the web view's user agent on the UI thread
                //
                FutureTask<Void> uaTask = new FutureTask<>(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        try {

                            // The web view is created and destroyed inside the posted callable,
                            // which runs on the main looper.
                            DefaultWebView wv = DefaultWebView.create(context);
                            AdConfig.setUserAgentOverride(wv.getSettings().getUserAgentString());
                            wv.destroy();
                        }
                        catch (Exception e) {
                            // Errors are swallowed so the future completes with null instead of an
                            // exception.
                            Logger.debug(LOG_TAG, "Exception retrieving UA in init");
                        }
                        return null;
                    }
                });

                new Handler(context.getMainLooper()).post(uaTask);

                LocationTracker.init(context);

                if (AdConfig.isUserEngagementEnabled()) {
                    UserEngagementManager.getInstance().initialize(context);
                }

                //
                // wait for up to half sec on UA being read on the UI thread
                //
                try {
                    // Waits at most 500 ms; on timeout the exception is printed and init goes on,
                    // while the posted task can still set the user agent later.
                    uaTask.get(500, TimeUnit.MILLISECONDS);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Success is reported even when adapters are not yet initialized; the retry timer
                // below covers that case.
                setResult(TaskResult.ok(null));

                //
                // if adapters are not initialized yet, retry fetching the config periodically
                //
                if (!ValvonexSdk.adaptersInitialized.get()) {
                    // The first retry runs after initRetryInterval and repeats at that period on
                    // the timer's own thread.
                    initRetryTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!ValvonexSdk.adaptersInitialized.get())  {
                                Logger.warn(LOG_TAG, "Retrying fetching config values from server and initializing adapters");
                                fetchConfigValuesAndInitAdapters();
                            }
                            else {
                                // Once adapters are initialized the timer is cancelled and the
                                // field cleared, which stops further runs.
                                if (initRetryTimer != null) {
                                    initRetryTimer.cancel();
                                    initRetryTimer = null;
                                }
                            }
                        }

                    }, initRetryInterval, initRetryInterval);
                }

            }

        };

        // The task's time limit is the interstitial timeout from AdConfig.
        initTask.withTimeout(AdConfig.getInterstitialTimeout());
        initTask.withListener(new TaskListener() {

            @Override
            public void onTaskResult(TaskResult result) {
                // An ok result can still end in failure if markInitialized throws
                // InvalidStateException; that is reported as INVALID_STATE.
                if (result.isOk()) {
                    try {
                        AdLifecycle.markInitialized();
                    }
                    catch (InvalidStateException e) {
                        EventDispatcher.fireSdkFailedToInitialize(valvonexSdkListener, Reason.INVALID_STATE);
                        return;
                    }
                    EventDispatcher.fireSdkInitialized(valvonexSdkListener);
                }
                else {
                    // The listener receives the reason carried by the failed result, such as
                    // SDK_DISABLED.
                    EventDispatcher.fireSdkFailedToInitialize(valvonexSdkListener, result.getReason());
                }
            }

        });

        initTask.run();
    }


    /**
     * Groups the ad unit ids by custom event class so each class's initSdk is called once with all
     * of its ids.
     */
    private static void initMediatedSdks(Context context, JSONObject config) {
        //
        // if there are any mediated SDKs, init them now by getting the custom event
        // class names and data set in the config and calling the class' initSdk method
        //
        JSONArray mediatedAdSources = config.optJSONArray("mediated_ad_sources");
        // With no array nothing is started, yet the caller still marks adapters initialized.
        if (mediatedAdSources == null) {
            Logger.verbose(LOG_TAG, "No mediatedAdSources in config response.  Skipping init of custom events.");
        }
        else {
            //
            // only call init once for any particular custom event class
            //
            final Map<String, List<String>> map = new HashMap<>();
            for (int i=0; i<mediatedAdSources.length(); ++i) {
                JSONObject mediatedAdSource = mediatedAdSources.optJSONObject(i);
                // optString returns an empty string for a missing key, so entries without a class
                // share the key "".
                String className = mediatedAdSource.optString("custom_event_class");
                String adUnitId = mediatedAdSource.optString("custom_event_data");
                // For entries (A, u1), (A, u2), (B, u3) the map becomes A -> [u1, u2] and B ->
                // [u3], so two initSdk calls are made.
                if (map.get(className) == null) {
                    map.put(className, new ArrayList<String>());
                }
                map.get(className).add(adUnitId);
            }

            //
            // init each custom event in a separate thread
            //
            for (final String customEventClassName : map.keySet()) {

                // One thread per class; a failure is logged inside its thread and does not stop
                // the others.
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Calls the static initSdk(Context, List) with every ad unit id
                            // collected for that class.
                            Class.forName(customEventClassName)
                                    .getMethod("initSdk", Context.class, List.class)
                                    .invoke(null, context, map.get(customEventClassName));
                        }
                        catch (ClassNotFoundException e) {
                            Logger.error(LOG_TAG, "Cannot init custom event because custom event class " + customEventClassName + " cannot be found.  Continuing to next mediated SDK.");
                        }
                        catch (NoSuchMethodException e) {
                            Logger.error(LOG_TAG, "Cannot init custom event because initSdk method cannot be found in custom event.  Continuing to next mediated SDK.");
                        }
                        catch (Exception e) {
                            Logger.error(LOG_TAG, "Exception calling initSdk() on custom event: " + e.toString() + ".  Continuing to next mediated SDK.");
                        }
                    }

                });
                t.start();

            } // end of for loop for each custom event

            //
            // if at least one custom event was started, wait for the configured
            // timeout to give the SDK inits time to complete
            //
            if (map.size() > 0) {
                try {
                    // Sleeps for the full configured timeout; the threads are not joined, so
                    // slower inits keep running afterwards.
                    Thread.sleep(AdConfig.getSdkInitTimeout());
                }
                catch (InterruptedException e) {
                    // An interrupt only ends the wait early; the method returns normally and the
                    // caller still marks adapters initialized.
                    e.printStackTrace();
                }
            }
        }
    }
}
