/*
 * Requests an ad list from the ad server and turns the reply into an AdFetchResult. doWork()
 * gathers device, privacy, location and app parameters and drops any named in the
 * suppressed-params setting. It posts them through an HttpRequestTask and waits for that task's
 * result on this background thread. The JSON reply updates shared AdConfig state (server host and
 * suppressed params) for later requests, and each adList entry becomes a CustomEventConfig through
 * CustomEventConfigFactory. Errors are thrown as TaskException, which run() turns into a failed
 * result.
 */
package com.valvonex.sdk.task;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexSdk;
import com.valvonex.sdk.customevent.CustomEventConfig;
import com.valvonex.sdk.customevent.CustomEventConfigFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ad.core.AdFormat;
import ad.core.AdSource;
import app.platform.EngineType;
import ads.util.AdConfig;
import ads.util.DeviceInfo;
import ads.util.LocationTracker;
import ads.util.Logger;
import ads.util.UserEngagementManager;
import ads.util.ViewUtils;
import privacy.CcpaPrivacyProvider;
import privacy.GdprConsentProvider;

public class AdFetcherTask extends AbstractTask<AdFetchResult> {

    private Context context;
    private AdFormat format;
    private int zoneId;
    /**
     * Sent to the server as valvonex_ad_cached, 1 or 0.
     */
    private boolean adCached = false;

    public AdFetcherTask(Context context, AdFormat format, int zoneId, boolean adCached) {
        super("AdFetcherTask");
        this.context = context;
        this.format = format;
        this.zoneId = zoneId;
        this.adCached = adCached;
        // This task's timeout covers building parameters, the HTTP request and parsing, while the
        // inner request gets the same limit; whichever result reaches this task first wins.
        withTimeout(AdConfig.getFetchAdTimeout());
    }

    @Override
    protected void doWork() throws TaskException {

        // Build request params
        Map<String, Object> params = new HashMap<>();
        params.put("zid", this.zoneId);
        params.put("make", DeviceInfo.getManufacturer());
        params.put("model", DeviceInfo.getModel());
        params.put("os", DeviceInfo.getOsName());
        params.put("osv", DeviceInfo.getOsVersion());
        params.put("sdk_versions", ValvonexSdk.getSdkVersions());
        // Booleans are sent as the integers 1 or 0, here and for dnt and secure_ads_only.
        params.put("valvonex_ad_cached", this.adCached ? 1 : 0);
        params.put("dnt", DeviceInfo.isLimitAdTrackingEnabled() ? 1 : 0);
        params.put("gdpr_cmp_present", GdprConsentProvider.isCmpPresent(context));
        params.put("gdpr_cmp_version", GdprConsentProvider.getCmpVersion(context));
        params.put("gdpr", GdprConsentProvider.getGdpr(context));
        params.put("gdpr_consent_string", GdprConsentProvider.getConsentString(context));
        params.put("ccpa_privacy_string", CcpaPrivacyProvider.getPrivacyString(context));
        params.put("adid", DeviceInfo.getAdvertisingId());

        // lat and long are added only when a location is available; otherwise the keys are absent
        // rather than null.
        Location loc = LocationTracker.getLocation(context);
        if (loc != null) {
            params.put("lat", loc.getLatitude());
            params.put("long", loc.getLongitude());
        }

        params.put("carrier", DeviceInfo.getCarrierName());
        params.put("ua", AdConfig.getUserAgentOverride());
        // Inverted flag: 1 when cleartext traffic is not permitted.
        params.put("secure_ads_only", ViewUtils.isCleartextPermitted() ? 0 : 1);
        if (AdConfig.isUserEngagementEnabled()) {
            // The engagement snapshot is serialized to JSON and AES-encrypted with a key built
            // from the SDK version and a fixed suffix before it is added.
            String engagementEncryptionKey = AdConfig.getSdkVersion() + "KEY_SUFFIX_PLACEHOLDER";
            params.put(
                    "user_engagement_data",
                    ViewUtils.encryptAes(
                        UserEngagementManager.toJson(
                            UserEngagementManager.getInstance()
                                .collectSnapshot(AdConfig.hasLocationParams()))
                        , engagementEncryptionKey));
        }

        params.put("device_placement", this.format.getValue());

        params.put("valvonex_session_id", AdConfig.getBundleId());

        StringBuilder extras = new StringBuilder();

        // extras stays empty except for banners under the Unity engine, where it is UNITY-INLINE.
        if (format == AdFormat.BANNER) {
            EngineType platform = ViewUtils.getPlatform();
            if (platform == EngineType.UNITY) {
                extras.append("UNITY-INLINE");
            }
        }

        params.put("extras", extras.toString());
        params.put("app_identifier", DeviceInfo.getPackageName());
        params.put("app_version", DeviceInfo.getVersionCode());
        // end params

        // remove suppressed params
        String suppressedData = AdConfig.getSuppressedParams();
        // The setting is a comma-separated list of keys; for example, "adid,,lat" removes adid and
        // lat and skips the empty entry. Removing a key that was never added, such as lat with no
        // location, changes nothing.
        String[] suppressedParams = suppressedData.split(",");
        for (String param : suppressedParams) {
            if (!TextUtils.isEmpty(param)) {
                Logger.warn("AdFetcherTask", "Removing suppressed param " + param);
                params.remove(param);
            }
        }

        AbstractTask<String> task = new HttpRequestTask(
                AdConfig.getRequestUrl(),
                HttpRequestTask.HttpMethod.POST,
                null,
                params
        );

        task.withTimeout(AdConfig.getFetchAdTimeout());
        // This runs on this task's background thread, so blocking in waitForResult() does not
        // block whoever called run() on this task.
        task.run();

        TaskResult<String> result = task.waitForResult();
        // The result is already held in a local variable, so the delayed clearing in destroy()
        // does not affect it.
        task.destroy();

        if (!result.isOk()) {
            // Keeps the HTTP task's reason, so a timed-out or canceled request is reported with
            // that reason.
            throw new TaskException(result.getReason(), "Cannot load ad.  Cannot request ad from ad server.");
        }

        // process response

        JSONObject json = new JSONObject();
        List<CustomEventConfig> adList = new ArrayList<>();

        try {

            String content = result.getValue();
            json = new JSONObject(content);

            String zoneType = json.optString("zone_type");
            // Defaults of 320 by 50 apply when the response omits ad_width or ad_height.
            double defaultAdWidth = json.optDouble("ad_width", 320);
            double defaultAdHeight = json.optDouble("ad_height", 50);

            // Given to every config as its load timeout; 6000 ms if the server omits it.
            long loadEventTimeout = json.optLong("load_custom_event_timeout_milliseconds", 6000);

            String serverHostDnsName = json.optString("activity_region_ad_server_dns_name", "");
            if (!TextUtils.isEmpty(serverHostDnsName)) {
                Logger.warn("AdFetcherTask", "Updating ad server host name to " + serverHostDnsName);
                // Stores the host in shared AdConfig for later requests; this request has already
                // been sent.
                AdConfig.setHost(serverHostDnsName);
            }

            // Replaces the suppressed-params list used by the next fetch; if the response omits
            // suppressed_data, the current list is kept.
            AdConfig.setSuppressedParams(
                    json.optString("suppressed_data", AdConfig.getSuppressedParams()));

            JSONArray array = json.optJSONArray("adList");
            if (array == null) {
                // A missing adList fails the fetch, but an empty array yields an ok result with no
                // ads.
                throw new TaskException(Reason.INVALID_PARAM, "adList not found in ad response");
            }

            for (int i=0; i<array.length(); i++) {

                JSONObject adJson = array.optJSONObject(i);
                // Entries that are not objects are skipped, so one bad entry does not discard the
                // rest.
                if (adJson == null) {
                    Logger.debug("AdFetcherTask", "Cannot retrieve ad JSON.  Moving on to next ad in list.");
                    continue;
                }

                String adSource = adJson.optString("ad_engine");

                String adData = adJson.optString("ad_content");

                // Only the value 1 enables OMID; any other number or a missing key leaves it off.
                boolean omidEnabled = adJson.optInt("omid_enabled", 0) == 1 ? true : false;
                String omidPartnerName = adJson.optString("omid_partner_name", "");
                String omidJsUrl = adJson.optString("omid_js_url", "");

                String className = adJson.optString("custom_event_class");
                String classParameter = adJson.optString("custom_event_data");
                // 0 when the server sends no passback limit.
                long timeout = adJson.optLong("custom_js_max_passback_ms", 0);
                boolean suppressCloseButtonForSystemRender =
                        adJson.optInt("suppress_close_button", 0) == 1;

                // populate tracking urls
                List<String> requestedUrls = new ArrayList<>();
                // Each tracker list keeps only non-empty strings; entries that are missing or
                // empty are dropped.
                JSONArray urlArray = adJson.optJSONArray("tracker_ad_requested_urls");
                if (urlArray != null) {
                    for (int j = 0; j < urlArray.length(); j++) {
                        String url = urlArray.optString(j, "");
                        if (!TextUtils.isEmpty(url)) {
                            requestedUrls.add(url);
                        }
                    }
                }

                List<String> receivedUrls = new ArrayList<>();
                urlArray = adJson.optJSONArray("tracker_ad_received_urls");
                if (urlArray != null) {
                    for (int j = 0; j < urlArray.length(); j++) {
                        String url = urlArray.optString(j, "");
                        if (!TextUtils.isEmpty(url)) {
                            receivedUrls.add(url);
                        }
                    }
                }

                List<String> usedUrls = new ArrayList<>();
                urlArray = adJson.optJSONArray("tracker_ad_used_urls");
                if (urlArray != null) {
                    for (int j = 0; j < urlArray.length(); j++) {
                        String url = urlArray.optString(j, "");
                        if (!TextUtils.isEmpty(url)) {
                            usedUrls.add(url);
                        }
                    }
                }

                // end tracking urls

                CustomEventConfig adConfig = null;

                // Ads from the valvonex or customjs engines carry their own content and go through
                // newFromAdData; any other engine value is built from its custom event class name.
                if ("valvonex".equals(adSource) || "customjs".equals(adSource)) {
                    adConfig = CustomEventConfigFactory.newFromAdData(
                            format,
                            zoneType,
                            omidEnabled,
                            omidPartnerName,
                            omidJsUrl,
                            adData,
                            defaultAdWidth,
                            defaultAdHeight,
                            requestedUrls,
                            receivedUrls,
                            usedUrls,
                            timeout,
                            AdSource.fromValue(adSource),
                            loadEventTimeout,
                            suppressCloseButtonForSystemRender,
                            className,
                            classParameter
                    );
                } else {
                    adConfig = CustomEventConfigFactory.newFromClassName(
                            className,
                            classParameter,
                            requestedUrls,
                            receivedUrls,
                            usedUrls,
                            loadEventTimeout
                    );
                }

                // The factory may reject an entry; it is skipped, and the list keeps the order of
                // the remaining ads.
                if (adConfig == null) {
                    Logger.debug("AdFetcherTask",
                            "CustomEventConfigFactory returned null.  Moving on to next ad in list.");
                } else {
                    adList.add(adConfig);
                }
            }

            // Read banner ad refresh interval from the ad response
            Long refreshMillis = null;
            // Only banners read the refresh interval; a value that cannot be read as a long leaves
            // it null instead of failing the fetch.
            if (format == AdFormat.BANNER && json.has("banner_ad_refresh_milliseconds")) {
                try {
                    refreshMillis = json.getLong("banner_ad_refresh_milliseconds");
                } catch (JSONException e) {
                    Logger.error("AdFetcherTask", "Unable to read banner refresh interval from ad response");
                }
            }

            // Sets the result directly; if this task's timer already fired, this call has no
            // effect.
            setResult(TaskResult.ok(new AdFetchResult(adList, refreshMillis)));

        } catch (JSONException e) {
            // Any JSON error, including an unparsable body, fails the whole fetch as
            // INVALID_AD_CONTENT.
            throw new TaskException(Reason.INVALID_AD_CONTENT, "An exception occurred when parsing ad server response: " + e.toString());
        }

    }
}
