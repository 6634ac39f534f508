/*
 * JSON list of Playlist entries that starts out empty rather than null.
 */
package com.dorvivia.songflip.Model;

import java.util.ArrayList;
import java.util.List;

public class Playlists extends BaseModel {
    public List<Playlist> playlists = new ArrayList<>();

}
