/*
 * Plain holder for a song's id, title, artist and image URL, all set by the constructor.
 */
package com.dorvivia.songflip.Model;

public class Song {
    public String id;
    public String songTitle;
    public String songArtist;
    public String songImageUrl;

    public Song(String id, String songTitle, String songArtist, String songImageUrl) {
        this.id = id;
        this.songTitle = songTitle;
        this.songArtist = songArtist;
        this.songImageUrl = songImageUrl;
    }
}
