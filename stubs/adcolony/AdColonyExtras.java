/* Stand-in for the AdColony mediation adapter's extras (not served). Called members only. */
package adcolony;

import android.os.Bundle;

public class AdColonyExtras {
    private static boolean preAdDialog;
    private static boolean postAdDialog;

    public static void setPreAdDialog(boolean show) {
        preAdDialog = show;
    }

    public static void setPostAdDialog(boolean show) {
        postAdDialog = show;
    }

    public static Bundle build() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_pre_popup", preAdDialog);
        bundle.putBoolean("show_post_popup", postAdDialog);
        return bundle;
    }
}
