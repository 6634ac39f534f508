/*
 * Names the tutorial message kinds; parsing falls back to TutorialPlaylist for any unknown or null
 * name.
 */
package com.dorvivia.songflip.Model;

public enum TutorialMessageType {
    TutorialRelated, TutorialPlaylist;

    public static TutorialMessageType toTutorialMessageType(String type) {
        try {
            return valueOf(type);
        } catch (Exception ex) {
            return TutorialPlaylist;
        }
    }
}
