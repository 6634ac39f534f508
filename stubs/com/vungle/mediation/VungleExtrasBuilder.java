/* Stand-in for the Vungle mediation adapter's extras (not served). Called members only. */
package com.vungle.mediation;

import android.os.Bundle;

public class VungleExtrasBuilder {
    private final Bundle bundle = new Bundle();

    public VungleExtrasBuilder(String[] placements) {
        bundle.putStringArray("allPlacements", placements);
    }

    public VungleExtrasBuilder setStartMuted(boolean muted) {
        bundle.putBoolean("startMuted", muted);
        return this;
    }

    public Bundle build() {
        return bundle;
    }
}
