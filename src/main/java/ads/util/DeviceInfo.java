package ads.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.valvonex.sdk.task.AbstractTask;
import com.valvonex.sdk.task.TaskResult;

import app.error.AdException;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class DeviceInfo {

	private static String manufacturer = Build.MANUFACTURER;
	private static String model = Build.MODEL;
	private static String osName = "Android";
	private static String osVersion = Build.VERSION.RELEASE;
	private static String carrierName = null;
	private static String advertisingId = null;
	private static Boolean limitAdTracking = null;
	private static Timer refreshTimer = new Timer();
	private static AtomicLong lastAdIdFetch = new AtomicLong(0);
	private static AtomicBoolean initialized = new AtomicBoolean(false);

	private static String packageName = null;

	private static Long versionCode = null;

	static void refreshAdvertisingInfo(Context context) {
		fetchAdvertisingInfo(context);
	}

	public static String getAdvertisingId() {
		return advertisingId;
	}

	public static Long getVersionCode() {
		return versionCode;
	}

	public static String getCarrierName() {
		return carrierName;
	}

	public static boolean isLimitAdTrackingEnabled() {
		// Unknown until a fetch succeeds, and treated as limited until then.
		return (limitAdTracking == null ? true : limitAdTracking);
	}

  public static String getManufacturer() { return manufacturer; }

  public static String getModel() { return model; }

	public static String getOsName() { return osName; }

	public static String getOsVersion() { return osVersion; }

	public static String getPackageName() { return packageName; }

	public static void init(final Context context) {

		// Avoid duplicate calls to initialize
		if (initialized.getAndSet(true)) {
			Logger.warn("DeviceInfo", "DeviceInfo was previously initialized.  Skip re-initialization.");
			return;
		}

		// Extract app's package name and version code
		try {
			packageName = context.getApplicationContext().getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// getLongVersionCode exists from API 28; older releases use the int field.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				versionCode = info.getLongVersionCode();
			else
				versionCode = (long)info.versionCode;
		} catch (Exception e) {
			Logger.debug("DeviceInfo", "Exception getting package name or version: " + e.toString());
		}

		AbstractTask<Void> task = new AbstractTask<Void>("DeviceInfo_init") {
			@Override
			protected void doWork() throws AdException {
				// Fetch before scheduling: a failed first fetch cancels and nulls refreshTimer, so
				// no refresh gets scheduled.
				refreshAdvertisingInfo(context);
				carrierName = ((TelephonyManager) context.getSystemService(
						Context.TELEPHONY_SERVICE)).getNetworkOperatorName();

				if (refreshTimer != null) {
					// Refreshes every 60 s after an initial 60 s delay.
					refreshTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							refreshAdvertisingInfo(context);
						}
					}, 60000, 60000);
				}
				setResult(TaskResult.ok(null));
			}
		};
		// init does not return until waitForResult does.
		task.run();
		task.waitForResult();
	}

	private static void fetchAdvertisingInfo(Context context) {

		// Don't retrieve the ad id more than once per minute.
		if (System.currentTimeMillis() - lastAdIdFetch.get() < 59999) {
			Logger.warn("DeviceInfo", "Advertising info retrieved too frequently.  Skipping current attempt.");
			return;
		}

		// Stamped before the attempt, so a failed fetch also blocks retries for a minute.
		lastAdIdFetch.set(System.currentTimeMillis());

		try {
			Object advertisingInfo;
			// Looked up by reflection. Any failure, including a missing method, lands in the catch
			// below.
			Method getAdInfoMethod = AdvertisingIdClient.class.getMethod("getAdvertisingIdInfo", Context.class);

			advertisingInfo = getAdInfoMethod.invoke(null, context);

			Method getIdMethod = AdvertisingIdClient.Info.class.getMethod("getId");
			Method isLimitAtMethod = AdvertisingIdClient.Info.class.getMethod("isLimitAdTrackingEnabled");

			advertisingId = (String) getIdMethod.invoke(advertisingInfo);
			Logger.trace("DeviceInfo", "Retrieved adid is " + advertisingId);

			limitAdTracking = (Boolean) isLimitAtMethod.invoke(advertisingInfo);
			Logger.trace("DeviceInfo", "Retrieved isLimitAdTrackingEnabled is " + limitAdTracking);

		} catch (Exception e) {
			Logger.debug("DeviceInfo", "Unable to get advertising info: " + e.toString()
					+ ".  Stopping further attempts.");
			if (refreshTimer != null) {
				// Refreshing stops for good; nothing in this class restarts the timer.
				refreshTimer.cancel();
				refreshTimer = null;
			}
		}
	}


	/**
	 * Determine whether application has permission to make phone calls
	 * @return Returns true if application can place phone calls, false otherwise.
	 */
	public static boolean hasCallPhonePermission(Context context) {
		return (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
				PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Determine whether application has permission to read and write calendar.
	 * @return Returns true if app can read and write calendar data, false otherwise.
	 */
	public static boolean hasCalendarPermission(Context context) {

		// Check same read/write permissions
		int readCal = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR);
		int writeCal = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR);

		// Calendar access requires both the read and the write grant.
		return (readCal == PackageManager.PERMISSION_GRANTED &&
				writeCal == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Determine whether application has permission to send SMS messages.
	 * @return Returns true if app can send SMS messages, false otherwise.
	 */
	public static boolean hasSmsPermission(Context context) {

		// Check send sms permission
		int send = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS);

		return (send == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Determine whether application has permission to write to external storage.
	 * @return Returns true if app can write to external storage, false otherwise.
	 */
	public static boolean hasStoragePermission(Context context) {

		// Check write external storage permission
		int storage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		return (storage == PackageManager.PERMISSION_GRANTED);
	}

}
