/*
 * Turns app actions into Firebase Analytics events and user properties through one lazily built
 * shared instance. Most methods fill a Bundle and pass it to FirebaseAnalytics. Many of them add
 * playlist, track and play counts read from AppState. Most also catch any exception, so it goes to
 * CrashReporter and has its stack trace printed instead of reaching the caller. The banner latency
 * methods compare a value with remote config bounds and add a status event. getInstance must be
 * called after AppController exists, because init needs its context before any log call can work.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvivia.songflip.Model.Track;

import com.dorvivia.songflip.AppController;

public class AnalyticsLogger {
    /**
     * Created on the first getInstance call and held in a static field; nothing in this class ever
     * resets it.
     */
    private static AnalyticsLogger instance = null;
    /**
     * Null until init runs, and every log method dereferences it, so only an instance built
     * through getInstance can log.
     */
    private FirebaseAnalytics analytics;
    private Context appContext;

    /**
     * Protected, so only this package and subclasses can construct one; an instance made this way
     * skips init and leaves analytics null.
     */
    protected AnalyticsLogger() {
    }

    /**
     * Lazily created on first call; AppController.getInstance() must already be set by then.
     */
    public static AnalyticsLogger getInstance() {
        if (instance == null) {
            instance = new AnalyticsLogger();
            instance.init(AppController.getInstance());
        }
        return instance;
    }

    private void init(Context context) {
        appContext = context.getApplicationContext();
        // FirebaseAnalytics receives the application context taken above, so the singleton keeps
        // no reference to a shorter-lived component such as an Activity.
        analytics = FirebaseAnalytics.getInstance(appContext);
    }

    public void setScreen(Activity activity, String screenName) {
        // Unlike most methods here this call has no try block, so any exception reaches the
        // caller; the null third argument gives no screen class override.
        analytics.setCurrentScreen(activity, screenName, null);
    }

    public void setUserProperty(String property, String val) {
        try {
            analytics.setUserProperty(property, val);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    public void logSearch(String term, String how) {
        try {
            // Empty terms are dropped without an event; a null term throws inside the try, so it
            // is reported to CrashReporter instead of being logged.
            if (term.length() == 0) return;
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, term);
            bundle.putString("search_method", how);
            analytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Compares the first banner load time with the remote maxBannerLatency, which is read again
     * for each comparison. Below the bound it sends first_banner_latency and a
     * first_load_within_bounds status; above it, only first_load_over_max; exactly equal sends
     * nothing. With a bound of 3000, latency 2500 sends both events, 3500 sends the over-max
     * status and 3000 sends none.
     */
    public void logFirstBannerLatency(String type, long latency) {
        RemoteConfigManager remoteConfig = RemoteConfigManager.INSTANCE;
        if (latency < remoteConfig.getValue("maxBannerLatency").asLong()) {
            try {
                Bundle bundle = new Bundle();
                bundle.putLong("latency", latency);
                bundle.putString("status", type);
                logEvent("first_banner_latency", bundle);
                logBannerLatencyStatus("first_load_within_bounds");
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if(latency > remoteConfig.getValue("maxBannerLatency").asLong()) {
            logBannerLatencyStatus("first_load_over_max");
        }
    }

    /**
     * Accepts only the open range between the remote minBannerLatency and maxBannerLatency, so a
     * value equal to either bound sends nothing at all. With min 100 and max 3000: 1500 gives
     * banner_latency plus subsequent_within_bounds, 4000 gives subsequent_over_max, 50 gives
     * subsequent_under_min, and 100 or 3000 give no event.
     */
    public void logBannerLatency(String type, long latency) {
        RemoteConfigManager remoteConfig = RemoteConfigManager.INSTANCE;
        if (latency < remoteConfig.getValue("maxBannerLatency").asLong() && latency > remoteConfig.getValue("minBannerLatency").asLong()) {
            try {
                Bundle bundle = new Bundle();
                bundle.putLong("latency", latency);
                bundle.putString("status", type);
                logEvent("banner_latency", bundle);
                logBannerLatencyStatus("subsequent_within_bounds");
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if(latency > remoteConfig.getValue("maxBannerLatency").asLong()) {
            logBannerLatencyStatus("subsequent_over_max");
        } else if(latency < remoteConfig.getValue("minBannerLatency").asLong()) {
            logBannerLatencyStatus("subsequent_under_min");
        }
    }

    public void logItemCategoryViewed(String category) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
            analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * A null track throws inside the try and is reported rather than logged; play_track is a
     * custom event name, not a Firebase constant.
     */
    public void logTrackPlayed(Track track) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, track.getId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, track.title);
            analytics.logEvent("play_track", bundle);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    public void logShare(Track track, String channel, boolean forcedShare) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, track.getId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, track.title);
            bundle.putString("share_channel", channel);
            bundle.putString("share_motive", forcedShare ? "forced" : "optional");
            // num_playlists is the AppState playlist count, num_tracks the total across them and
            // num_plays the play count; the count-carrying events below reuse these three keys.
            bundle.putInt("num_playlists", AppState.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppState.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppState.getInstance().getTotalTracksPlayed());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Track");
            analytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    public void logSeenForcedShare() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("num_playlists", AppState.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppState.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppState.getInstance().getTotalTracksPlayed());
            analytics.logEvent("seen_forced_share", bundle);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    public void logForcedSocialShare(String type) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("share_type", type);
            bundle.putInt("num_playlists", AppState.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppState.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppState.getInstance().getTotalTracksPlayed());
            analytics.logEvent("did_forced_social_share", bundle);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the Bundle outside any try block and relies on logEvent to catch failures of the send
     * itself.
     */
    public void logGenrePlayed(String genre) {
        Bundle bundle = new Bundle();
        bundle.putString("genre", genre);
        logEvent("genre_track_played", bundle);
    }

    /**
     * The event name comes from the caller, so its spelling decides which event the track is
     * counted under.
     */
    public void logTrackEvent(Track track, String type) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, track.getId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, track.title);
            analytics.logEvent(type, bundle);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    public void logRemoteConfigStatus(String status) {
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        logEvent("remote_config_status", bundle);
    }

    /**
     * Called by both latency methods; each banner_latency_status event carries only the status
     * string.
     */
    public void logBannerLatencyStatus(String status) {
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        logEvent("banner_latency_status", bundle);
    }

    /**
     * The playlist and track counts come from the caller instead of AppState; only num_plays is
     * read here.
     */
    public void logCountsEvent(String eventName, int playlistSize, int totalTracksAmount) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("num_playlists", playlistSize);
            bundle.putInt("num_tracks", totalTracksAmount);
            bundle.putInt("num_plays", AppState.getInstance().getTotalTracksPlayed());
            analytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    public void logPlayedTracks() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("num_playlists", AppState.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppState.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppState.getInstance().getTotalTracksPlayed());
            analytics.logEvent("played_n_tracks", bundle);
            // The flag is written only after the event call returns, so an exception while logging
            // leaves played_n_tracks unset.
            AppState.getInstance().prefsEditor.putBoolean("played_n_tracks", true);
            AppState.getInstance().prefsEditor.apply();
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    public void logPlaylistCreated() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("num_playlists", AppState.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppState.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppState.getInstance().getTotalTracksPlayed());
            analytics.logEvent("create_playlist", bundle);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    public void logPlaylistAddedTracks() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("num_playlists", AppState.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppState.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppState.getInstance().getTotalTracksPlayed());
            analytics.logEvent("playlist_added_n_tracks", bundle);
            // Same order as above: a failed event leaves added_n_tracks unset.
            AppState.getInstance().prefsEditor.putBoolean("added_n_tracks", true);
            AppState.getInstance().prefsEditor.apply();
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    public void logWillRateGooglePlay(boolean withOpinion) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("num_playlists", AppState.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppState.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppState.getInstance().getTotalTracksPlayed());
            // The boolean selects between two event names; both carry the same three counts.
            analytics.logEvent(withOpinion ? "will_rate_google_play" : "will_not_rate_google_play", bundle);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    public void logRatingEvent(String event, String rating) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("rating", rating);
            bundle.putInt("num_playlists", AppState.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppState.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppState.getInstance().getTotalTracksPlayed());
            // Both the event name and the rating string come from the caller unchanged.
            analytics.logEvent(event, bundle);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    public void logRateFiveStars() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("num_playlists", AppState.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppState.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppState.getInstance().getTotalTracksPlayed());
            analytics.logEvent("rate_five_stars", bundle);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    public void logRetentionPushOpened(String key) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("key", key);
            bundle.putInt("num_playlists", AppState.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppState.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppState.getInstance().getTotalTracksPlayed());
            analytics.logEvent("retention_push_opened", bundle);
            // The user property is set after the event, so if logEvent throws, last_push_opened
            // keeps its previous value.
            analytics.setUserProperty("last_push_opened", key);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    public void logRetentionPushSent(String key) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("key", key);
            bundle.putInt("num_playlists", AppState.getInstance().playlists.size());
            bundle.putInt("num_tracks", AppState.getInstance().getTotalPlaylistTracks());
            bundle.putInt("num_plays", AppState.getInstance().getTotalTracksPlayed());
            analytics.logEvent("retention_push_sent", bundle);
            // Same order as above: a failed event leaves last_push_sent unchanged.
            analytics.setUserProperty("last_push_sent", key);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }

    public void logEventName(String event) {
        // Sends the event with an empty Bundle, so it carries no parameters.
        logEvent(event, new Bundle());
    }

    /**
     * Central wrapper for the status, genre and parameterless methods: failures are reported to
     * CrashReporter and printed, never rethrown.
     */
    public void logEvent(String event, Bundle bundle) {
        try {
            analytics.logEvent(event, bundle);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }
}
