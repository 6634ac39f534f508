/*
 * Supplies a device location for ad requests through the Play services fused location provider.
 * init builds the client, the request and the callback; updates start only if the location service
 * is on and fine or coarse permission is granted. The callback stores each result in lastLocation,
 * or stops updates once permission is gone. getLocation prefers cachedLocation, otherwise starts
 * updates on demand and returns lastLocation. init must run first, because startLocationUpdates
 * uses the client and callback it creates.
 */
package ads.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationTracker {

	private static FusedLocationProviderClient locationClient;
	private static LocationRequest locationRequest;

	private static Location lastLocation;
	private static AtomicBoolean updating = new AtomicBoolean(false);

	private static Location cachedLocation = null;
	/**
	 * Set in init; start and stop cast it back to LocationCallback when registering or removing
	 * it.
	 */
	private static Object locationCallback = null;

	public static Location getLocation(Context context) {

		// If we have a cached location, then use that
		if (cachedLocation != null) {
			return cachedLocation;
		}

		// If not cached, then try to retrieve it from phone
		else if (hasLocationPermission(context)) {
			// The updating flag keeps repeated calls from registering the callback again. The
			// returned lastLocation stays null until the first callback arrives.
			if (!updating.get()) {
				Logger.warn("LocationManager", "Location update not yet started.  Starting...");
				startLocationUpdates(context);
			}

			return lastLocation;
		} else {
			return null;
		}
	}

	public static boolean hasLocationPermission(Context context) {

		try {

			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			// Either the network or the GPS provider being enabled is enough to pass this check.
			boolean gpsEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
					lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (!gpsEnabled) {
				Logger.warn("LocationManager", "No location permission because location service is disabled");
				return false;
			}

			int fineLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
			int coarseLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

			boolean hasPermission = (fineLocationPermission == PackageManager.PERMISSION_GRANTED ||
					coarseLocationPermission == PackageManager.PERMISSION_GRANTED);

			if (!hasPermission) {
				Logger.warn("LocationManager", "No location permission because neither FINE nor COARSE is granted");
			}

			return hasPermission;

		} catch (Throwable e) {
			Logger.debug("LocationManager", "Exception determining if location service is enabled: " + e.toString());
			return false;
		}
	}

	public static void init(Context context) {
		try {
			locationClient = LocationServices.getFusedLocationProviderClient(context);
			locationRequest = new LocationRequest();
			locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			// Intervals are in milliseconds: results arrive at most once a minute, and are
			// requested every 900000 ms, which is 15 minutes.
			locationRequest.setFastestInterval(60000);
			locationRequest.setInterval(15 * 60 * 1000);

			locationCallback = new LocationCallback() {
				@Override
				public void onLocationResult(LocationResult locationResult) {
					// Permission is checked again on every result, because the user can revoke it
					// while updates are running.
					if (hasLocationPermission(context)) {
						Logger.warn("LocationManager", "Received location update");
						lastLocation = locationResult.getLastLocation();
					} else {
						stopLocationUpdates(context);
					}
				}
			};

			if (hasLocationPermission(context)) {
				startLocationUpdates(context);
			} else {
				Logger.warn("LocationManager", "SDK does not have permission to start location update during init");
			}

		} catch (NoClassDefFoundError cnf) {
			Logger.warn("LocationManager", "Cannot init LocationManager because location libraries are missing");
		} catch (Exception e) {
			Logger.warn("LocationManager", "Cannot init LocationManager: " + e.toString());
		}
	}

	private static void startLocationUpdates(Context context) {
		try {
			if (!hasLocationPermission(context)) return;
			Logger.warn("LocationManager", "Starting location update");
			// Set before the request call. If that call throws, the flag stays true, and
			// getLocation will not try to start updates again.
			updating.set(true);

			// Callbacks are delivered on the main thread's looper.
			locationClient.requestLocationUpdates(locationRequest, (LocationCallback)locationCallback, Looper.getMainLooper());

		} catch (NoClassDefFoundError nc) {
			Logger.debug("LocationManager", "Unable to start location update because location libraries are missing");
		} catch (Exception e) {
			Logger.debug("LocationManager", "Unable to start location update: " + e.toString());
		}
	}

	private static void stopLocationUpdates(Context context) {
		try {
			Logger.warn("LocationManager", "Stopping location update");
			// Clearing the flag lets a later getLocation call with permission restart updates.
			updating.set(false);
			locationClient.removeLocationUpdates((LocationCallback)locationCallback);

		} catch (NoClassDefFoundError nc) {
			Logger.debug("LocationManager", "Unable to stop location update because location libraries are missing");
		} catch (Exception e) {
			Logger.debug("LocationManager", "Unable to stop location update: " + e.toString());
		}
	}
}
