/*
 * Pairs a Track with a TracksResponse, both set by the constructor.
 */
package com.dorvivia.songflip.Model;

public class RelatedResponse {
    public Track track;
    public TracksResponse response;

    public RelatedResponse(Track track, TracksResponse response) {
        this.track = track;
        this.response = response;
    }
}
