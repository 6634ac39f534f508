/* Stand-in for MoPub's SDK (not served). Called members only. */
package com.mopub.mobileads;

public enum MoPubErrorCode { INTERNAL_ERROR }
