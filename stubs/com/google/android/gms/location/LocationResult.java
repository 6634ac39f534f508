/* Stand-in for Google Play services' location API (not served). Called members only. */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Holds one location, not Play services' list.
 */
public class LocationResult {
    private final Location lastLocation;

    LocationResult(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
