/*
 * JSON model with two doubles, a string and a lastUpdated timestamp.
 */
package com.dorvivia.songflip.Model;

public class LocationData extends BaseModel {
    public double n;
    public double t;
    public String p;
    public long lastUpdated;
}
