/*
 * Counts of comments, likes, plays and reposts; Track reads playback_count as a fallback.
 */
package com.dorvivia.songflip.Model;

public class Stats {
    public int comments_count;
    public int likes_count;
    public int playback_count;
    public int reposts_count;
}
