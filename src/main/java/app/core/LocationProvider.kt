/*
 * Keeps one location record, serialized into app preferences under "location", and turns it into
 * an Android Location for ad targeting. requestLocation refreshes it from the fused location
 * client when fine location permission is granted. Without that permission, it calls a remote
 * service only when the record is missing or older than dituInterval. Before the remote reply is
 * stored, its coordinates are divided by dituFactor and its p field is Base64-decoded. In the
 * record, t holds the latitude and n the longitude, as buildLocation reads them.
 */
package app.core

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Location
import android.util.Base64
import androidx.core.content.ContextCompat
import com.dorvivia.songflip.AppController
import com.google.android.gms.location.LocationServices
import com.dorvivia.songflip.Model.BaseModel
import com.dorvivia.songflip.Model.LocationData
import com.dorvivia.songflip.Util.Networking.ApiManager
import logging.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object LocationProvider {

    private val appContext = AppController.getInstance()
    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(appContext)

    private fun fetchDituLocation(onComplete: () -> Unit) {
        ApiManager.fetchLocation(object : Callback<LocationData> {
            // onComplete runs first, so a failed request still lets the caller continue; no record
            // is written on this path.
            override fun onFailure(call: Call<LocationData>, t: Throwable) {
                onComplete()
                MessageLog.log("Debug", "Fetch ditu failure: request error")
            }

            override fun onResponse(call: Call<LocationData>, response: Response<LocationData>) {
                // On a server error or empty body, a stored record keeps its coordinates and only
                // its time is stamped again; with none stored, this empty instance is stamped and
                // stored. Either resets the staleness clock until dituInterval passes again.
                var location: LocationData? = LocationData()
                if (response.body() != null && response.isSuccessful) {
                    location = response.body()

                    if (location != null) {
                        // A t of 0.0 means nothing was found; the record is still stamped and
                        // stored, and getUsableLocation later rejects it for its zero latitude.
                        if (location.t == 0.0) {
                            MessageLog.log("Debug", "Fetch ditu unsuccessful: not found")
                        }
                    }
                } else {
                    MessageLog.log("Debug", "Fetch ditu unsuccessful: server error")
                    // also is inline, so this return leaves onResponse itself after storing the
                    // restamped record. It skips the scaling and decoding below, which the stored
                    // coordinates already went through.
                    location = getStoredLocation()?.also { stored ->
                        stored.lastUpdated = System.currentTimeMillis()
                        AppState.getInstance().prefsEditor.putString("location", stored.serialize()).apply()
                        onComplete()
                        return
                    } ?: location
                }

                location?.lastUpdated = System.currentTimeMillis()

                // Coordinates arrive scaled by a remote-configured factor
                if (location != null && location.t != 0.0) {
                    // Example: with dituFactor 1000, t 52520 and n 13405 become 52.52 and 13.405.
                    // The t check above keeps not-found records out of this step.
                    val dituFactor = RemoteConfigManager.getValue("dituFactor").asLong().toDouble()
                    location.t = location.t / dituFactor
                    location.n = location.n / dituFactor
                }

                if (location != null && location.p != null) {
                    try {
                        // If decoding fails, p keeps its encoded text and the record is still
                        // stored.
                        val data = Base64.decode(location.p, Base64.DEFAULT)
                        location.p = String(data, charset("UTF-8"))
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        CrashReporter.logException(ex)
                    }
                }

                if (location != null) {
                    AppState.getInstance().prefsEditor
                        .putString("location", location.serialize())
                    AppState.getInstance().prefsEditor.apply()
                }
                onComplete()
            }
        })
    }

    private fun buildLocation(): Location? {
        val storedLocation = getStoredLocation() ?: return null

        val location = Location("")
        location.latitude = storedLocation.t
        location.longitude = storedLocation.n

        return location
    }

    /**
     * Example: with dituInterval 3600000, compared in milliseconds, a record stamped 10 minutes
     * ago is fresh and one stamped 2 hours ago is stale.
     */
    private fun isLocationStale(): Boolean {
        val storedLocation = getStoredLocation()

        return (storedLocation == null ||
                System.currentTimeMillis() - storedLocation.lastUpdated >= RemoteConfigManager.getValue(
            "dituInterval"
        ).asLong())
    }

    fun getStoredLocation(): LocationData? {
        val data = AppState.getInstance().prefs.getString("location", null) ?: return null
        return BaseModel.create(data, LocationData::class.java)
    }

    /**
     * Attempts to build the location from current preferences data and verifies that location is not to 0.
     */
    fun getUsableLocation(): Location? {
        val location = buildLocation()
        // Latitude 0.0 counts as no location, which filters out the empty or not-found records the
        // remote fetch may store; longitude is not checked.
        return if (location == null || location.latitude == 0.0) {
            null
        } else location
    }

    @SuppressLint("MissingPermission")
    fun requestLocation(onComplete: () -> Unit) {
        // Fused location is used whenever permission is granted, even if the stored record is
        // fresh; the remote fetch runs only without permission.
        if (ContextCompat.checkSelfPermission(
                appContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Logger.log("GET FUSED LOCATION")

            // lastLocation is null when the device has no cached fix; then the stored record is
            // left as is and onComplete still runs.
            fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                if (location != null) {
                    val userLocation = LocationData()
                    userLocation.t = location.latitude
                    userLocation.n = location.longitude
                    userLocation.lastUpdated = System.currentTimeMillis()

                    val storedLocation = getStoredLocation()
                    // A fused fix has no p, so the decoded p from the previous record is carried
                    // over; these coordinates are stored unscaled.
                    if (storedLocation != null && storedLocation.p != null) {
                        userLocation.p = storedLocation.p
                    }

                    AppState.getInstance().prefsEditor
                        .putString("location", userLocation.serialize())
                    AppState.getInstance().prefsEditor.apply()
                }

                onComplete()

                Logger.log("FUSED LOCATION SUCCESS")
            }.addOnFailureListener {
                onComplete()
            }
        } else if (isLocationStale()) {
            fetchDituLocation(onComplete)
        } else {
            onComplete()
        }
    }
}
