/*
 * Wraps the tracks list of a stations response.
 */
package com.dorvivia.songflip.Model;

public class StationsResponse {
    public TracksResponse tracks;
}
