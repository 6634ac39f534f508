/*
 * Returns the current playlist's own tracks field, so changing the returned list changes that
 * playlist.
 */
package data;

import com.dorvivia.songflip.Model.Track;

import java.util.List;

import app.core.AppState;

/** The list that the playlist page shows: the current playlist's tracks. */
public class ListManager {
    public static List<Track> getActiveList() {
        return AppState.getInstance().getCurrentPlaylist().tracks;
    }
}
