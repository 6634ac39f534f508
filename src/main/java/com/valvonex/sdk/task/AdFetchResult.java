/*
 * Carries what AdFetcherTask parsed from an ad response: the ad configs in server order and the
 * banner refresh interval, which is null when absent or when the ad is not a banner.
 */
package com.valvonex.sdk.task;

import com.valvonex.sdk.customevent.CustomEventConfig;

import java.util.ArrayList;
import java.util.List;

public class AdFetchResult {
    private List<CustomEventConfig> ads = new ArrayList<>();
    private Long refreshMillis = null;

    public AdFetchResult(List<CustomEventConfig> ads, Long refreshMillis) {
        this.ads = ads;
        this.refreshMillis = refreshMillis;
    }

    public Long getRefreshMillis() {
        return this.refreshMillis;
    }

    public List<CustomEventConfig> getAds() {
        return ads;
    }
}
