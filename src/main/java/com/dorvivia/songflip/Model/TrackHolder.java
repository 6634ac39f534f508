/*
 * JSON wrapper holding one Track, as listed in SearchResponse.
 */
package com.dorvivia.songflip.Model;

public class TrackHolder extends BaseModel {
    public Track track;
}
