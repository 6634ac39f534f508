/* Stand-in for MoPub's SDK (not served). Called members only. */
package com.mopub.common.privacy;

public enum ConsentStatus { UNKNOWN, EXPLICIT_YES, EXPLICIT_NO }
