/*
 * Stand-in for MoPub's PersonalInfoManager (MoPub is not served): MoPub's own consent dialog never
 * needs to show, since the app asks for consent through UMP. Called members only.
 */
package com.mopub.common.privacy;

import com.mopub.mobileads.MoPubErrorCode;

import java.util.ArrayList;
import java.util.List;

public class PersonalInfoManager {
    private final List<ConsentStatusChangeListener> listeners = new ArrayList<>();

    public boolean shouldShowConsentDialog() {
        return false;
    }

    public void loadConsentDialog(ConsentDialogListener listener) {
        listener.onConsentDialogLoadFailed(MoPubErrorCode.INTERNAL_ERROR);
    }

    public boolean showConsentDialog() {
        return false;
    }

    public void subscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        listeners.add(listener);
    }

    public void unsubscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        listeners.remove(listener);
    }
}
