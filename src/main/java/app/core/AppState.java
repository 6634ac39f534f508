package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dorvivia.songflip.AppController;
import com.dorvivia.songflip.Model.BaseModel;
import com.dorvivia.songflip.Model.BrowserCategory;
import com.dorvivia.songflip.Model.GLocation;
import com.dorvivia.songflip.Model.LocationData;
import com.dorvivia.songflip.Model.MessageEvent;
import com.dorvivia.songflip.Model.MessageEventType;
import com.dorvivia.songflip.Model.NotificationData;
import com.dorvivia.songflip.Model.NotificationList;
import com.dorvivia.songflip.Model.Playlist;
import com.dorvivia.songflip.Model.Playlists;
import com.dorvivia.songflip.Model.RelatedResponse;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.Model.TrackSourceType;
import com.dorvivia.songflip.Model.TrackUsageDAO;
import com.dorvivia.songflip.Model.TracksResponse;
import com.dorvivia.songflip.Util.Networking.ApiManager;
import com.hypermedia.songflip.R;

import org.greenrobot.eventbus.EventBus;
import logging.Logger;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppState {
    public List<Playlist> playlists;
    public HashMap<String, TracksResponse> trackResponseCache;
    public List<BrowserCategory> browserCategories;
    public List<Track> pendingTracks;
    public HashMap<String, NotificationData> scheduledNotifications;
    public List<Track> queuedTracks;
    public ArrayList<Track> cachedTracks;
    public List<String> currentTrackIds;
    public HashMap<String, TracksResponse> trackResponseCacheSecondary;

    public List<String> browserModes = Arrays.asList(new String[]{"frequent", "for_you"});
    public BrowserCategory selectedCategory;
    public String sessionId;
    public RelatedResponse relatedResponse;
    public int playlistTrackIndex;
    public int playlistsIndex;
    public int tracksIndex;
    public int relatedTracksIndex;
    public int currentPage = 1;
    public boolean isActive;
    public TrackSourceType trackSource;
    public Track currentTrack;
    public TracksResponse lastTracksResponse;
    public boolean playlistsLoaded;
    public boolean isEditingPlaylists;
    public long interstitialInterval;
    public String packageName;
    public boolean useProdServer = false;
    public boolean isEmulator = false;
    private List<String> blockedSongs;
    private List<String> badWords;
    public boolean isEditing;
    public boolean ready;
    public int playMode;
    public FirebaseRemoteConfig remoteConfig;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public boolean geoChecked = false;
    private List<GLocation> geoLocations;
    private FusedLocationProviderClient locationClient;
    public String pendingUrl;
    public boolean keepPlayerReady;

    private static AppState instance;
    private Context context;

    public static final String[] DEFAULT_BAD_WORDS = {
            "bitch",
            "blowjob",
            "clit",
            "cock",
            "cunt",
            "faggot",
            "fuck",
            "gay",
            "nazi",
            "nigga",
            "nigger",
            "orgy",
            "pussy",
            "rape",
            "tits",
            "titties",
            "titty",
            "twat",
            "vagina"
    };

    protected AppState() {}

    private void updateServerEnvironment() {
        if (isEmulator || isGeoBlocked()) {
            useProdServer = false;
            return;
        }

        if (isUpgradeWindowActive()) {
            useProdServer = remoteConfig.getBoolean("upgradedUseProd");
        }
        else {
            useProdServer = remoteConfig.getBoolean("useProd");
        }
    }

    private boolean isUpgradeWindowActive() {
        int firstVersion = getFirstInstalledVersionCode();
        int version = 2012231923;
        return (firstVersion > 0 &&
                version > firstVersion);
    }

    private void initDefaults() {
        prefs = AppController.preferenceStore.get();
        prefsEditor = prefs.edit();
        playlists = new ArrayList<>();
        initBrowserCategories();
        trackResponseCache = new HashMap<>();
        trackResponseCacheSecondary = new HashMap<>();
        cachedTracks = new ArrayList<>();
        queuedTracks = new ArrayList<>();
        pendingTracks = new ArrayList<>();
        currentTrackIds = new ArrayList<>();
        isEditingPlaylists = false;
        isEditing = false;
        tracksIndex = 0;
        isActive = false;
        trackSource = TrackSourceType.TrackSourcePlaylist;
        playMode = 1;
        sessionId = generateSessionId();
        badWords = new ArrayList<>();
        blockedSongs = new ArrayList<>();
        scheduledNotifications = new HashMap<>();
        packageName = context.getPackageName();
        locationClient = LocationServices.getFusedLocationProviderClient(context);
        geoLocations = new ArrayList<>();

        EmulatorDetector.with(context)
            .setCheckTelephony(false)
            .detect(this::setEmulator);
    }

    /**
     * Returns true if the user's IP address starts with any
     * of the IP prefixes specified in the bIPs remote config value
     * @return Whether the IP matches one of the listed prefixes
     */
    private boolean isDebugIp() {
        LocationData locationData = LocationProvider.INSTANCE.getStoredLocation();
        if (locationData != null) {
            String ip = locationData.p;
            if (ip != null) {
                JSONArray debugIps = parseJsonArray(remoteConfig.getString("bIPs"));
                if (debugIps != null && !ip.equals("")) {
                    final int count = debugIps.length();
                    for (int i = 0; i < count; i++) {
                        try {
                            String prefix = debugIps.getString(i);
                            if (ip.startsWith(prefix)) {
                                MessageLog.log("Debug", "GIP");
                                return true;
                            }
                        } catch (JSONException e) {
                            CrashReporter.logException(e);
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true if the current location is within the radius of any
     * geo location specified in the gLocations remote config value
     * @return Whether the current location is within a geo target
     */
    private boolean isInGeoTarget() {
        try {
            Location currentLocation = LocationProvider.INSTANCE.getUsableLocation();
            if (currentLocation != null && geoLocations != null) {
                for (GLocation loc : geoLocations) {
                    if (loc.isTargetWithinRadius(currentLocation)) {
                        return true;
                    }
                }
                return false;
            }
            Logger.tag("MOPUB_LOCATION")
                    .log("Location not available");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return false;
    }

    private void setEmulator(boolean emulator) {
        isEmulator = emulator;
    }

    private void loadGeoLocations() {
        String json = remoteConfig.getString("gLocations");
        if (json != null) {
            GLocation.GLocationList list = BaseModel.create(json, GLocation.GLocationList.class);
            if (list != null && list.locations != null) {
                geoLocations.clear();
                geoLocations.addAll(list.locations);
            }
        }
    }

    public static JSONArray parseJsonArray(String json) {
        JSONArray result = new JSONArray();
        try {
            if (json != null && !json.isEmpty()) {
                result = new JSONArray(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = new JSONArray();
        }
        return result;
    }

    public static JSONObject parseJsonObject(String json) {
        JSONObject result = new JSONObject();
        try {
            if (json != null && !json.isEmpty()) {
                result = new JSONObject(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = new JSONObject();
        }
        return result;
    }

    private void loadBadWords() {
        badWords.clear();
        badWords.addAll(Arrays.asList(DEFAULT_BAD_WORDS));
        String words = remoteConfig.getString("badWords");
        if (words != null) {
            String[] wordArr = words.split(",");
            for (String w : wordArr) {
                if (w.length() > 0 && !badWords.contains(w)) {
                    badWords.add(w);
                }
            }
        }
    }

    private void loadBlockedSongs() {
        Resources resources = context.getResources();
        this.blockedSongs.clear();
        String[] arr = resources.getStringArray(R.array.blocked_songs_array);
        this.blockedSongs.addAll(Arrays.asList(arr));

        String songs = remoteConfig.getString("additionalBlockedSongs");
        if (songs != null) {
            String[] songArr = songs.split(",");
            for (String w : songArr) {
                if (w.length() > 0 && !blockedSongs.contains(w)) {
                    blockedSongs.add(w);
                }
            }
        }
    }

    private void initRemoteConfig() {
        remoteConfig = RemoteConfigManager.INSTANCE.getRemoteConfig();
        applyRemoteConfig();
    }

    private boolean containsBlockedWord(String input) {
        String title = input.toLowerCase();
        for (String songName : this.blockedSongs) {
            if (title.contains(songName)) {
                return true;
            }
        }
        return false;
    }

    private String generateSessionId() {
        // Generate random 8-digit number
        return Integer.toString(new Random().nextInt(90000000) + 10000000);
    }

    private int getFirstInstalledVersionCode() {
        return prefs.getInt("first_installed_version_code", 0);
    }

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
            instance.init(AppController.getInstance());
        }
        return instance;
    }

    public synchronized void setPlaylistsIndex(int index) {
        playlistsIndex = index;
        prefsEditor.putInt("playlists_index", index);
        prefsEditor.apply();
        refreshCurrentTrackIds();
    }

    public String getUserAgent() {
        String userAgent = packageName;
        if (useProdServer) {
            userAgent = remoteConfig.getString("scStreamUserAgent");
        }
        return userAgent;
    }

    public void setPlaylistTrackIndex(int index) {
        playlistTrackIndex = index;
        prefsEditor.putInt("playlist_track_index", index);
        prefsEditor.apply();
    }

    public Track getTopSongLastActive() {
        String json = prefs.getString("top_song_last_active", null);
        if (json != null) {
            return BaseModel.create(json, Track.class);
        }
        return null;
    }

    public void setCurrentTrack(Track track) {
        currentTrack = track;
        prefsEditor.putString("current_track", track.serialize());
        prefsEditor.apply();
    }

    public int getTotalPlaylistTracks() {
        int total = 0;
        for (Playlist pl : playlists) {
            total += pl.tracks.size();
        }
        return total;
    }

    public void setTrackSource(TrackSourceType source) {
        trackSource = source;
        prefsEditor.putString("track_source", source.toString());
        prefsEditor.apply();
    }

    public int getTotalTracksPlayed() {
        return prefs.getInt("total_tracks_played", 0);
    }

    public String getAnnouncementKey(String id) {
        return String.format("%s_%s_%s", "has_closed_announcement",
                Integer.toString(2012231923), id);
    }

    public void setPlayMode(int mode) {
        prefsEditor.putInt("play_mode", mode);
        prefsEditor.apply();
    }

    public boolean hasAcceptedTutorial() {
        return prefs.getBoolean("has_accepted_tutorial", false);
    }

    public void setQueue(Track front, List<Track> tracks) {
        queuedTracks.clear();
        if (front!= null) {
            queuedTracks.add(front);
        }
        if (tracks != null) {
            queuedTracks.addAll(tracks);
        }
    }

    public boolean hasSharedSocial() {
        return (prefs.getBoolean("shared_facebook", false) ||
                prefs.getBoolean("shared_twitter", false) ||
                prefs.getBoolean("shared_instagram", false));
    }

    public void setQueueFromList(List<Track> tracks) {
        setQueue(null, tracks);
    }

    public boolean hasUnlockedFeatures() {
        return (hasSharedSocial() ||
                prefs.getBoolean("reviewed_app", false) ||
                prefs.getBoolean("reward_ad", false));
    }

    public void setRelatedTracksIndex(int idx) {
        relatedTracksIndex = idx;
        prefsEditor.putInt("related_tracks_index", idx);
        prefsEditor.apply();
    }

    public void incrementTotalTracksPlayed() {
        prefsEditor.putInt("total_tracks_played", getTotalTracksPlayed() + 1);
        prefsEditor.apply();
    }

    public void init(Context context) {
        this.context = context;
        initDefaults();
        scheduledNotifications = getScheduledRetentionNotifications();
        loadPreferences();
        initRemoteConfig();
    }

    public boolean isGeoBlocked() {
        return !remoteConfig.getBoolean("disableGBlock") && (isDebugIp() || isInGeoTarget());
    }

    public boolean isPackageEnabled(String packageName) {
        boolean isEnabled = false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            isEnabled = info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isEnabled;
    }

    public boolean isPlaylistSource() {
        return trackSource == TrackSourceType.TrackSourcePlaylist;
    }

    public void scheduleRetentionNotification(NotificationData data) {
        scheduledNotifications.put(data.key, data);
        try {
            Paper.book().write("scheduled_retention_notifications", scheduledNotifications);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    public void removePlaylist(int idx) {
        playlists.remove(idx);
        // Adjust active playlist if necessary
        if (idx < playlistsIndex) {
            setPlaylistsIndex(playlistsIndex - 1);
        } else if (idx == playlistsIndex ) {
            setPlaylistsIndex(0);
        }
        ensureDefaultPlaylist();
    }

    public void removeTrack(int idx) {
        getCurrentPlaylist().tracks.remove(idx);
        refreshCurrentTrackIds();
    }

    public void loadCurrentTrack() {
        String json = prefs.getString("current_track", null);
        if (json != null) {
            currentTrack = BaseModel.create(json, Track.class);
        }
    }

    public void loadTrackSource() {
        String type = prefs.getString("track_source", TrackSourceType.TrackSourcePlaylist.toString());
        if (type != null) {
            trackSource = TrackSourceType.toTrackSourceType(type);
        }
    }

    public void loadPreferences() {
        loadTrackSource();
        loadCurrentTrack();
        playlistTrackIndex = prefs.getInt("playlist_track_index", 0);
        relatedTracksIndex = prefs.getInt("related_tracks_index", 0);
        playlistsIndex = prefs.getInt("playlists_index",0);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    loadPlaylists();
                } catch (Exception e) {
                    CrashReporter.logException(e);
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                super.onPostExecute(nothing);

                EventBus.getDefault().post(new MessageEvent(MessageEventType.RefreshPlaylist));
            }
        }.execute();
    }

    public synchronized void loadPlaylists() {
        try {
            playlists = Paper.book().read("playlists");
            if (playlists == null) {
                // Fall back to playlists stored in shared preferences
                playlists = new ArrayList<>();
                String playlistsJson = prefs.getString("playlists", null);
                if (playlistsJson != null) {
                    Playlists pl = BaseModel.create(playlistsJson, Playlists.class);
                    playlists.addAll(pl.playlists);
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
            playlists = new ArrayList<>();
        }
        ensureDefaultPlaylist();
        refreshCurrentTrackIds();

        playlistsLoaded = true;
    }

    public void savePlaylists() {
        if (playlistsLoaded) {
            try {
                // Save using PaperDb
                new PlaylistSaveTask().execute();
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
    }

    public boolean isClean(String songTitle) {
        String title = songTitle.toLowerCase();
        for (String word : badWords) {
            if (title.contains(word)) {
                return false;
            }
        }
        return true;
    }

    public void ensureDefaultPlaylist() {
        if (playlists.isEmpty()) {
            Playlist pl = new Playlist("Playlist", new ArrayList<>());
            playlists.add(pl);
        }
    }

    public List<Track> filterBlockedTracks(List<Track> tracks) {
        List<Track> filtered = new ArrayList<>();
        for (Track track : tracks) {
            if (!containsBlockedWord(track.title)) {
                filtered.add(track);
            }
        }
        return filtered;
    }

    public void createPlaylist(String title) {
        Playlist newPlaylist = new Playlist(title);
        playlists.add(0, newPlaylist);
        setPlaylistsIndex(playlistsIndex + 1);
    }

    public void setInterstitialLastShown(long lastShown) {
        prefsEditor.putLong("interstitial_last_shown", lastShown);
        prefsEditor.apply();
    }

    public void addTrackToPlaylist(Track track, int playlistIdx) {
        Playlist pl = playlists.get(playlistIdx);
        pl.tracks.add(track);
        refreshCurrentTrackIds();
        EventBus.getDefault().post(new MessageEvent(MessageEventType.RefreshPlaylist));
        AnalyticsLogger.getInstance().logTrackEvent(track, "playlist_add_track");

        boolean seen = prefs.getBoolean("added_n_tracks", false);
        if (!seen && getTotalPlaylistTracks() >= remoteConfig.getLong("addedNTracksThreshold")) {
            AnalyticsLogger.getInstance().logPlaylistAddedTracks();
        }
    }

    public void setNumLaunches(int count) {
        prefsEditor.putInt("num_launches", count);
        prefsEditor.apply();
    }

    public void setPreparePlayer(boolean prepare) {
        prefsEditor.putBoolean("prepare_player", prepare);
        prefsEditor.apply();
    }

    public boolean isAdsHidden() {
        return remoteConfig.getBoolean("hideAds");
    }

    public boolean isLegacyMode() {
        return false;
    }

    public boolean shouldShowForYou() {
        return prefs.getBoolean("show_for_you", true);
    }

    public String getApiUrl() {
        if (useProdServer) {
            return remoteConfig.getString("apiUrlB");
        }
        return remoteConfig.getString("apiUrlA");
    }

    public boolean isBannerHidden() {
        return (isAdsHidden() || remoteConfig.getBoolean("hideBanner"));
    }

    public long getAppLastLaunched() {
        long lastLaunched = prefs.getLong("app_last_launched", 0);
        return lastLaunched;
    }

    public boolean isInterstitialHidden() {
        return (isAdsHidden() || remoteConfig.getBoolean("hideInterstitial"));
    }

    public synchronized Playlist getCurrentPlaylist() {
        if (playlistsIndex >= playlists.size() || playlistsIndex < 0) {
            ensureDefaultPlaylist();
            playlistsIndex = 0;
        }
        return playlists.get(playlistsIndex);
    }

    public boolean isNativeHidden() {
        return (isAdsHidden() || remoteConfig.getBoolean("hideNative"));
    }

    public String getCurrentTrackTitle() {
        String title = null;
        if (currentTrack != null) {
            title = currentTrack.title;
        }
        return title;
    }

    public boolean isInterstitialDue() {
        long playCount = getInterstitialPlayCount();
        if (playCount >= (remoteConfig.getLong("interstitialInterval") - 1)) {
            return true;
        }
        return false;
    }

    public boolean isEarlyAccessEnabled() {
        if (isEmulator || isGeoBlocked()) {
            return false;
        }

        if (isUpgradeWindowActive()) {
            return remoteConfig.getBoolean("upgradedEO");
        }

        return remoteConfig.getBoolean("eO");
    }

    public boolean shouldShowInterstitialOnLaunch() {
        long timeMillis = System.currentTimeMillis();

        return (!isInterstitialHidden() &&
                getNumLaunches() >= remoteConfig.getLong("interstitialAppLaunchThreshold") &&
                timeMillis - getInterstitialLastShown() > remoteConfig.getLong("interstitialLastShownInterval"));
    }

    public boolean shouldPreparePlayer() {
        return prefs.getBoolean("prepare_player", false);
    }

    public boolean shouldShowAppOpenAd() {
        long numLaunchesBeforeShow = remoteConfig.getLong("numLaunchesBeforeAppOpenAds");
        return (!isAdsHidden() &&
                numLaunchesBeforeShow >= 0 &&
                getNumLaunches() > numLaunchesBeforeShow);
    }

    public long getInterstitialLastShown() {
        return prefs.getLong("interstitial_last_shown", 0);
    }

    public boolean isInterstitialIntervalReached() {
        long interval = remoteConfig.getLong("interstitialInterval");
        long playCount = getInterstitialPlayCount();
        return playCount >= interval;
    }

    public class PlaylistSaveTask extends AsyncTask<Void, Void, Void> {
        // Written on the worker thread while the lists may change on the main thread
        final List<Playlist> snapshot = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Paper.book().write("playlists", snapshot);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            for (Playlist pl : playlists) {
                snapshot.add(new Playlist(pl.title, new ArrayList<>(pl.tracks)));
            }
        }
    }

    public synchronized void refreshCurrentTrackIds() {
        currentTrackIds.clear();
        for (Track track : getCurrentPlaylist().tracks) {
            currentTrackIds.add(track.getId());
        }
    }

    public int getInterstitialPlayCount() {
        return prefs.getInt("interstitial_play_count", 0);
    }

    public HashMap<String, NotificationData> getScheduledRetentionNotifications() {
        try {
            return Paper.book().read("scheduled_retention_notifications",
                    new HashMap<String, NotificationData>());
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
            return new HashMap<String, NotificationData>();
        }
    }

    public void setInterstitialPlayCount(int count) {
        prefsEditor.putInt("interstitial_play_count", count);
        prefsEditor.apply();
    }

    public JSONObject getRemoteJson(String key) {
        return parseJsonObject(remoteConfig.getString(key));
    }

    public boolean shouldShowMostPlayed() {
        return prefs.getBoolean("show_most_played", true);
    }

    public void playTrack(Track track) {
        setCurrentTrack(track);
        incrementTotalTracksPlayed();
        TrackUsageDAO.INSTANCE.logTrackPlay(context, track);
        try {
            AnalyticsLogger.getInstance().logTrackPlayed(track);
            boolean alreadyLogged = prefs.getBoolean("played_n_tracks", false);
            if (!alreadyLogged && getTotalTracksPlayed() >= remoteConfig.getLong("playedNTracksThreshold")) {
                AnalyticsLogger.getInstance().logPlayedTracks();
            }
        } catch (Exception e) {}
    }

    public int getNumLaunches() {
        return prefs.getInt("num_launches", 0);
    }

    public void recordFirstInstall() {
        int firstVersion = getFirstInstalledVersionCode();
        if (firstVersion == 0) {
            prefsEditor.putInt("first_installed_version_code", 2012231923);
            prefsEditor.apply();
        }
    }

    public int getPlayMode() {
        return prefs.getInt("play_mode", 0);
    }

    public long getTimeSinceLastLaunch() {
        long timeMillis = System.currentTimeMillis();
        long lastLaunched = getAppLastLaunched();
        return timeMillis - lastLaunched;
    }

    public List<NotificationData> getRetentionNotifications() {
        List<NotificationData> list = new ArrayList<>();
        String remoteJson = remoteConfig.getString("retention_notifications");
        if (remoteJson != null) {
            NotificationList nl = BaseModel.create(remoteJson, NotificationList.class);
            if (nl != null && nl.notifications != null) {
                list.addAll(nl.notifications);
            }
        }
        return list;
    }

    public void recordAppLaunch() {
        long timeMillis = System.currentTimeMillis();
        prefsEditor.putLong("app_last_launched", timeMillis);
        prefsEditor.apply();
    }

    public HashMap<String, NotificationData> getRetentionNotificationMap() {
        HashMap<String, NotificationData> map = new HashMap<>();
        List<NotificationData> list = getRetentionNotifications();
        if (list != null) {
            for (NotificationData data : list) {
                map.put(data.key, data);
            }
        }
        return map;
    }

    public void setTopSongLastActive(Track track) {
        prefsEditor.putString("top_song_last_active", track.serialize());
        prefsEditor.apply();
    }

    public void applyRemoteConfig() {
        loadGeoLocations();
        updateServerEnvironment();
        interstitialInterval = remoteConfig.getLong("interstitialInterval");
        loadBadWords();
        loadBlockedSongs();

        ApiManager.setBaseUrl(getApiUrl());
        EventBus.getDefault().post(new MessageEvent(MessageEventType.RefreshMainActivity));
    }

    /**
     * Initializes list of browser categories in the order they should appear.
     */
    public void initBrowserCategories() {
        browserCategories = new ArrayList<>();
        browserCategories.add(new BrowserCategory("sctrending", "sctrending", "Trending Music"));
        browserCategories.add(new BrowserCategory("hiphop", "Hip Hop & Rap", "Hip Hop & Rap"));
        browserCategories.add(new BrowserCategory("danceedm", "Dance & EDM", "Dance & EDM"));
        browserCategories.add(new BrowserCategory("pop", "Pop", "Pop"));
        browserCategories.add(new BrowserCategory("country", "Country", "Country"));
        browserCategories.add(new BrowserCategory("alternative", "Alternative Rock", "Alternative Rock"));
        browserCategories.add(new BrowserCategory("ambient", "Ambient", "Ambient"));
        browserCategories.add(new BrowserCategory("classical", "Classical", "Classical"));
        browserCategories.add(new BrowserCategory("disco", "Disco", "Disco"));
        browserCategories.add(new BrowserCategory("dubstep", "Dubstep", "Dubstep"));
        browserCategories.add(new BrowserCategory("electronic", "Electronic", "Electronic"));
        browserCategories.add(new BrowserCategory("folk", "Folk & Singer-Songwriter", "Folk"));
        browserCategories.add(new BrowserCategory("house", "House", "House"));
        browserCategories.add(new BrowserCategory("indie", "Indie", "Indie"));
        browserCategories.add(new BrowserCategory("jazz", "Jazz & Blues", "Jazz"));
        browserCategories.add(new BrowserCategory("latin", "Latin", "Latin"));
        browserCategories.add(new BrowserCategory("metal", "Metal", "Metal"));
        browserCategories.add(new BrowserCategory("piano", "Piano", "Piano"));
        browserCategories.add(new BrowserCategory("rnb", "R&B & Soul", "R&B & Soul"));
        browserCategories.add(new BrowserCategory("reggae", "Reggae", "Reggae"));
        browserCategories.add(new BrowserCategory("rock", "Rock", "Rock"));
        browserCategories.add(new BrowserCategory("soundtrack", "Soundtrack", "Soundtrack"));
        browserCategories.add(new BrowserCategory("techno", "Techno", "Techno"));
        browserCategories.add(new BrowserCategory("trance", "Trance", "Trance"));
        browserCategories.add(new BrowserCategory("trap", "Trap", "Trap"));
        browserCategories.add(new BrowserCategory("world", "World", "World"));
    }
}
