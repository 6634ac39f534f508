/*
 * Maps a list position to a fixed preset playlist name and track count, returning a new
 * PlaylistPreset object on every call.
 */
package app.core;

public class PlaylistPresets {
    public static class PlaylistPreset {
        public String name;
        public int trackCount;
    }

    /**
     * Positions 0 to 6 have named presets, so 3 gives Study with 46 tracks; any other value,
     * negatives included, gives the default Playlist with 35. Each call builds a new object, so a
     * caller may change its public fields without affecting later calls.
     */
    public static PlaylistPreset getPreset(int position) {
        PlaylistPreset preset = new PlaylistPreset();
        switch (position) {
            case 0:
                preset.name = "Friday Night";
                preset.trackCount = 87;
                break;
            case 1:
                preset.name = "Gym Tunes";
                preset.trackCount = 68;
                break;
            case 2:
                preset.name = "Chill Music";
                preset.trackCount = 57;
                break;
            case 3:
                preset.name = "Study";
                preset.trackCount = 46;
                break;
            case 4:
                preset.name = "Commute";
                preset.trackCount = 33;
                break;
            case 5:
                preset.name = "Dance";
                preset.trackCount = 79;
                break;
            case 6:
                preset.name = "Get Pumped";
                preset.trackCount = 99;
                break;
            default:
                preset.name = "Playlist";
                preset.trackCount = 35;
                break;
        }
        return preset;
    }
}
