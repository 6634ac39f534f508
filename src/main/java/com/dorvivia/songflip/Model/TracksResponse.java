/*
 * Holds one page of tracks plus paging links, can drop blocked tracks through AppState, and
 * resolves the next page URL.
 */
package com.dorvivia.songflip.Model;

import java.util.ArrayList;
import java.util.List;

import app.core.AppState;

public class TracksResponse extends BaseModel {
    public List<Track> collection = new ArrayList<>();
    public Links _links;
    public String next_href;

    /**
     * Replaces the list with AppState's filtered result; a null list is left as it is.
     */
    public void filterOutBlockedSongs() {
        if (collection != null) {
            List<Track> filtered = AppState.getInstance().filterBlockedTracks(collection);
            collection = filtered;
        }
    }

    /**
     * next_href wins over _links.next.href; returns null when neither is present.
     */
    public String getNextUrl() {
        if (next_href != null) {
            return next_href;
        }

        if (_links != null && _links.next != null && _links.next.href != null) {
            return _links.next.href;
        }

        return null;
    }
}
