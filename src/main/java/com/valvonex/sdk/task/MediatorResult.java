/*
 * Holds the outcome of a successful banner mediation: the custom event that loaded, its config,
 * and the configs tried in order. The last config tried is always the winning one.
 */
package com.valvonex.sdk.task;

import com.valvonex.sdk.customevent.CustomEvent;
import com.valvonex.sdk.customevent.CustomEventConfig;

import java.util.List;

public class MediatorResult {

    private CustomEvent customEvent;
    private CustomEventConfig adConfig;
    private List<CustomEventConfig> ads;

    public MediatorResult(CustomEvent customEvent, CustomEventConfig adConfig, List<CustomEventConfig> ads) {
        this.customEvent = customEvent;
        this.adConfig = adConfig;
        this.ads = ads;
    }

    public List<CustomEventConfig> getAds() {
        return ads;
    }

    public CustomEvent getCustomEvent() {
        return customEvent;
    }

    public CustomEventConfig getAdConfig() {
        return adConfig;
    }
}
