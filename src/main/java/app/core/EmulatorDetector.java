/*
 * Decides in one synchronous call whether the device is an emulator or a test host. detect first
 * matches build properties against known emulator and test-host markers. Only if none match, and
 * the telephony check is on, does it ask the telephony service for its network operator name. The
 * builder-style with and setCheckTelephony set up an instance before detect hands the result to
 * the callback.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Tells whether the app runs on an emulator or a test host rather than a user's device. AppState
 * takes a positive result as a reason to stay off the production server and early access.
 */
public class EmulatorDetector {
    private final Context context;
    /**
     * On by default, so detect also consults telephony unless setCheckTelephony(false) is called
     * first.
     */
    private boolean checkTelephony = true;

    public interface Callback {
        void onDetected(boolean isEmulator);
    }

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    /** Whether a device whose build looks real is checked a second time, by its telephony. */
    public EmulatorDetector setCheckTelephony(boolean check) {
        checkTelephony = check;
        return this;
    }

    public void detect(Callback callback) {
        // Runs on the caller's thread and calls back before returning; the || short-circuits, so a
        // build match skips the telephony lookup.
        callback.onDetected(isEmulatorBuild() || (checkTelephony && isEmulatorTelephony()));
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
        // A missing telephony service counts as a real device; the operator name is compared
        // ignoring case, so "ANDROID" also matches.
        return telephony != null && "Android".equalsIgnoreCase(telephony.getNetworkOperatorName());
    }
}
