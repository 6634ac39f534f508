/*
 * Builds errors in the "GMA" domain; each factory picks an error code and passes the message plus
 * positional arguments to AdError. Load and show errors pass placement ID, ad unit ID and message,
 * in that order. The missing-query-info and not-loaded factories format their own message and then
 * delegate to the load and show factories.
 */
package com.unity3d.scar.adapter.common;

import scarads.AdMetadata;

/**
 * Error class for GMA adapter errors
 */
public class GmaAdapterError extends AdError {
    public GmaAdapterError(ErrorCode errorCode, Object... args) {
        super(errorCode, null, args);
    }

    public GmaAdapterError(ErrorCode errorCode, String message, Object... args) {
        super(errorCode, message, args);
    }

    @Override
    public String getDomain() {
        return "GMA";
    }

    /**
     * Only the placement ID goes into the message text; the ad unit ID still reaches the arguments
     * through forLoadError.
     */
    public static GmaAdapterError forMissingQueryInfo(AdMetadata metadata){
        String message = String.format("Missing queryInfoMetadata for ad %s", metadata.getPlacementId());
        return forLoadError(metadata, message);
    }

    public static GmaAdapterError forLoadError(AdMetadata metadata, String message) {
        return new GmaAdapterError(ErrorCode.INTERNAL_LOAD_ERROR, message,
            metadata.getPlacementId(), metadata.getAdUnitId(), message);
    }

    public static GmaAdapterError forNotLoaded(AdMetadata metadata) {
        String message = String.format("Cannot show ad that is not loaded for placement %s",
                metadata.getPlacementId());
        return forShowError(metadata, message);
    }

    public static GmaAdapterError forShowError(AdMetadata metadata, String message) {
        return new GmaAdapterError(ErrorCode.INTERNAL_SHOW_ERROR, message,
                metadata.getPlacementId(), metadata.getAdUnitId(), message);
    }

    public static GmaAdapterError forSignalsError(String message) {
        // Signal errors have no placement or ad unit, so the message is also the only positional
        // argument.
        return new GmaAdapterError(ErrorCode.INTERNAL_SIGNALS_ERROR, message, message);
    }
    public static GmaAdapterError forNoAdError(String placementId, String adUnitId, String message) {
        return new GmaAdapterError(ErrorCode.NO_AD_ERROR, message,
            placementId, adUnitId, message);
    }
}
