/*
 * Holds process-wide static settings for an ad SDK: the endpoint URLs built from scheme and host,
 * timeouts, request rate, log level, privacy flags and cache limits. Field initializers supply the
 * defaults. applyRemoteConfig overwrites them from a server JSON object, and the setters change
 * single values. Getters return whatever is current, so a value read before applyRemoteConfig runs
 * is the default.
 */
package ads.util;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Configuration settings
 */

public class AdConfig {

    private static String scheme = "https";

    private static String host = "adplatform.example";

    /**
     * Computed once from scheme and host when the class loads; setHost rebuilds it, so the host
     * must only be changed through setHost or the URLs go stale.
     */
    private static String baseUrl = scheme + "://" + host;

    private static long interstitialTimeout = 10000;

    private static int bannerTimeout = 3000;

    private static boolean sdkDisabled = false;

    /**
     * mediateAdTimeout and requestThrottleTimeout are derived from this value only inside
     * applyRemoteConfig. Until then their own defaults (8000 and 2000) stand on their own.
     */
    private static long loadAdTimeout = 10000;

    private static long showAdTimeout = 5000;

    private static long fetchAdTimeout = 3000;

    private static long mediateAdTimeout = 8000;

    private static int logLevel = 3;

    private static double maxRequestsPerSecond = 2.0;

    private static long requestThrottleTimeout = 2000;

    private static long sdkInitTimeout = 3000;

    private static boolean coppaApplies = true;

    /**
     * Kept in milliseconds, while the server sends seconds. The default 900000 is 900 seconds.
     */
    private static long maxAdCacheTime = 900000;

    /**
     * Comma-separated with no spaces. hasLocationParams compares whole tokens, so " lat" with a
     * leading space would not count as a location parameter.
     */
    private static String suppressedParams = "adid,ua,lat,long,carrier,user_engagement_data";

    private static String userAgentOverride = "";

    private static int maxCacheSize = 20;

    private static boolean userEngagementEnabled = false;

    private static long pollIntervalMillis = 1000;

    private static String sdkVersion = "V05r11T202";

    private static String bundleId = "";

    public static void setSuppressedParams(String suppressed) {
        suppressedParams = suppressed;
    }

    public static void setUserAgentOverride(String ua) {
        AdConfig.userAgentOverride = ua;
    }

    public static int getMaxCacheSize() {
        return maxCacheSize;
    }

    public static String getRequestUrl() {
        return baseUrl + "/vrts/request.vap";
    }

    public static String getConfigUrl() {
        return baseUrl + "/vrts/config.vap";
    }

    public static boolean isCoppaApplies() {
        return coppaApplies;
    }

    public static long getFetchAdTimeout() {
        return fetchAdTimeout;
    }

    public static int getBannerTimeout() {
        return bannerTimeout;
    }

    public static long getInterstitialTimeout() {
        return interstitialTimeout;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static long getLoadAdTimeout() {
        return loadAdTimeout;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static long getMaxAdCacheTime() {
        return maxAdCacheTime;
    }

    public static double getMaxRequestsPerSecond() {
        return maxRequestsPerSecond;
    }

    public static long getMediateAdTimeout() {
        return mediateAdTimeout;
    }

    public static long getSdkInitTimeout() {
        return sdkInitTimeout;
    }

    public static long getRequestThrottleTimeout() {
        return requestThrottleTimeout;
    }

    public static boolean isSdkDisabled() {
        return sdkDisabled;
    }

    public static long getPollIntervalMillis() { return pollIntervalMillis; }

    public static String getBundleId() {
        return bundleId;
    }

    public static long getShowAdTimeout() {
        return showAdTimeout;
    }

    public static String getSuppressedParams() {
        // Null can come from setSuppressedParams(null), in which case callers get the default
        // list. hasLocationParams reads the field directly and would return false instead.
        return (suppressedParams == null ?
                "adid,ua,lat,long,carrier,user_engagement_data" :
                suppressedParams);
    }

    public static String getUserAgentOverride() {
        return userAgentOverride;
    }

    public static boolean isUserEngagementEnabled() {
        return userEngagementEnabled;
    }

    /**
     * True only if some comma-separated token is exactly "lat" or "long". For example, "adid,lat"
     * gives true, while "latitude" or an empty string gives false.
     */
    public static boolean hasLocationParams() {

        // Is there any location parameter to suppress?
        if (!TextUtils.isEmpty(suppressedParams)) {

            String params[] = suppressedParams.split(",");
            for (String p : params) {
                if ("lat".equals(p) ||
                        "long".equals(p)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Apply configuration settings received from server.
     * @param config Configuration properties and values.
     */
    public static void applyRemoteConfig(JSONObject config) throws Exception {

        // The "sdk_disabled" config value determines whether the SDK should be
        // "disabled" or "enabled".  If it's missing, default to "enabled".
        Logger.warn("Config", "Config response: " + config.toString());

        // Only the value 1 disables the SDK; a missing key or any other number leaves it enabled.
        // When disabled, the method returns early and every other setting keeps its current value.
        sdkDisabled = (config.optInt("sdk_disabled", 0) == 1);
        if (sdkDisabled) {
            Logger.debug("Config", "SDK disabled.  Will not initialize rest of config values.");
            return;
        }

        // Set from config or defaults if settings don't exist.
        loadAdTimeout = config.optLong("load_ad_timeout_milliseconds", loadAdTimeout);
        showAdTimeout = config.optLong("show_ad_timeout_milliseconds", showAdTimeout);
        fetchAdTimeout = config.optLong("fetch_ad_timeout_milliseconds", fetchAdTimeout);
        // Derived, not read from the config. For example, loadAdTimeout 10000 gives 9500 here and
        // 8000 for requestThrottleTimeout below.
        mediateAdTimeout = loadAdTimeout - 500; // delta from SDK's timeout
        logLevel = config.optInt("debug_level", logLevel);
        maxRequestsPerSecond = config.optDouble("max_requests_per_second", maxRequestsPerSecond);
        requestThrottleTimeout = Math.round((double)loadAdTimeout * 0.8); // try to get slot within 80% of timeout
        sdkInitTimeout = config.optLong("external_sdk_init_timeout_milliseconds", sdkInitTimeout);
        // A missing key counts as 1, so COPPA applies unless the server sends 0.
        coppaApplies = config.optInt("coppa_applies", 1) != 0;
        // The fallback converts the current milliseconds back to seconds, so 900000 becomes 900
        // and then 900000 again. Integer division drops any sub-second remainder.
        maxAdCacheTime = config.optLong("max_ad_cache_time_seconds", (maxAdCacheTime / 1000)) * 1000;

        String dnsOverride = config.optString("activity_region_ad_server_dns_name", "");
        // A missing or empty name keeps the current host.
        if (!TextUtils.isEmpty(dnsOverride)) {
            Logger.warn("Config", "Updating ad server host name to " + dnsOverride);
            setHost(dnsOverride);
        }

        // The current value is kept only when the key is absent. A present but empty string
        // replaces the list with "".
        suppressedParams = config.optString("suppressed_data", suppressedParams);
        // Uses a substring match rather than the token match in hasLocationParams. Any occurrence
        // of "user_engagement_data" turns engagement off.
        userEngagementEnabled = suppressedParams == null || suppressedParams.indexOf("user_engagement_data") == -1;

        Logger.warn("Config", "loadAdTimeout=" + loadAdTimeout);
        Logger.warn("Config", "showAdTimeout=" + showAdTimeout);
        Logger.warn("Config", "fetchAdTimeout=" + fetchAdTimeout);
        Logger.warn("Config", "mediateAdTimeout=" + mediateAdTimeout);
        Logger.warn("Config", "logLevel=" + logLevel);
        Logger.warn("Config", "maxRequestsPerSec=" + maxRequestsPerSecond);
        Logger.warn("Config", "requestThrottleTimeout=" + requestThrottleTimeout);
        Logger.warn("Config", "mediationSdkInitTimeAllowance=" + sdkInitTimeout);
        Logger.warn("Config", "coppaApplies=" + coppaApplies);
        Logger.warn("Config", "maxAdCacheTime=" + maxAdCacheTime);
        Logger.warn("Config", "suppressedHttpParamsCsv=" + suppressedParams);
        Logger.warn("Config", "userEngagementEnabled=" + userEngagementEnabled);
    }

    /**
     * Keeps the existing scheme and rebuilds baseUrl, so getRequestUrl and getConfigUrl point at
     * the new host straight away.
     */
    public static void setHost(String host) {
        AdConfig.host = host;
        baseUrl = scheme + "://" + host;
    }

    public static void setBundleId(String id) {
        AdConfig.bundleId = id;
    }
}
