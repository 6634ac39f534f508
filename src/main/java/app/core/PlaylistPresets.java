package app.core;

public class PlaylistPresets {
    public static class PlaylistPreset {
        public String name;
        public int bpm;
    }

    /**
     * Indexes 0 to 6 map to fixed presets. Any other value, including a negative one, gets
     * "Playlist". Each call returns a new object, so callers may modify it.
     */
    public static PlaylistPreset getPreset(int i) {
        PlaylistPreset preset = new PlaylistPreset();
        switch (i) {
            case 0:
                preset.name = "Friday Night";
                preset.bpm = 87;
                break;
            case 1:
                preset.name = "Gym Tunes";
                preset.bpm = 68;
                break;
            case 2:
                preset.name = "Chill Music";
                preset.bpm = 57;
                break;
            case 3:
                preset.name = "Study";
                preset.bpm = 46;
                break;
            case 4:
                preset.name = "Commute";
                preset.bpm = 33;
                break;
            case 5:
                preset.name = "Dance";
                preset.bpm = 79;
                break;
            case 6:
                preset.name = "Get Pumped";
                preset.bpm = 99;
                break;
            default:
                preset.name = "Playlist";
                preset.bpm = 35;
                break;
        }
        return preset;
    }
}
