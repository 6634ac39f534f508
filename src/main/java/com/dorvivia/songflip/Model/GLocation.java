/*
 * Describes a circular area by its centre latitude, longitude and radius, parsed from JSON, and
 * tests whether a location falls inside it.
 */
package com.dorvivia.songflip.Model;

import android.location.Location;

import java.util.List;

public class GLocation extends BaseModel {
    public double lat;
    public double lon;
    public int radius;

    public boolean isTargetWithinRadius(Location targetLocation) {
        Location center = new Location("");
        center.setLatitude(lat);
        center.setLongitude(lon);
        // The distance is in metres. Because the comparison below is strict, a point exactly on
        // the edge counts as outside.
        float distanceMeters = center.distanceTo(targetLocation);
        return distanceMeters < radius;
    }

    public class GLocationList extends BaseModel {
        public List<GLocation> locations;
    }
}
