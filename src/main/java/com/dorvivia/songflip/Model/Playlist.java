/*
 * A model for a named playlist whose track list is stored as passed, with no copy, so later
 * changes to that list show here; its artwork comes from the first track.
 */
package com.dorvivia.songflip.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of tracks; its artwork is that of its first track.
 */
public class Playlist extends BaseModel {
    public String title;
    public List<Track> tracks;

    public Playlist(String title) {
        this(title, new ArrayList<>());
    }

    public Playlist(String title, List<Track> tracks) {
        this.title = title;
        this.tracks = tracks;
    }

    public String getArtworkUrl() {
        // An empty playlist gives null instead of failing on get(0).
        return tracks.isEmpty() ? null : tracks.get(0).getArtworkUrlSmall();
    }
}
