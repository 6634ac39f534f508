package com.dorvivia.songflip.Model;

/**
 * Carries the playlists id returned after a save.
 */
public class SavePlaylistsResponse extends BaseModel {
    @nb.c_2("playlists_id")
    public String playlistsId;
}
