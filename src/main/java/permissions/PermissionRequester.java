package permissions;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Tells whether the app runs on an emulator or a test host rather than a user's device. AppState
 * takes a positive result as permission to stay off the production server and early access.
 */
public class PermissionRequester {
    private final Context context;
    private boolean retryAllowed = true;

    public interface Callback {
        void onResult(boolean granted);
    }

    private PermissionRequester(Context context) {
        this.context = context;
    }

    public static PermissionRequester with(Context context) {
        return new PermissionRequester(context);
    }

    /** Whether a device whose build looks real is checked a second time, by its telephony. */
    public PermissionRequester setRetryAllowed(boolean allowed) {
        retryAllowed = allowed;
        return this;
    }

    public void onResult(Callback callback) {
        callback.onResult(isEmulatorBuild() || (retryAllowed && isEmulatorTelephony()));
    }

    private static boolean isEmulatorBuild() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }

    private boolean isEmulatorTelephony() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && "Android".equalsIgnoreCase(telephony.getNetworkOperatorName());
    }
}
