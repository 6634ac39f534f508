/*
 * JSON model whose collection field holds TrackHolder entries.
 */
package com.dorvivia.songflip.Model;

import java.util.List;

public class SearchResponse extends BaseModel {
    public List<TrackHolder> collection;
}
