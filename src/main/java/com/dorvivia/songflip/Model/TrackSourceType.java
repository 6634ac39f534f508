/*
 * Names the source a track came from; parsing falls back to TrackSourcePlaylist for any unknown or
 * null name.
 */
package com.dorvivia.songflip.Model;

public enum TrackSourceType {
    TrackSourcePlaylist, TrackSourceGenre, TrackSourceSearch, TrackSourceRelated;

    public static TrackSourceType toTrackSourceType(String type) {
        try {
            return valueOf(type);
        } catch (Exception ex) {
            return TrackSourcePlaylist;
        }
    }
}
