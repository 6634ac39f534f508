/* Stand-in for MoPub's SDK (not served). */
package com.mopub.common.privacy;

public interface ConsentStatusChangeListener {
    void onConsentStateChange(ConsentStatus oldStatus, ConsentStatus newStatus, boolean canCollectPersonalInformation);
}
