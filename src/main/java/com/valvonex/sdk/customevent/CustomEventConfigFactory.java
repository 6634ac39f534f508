/*
 * Builds CustomEventConfig objects in one of two ways: straight from a class name and data string,
 * or from ad response fields packed into a JSON string for the SDK's own banner and interstitial
 * events. Both methods log and return null instead of throwing when the input cannot produce a
 * config.
 */
package com.valvonex.sdk.customevent;

import android.text.TextUtils;

import java.util.List;

import ad.core.AdFormat;
import ad.core.AdSource;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

public class CustomEventConfigFactory {

	public static CustomEventConfig newFromClassName(String className, String data, List<String> impressionUrls, List<String> clickUrls, List<String> renderUrls, long timeoutMillis) {
		// A null or empty class name gives null, since the config must name a class to load.
		if (TextUtils.isEmpty(className)) {
			Logger.error("CustomEventConfigFactory", "Cannot build custom event config because custom event class parameter is empty");
            return null;
		}
		return new CustomEventConfig(className, data, impressionUrls, clickUrls, renderUrls, null, timeoutMillis);
	}

	/**
	 * The JSON keys must match the ones ValvonexCustomEventBanner and ValvonexCustomEventInterstitial
	 * read back. Returns null on failure.
	 */
	public static CustomEventConfig newFromAdData(AdFormat adFormat, String adType, boolean isOmEnabled, String omPartnerName, String omSdkUrl, String creative, double adWidth, double adHeight, List<String> impressionUrls, List<String> clickUrls, List<String> renderUrls, long customJsPassbackTimeout, AdSource renderer, long timeoutMillis, boolean suppressCloseButton, String customEventClassName, String customEventData) {
        JSONObject data = new JSONObject();
        try {
            data.put("creative", creative);
            // org.json rejects NaN or infinite doubles with JSONException, so such a width or
            // height ends in the catch below and a null result.
            data.put("adWidth", adWidth);
            data.put("adHeight", adHeight);
            data.put("zoneType", adType);
            data.put("isOmEnabled", isOmEnabled);
            data.put("omPartnerName", omPartnerName);
            data.put("omSdkUrl", omSdkUrl);
            data.put("customJsPassbackTimeout", customJsPassbackTimeout);
            data.put("suppressCloseButton", suppressCloseButton);
            data.put("customEventData", customEventData);
        } catch (JSONException e) {
            Logger.error("CustomEventConfigFactory", "Exception putting values into ad data JSON: " + e.toString());
            return null;
        }
        String dataString = data.toString();
		// An explicit class name wins: its config gets the JSON data but no renderer, and the
		// creative may then be empty.
		if (!TextUtils.isEmpty(customEventClassName)) {
			return new CustomEventConfig(customEventClassName, dataString, impressionUrls, clickUrls, renderUrls, null, timeoutMillis);
		} else if (TextUtils.isEmpty(creative)) {
            Logger.error("CustomEventConfigFactory", "Cannot build custom event config because ad tag parameter is empty");
            return null;
		} else if (adFormat == AdFormat.BANNER) {
            return new CustomEventConfig("com.valvonex.sdk.customevent.ValvonexCustomEventBanner", dataString, impressionUrls, clickUrls, renderUrls, renderer, timeoutMillis);
        } else if (adFormat == AdFormat.INTERSTITIAL) {
            return new CustomEventConfig("com.valvonex.sdk.customevent.ValvonexCustomEventInterstitial", dataString, impressionUrls, clickUrls, renderUrls, renderer, timeoutMillis);
		}
		return null;
	}
}
