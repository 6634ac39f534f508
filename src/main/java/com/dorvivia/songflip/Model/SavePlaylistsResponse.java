/*
 * JSON model that reads a single playlists_id string into playlistsId.
 */
package com.dorvivia.songflip.Model;

public class SavePlaylistsResponse extends BaseModel {
    @com.google.gson.annotations.SerializedName("playlists_id")
    public String playlistsId;
}
