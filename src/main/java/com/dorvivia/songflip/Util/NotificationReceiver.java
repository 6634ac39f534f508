/*
 * Handles scheduled retention notification broadcasts. onReceive looks up the NotificationData for
 * the intent's key in AppState's map and stops unless it exists and shouldSend agrees. Text-only
 * notifications are posted at once. Otherwise a track is chosen from most played, for you or top
 * charts, made the current track in AppState, and its artwork is loaded through Glide on the main
 * thread. Once loaded, sendNotification posts the notification, marks the key as sent in
 * preferences and logs it. The context, handler and notificationData fields carry state from
 * onReceive into these asynchronous callbacks.
 */
package com.dorvivia.songflip.Util;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;

import app.core.AnalyticsLogger;
import app.core.AppState;
import com.bumptech.glide.Glide;
import app.core.MessageLog;
import app.core.NotificationHelper;

import logging.Logger;

import com.dorvivia.songflip.Model.NotificationData;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.Model.TrackUsageDAO;
import com.dorvivia.songflip.Model.TracksResponse;
import com.dorvivia.songflip.Util.Networking.ApiManager;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

public class NotificationReceiver extends BroadcastReceiver {

    int imageSize = AppState.getInstance().remoteConfig.getBoolean("useBigPicture") ? 300 : 150;
    /**
     * Set by onReceive and read later by callbacks, so every path below depends on onReceive
     * assigning it first.
     */
    Context context;
    Handler handler;
    NotificationData notificationData;

    /**
     * Reads the artwork URL from AppState's current track, so setCurrentTrack must come before
     * this. When the bitmap is ready, the notification is sent and the player is flagged for
     * preparation.
     */
    private void loadArtwork() {
        Glide.with(context)
                .asBitmap()
                .load(AppState.getInstance().currentTrack.getArtworkUrlPlayer())
                .into(new CustomTarget<Bitmap>() {
                                 @Override
                                 public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                     sendNotification(bitmap);
                                     AppState.getInstance().setPreparePlayer(true);
                                 }

                                 @Override
                                 public void onLoadCleared(Drawable placeholder) { }
                             }
                );
    }

    /**
     * Uses only the first chart track. When the list is empty or the title fails isClean, no
     * notification is sent. The text is set to a template containing TRACK_TITLE.
     */
    private void handleTopTracksResponse(TracksResponse response) {
        if (response != null && response.collection.size() > 0) {
            Track track = response.collection.get(0);
            if (AppState.getInstance().isClean(track.title)) {
                AppState.getInstance().setCurrentTrack(track);
                notificationData.text = "Hot songs like \"TRACK_TITLE\"";
                postArtworkLoad();
            }
        }
    }

    /**
     * Returns Unit because it serves as a Kotlin callback. An empty list falls back to top charts,
     * but a first track that fails isClean ends with no notification.
     */
    private Unit handleForYouTracks(List<? extends Track> tracks) {
        if (!tracks.isEmpty()) {
            Track track = tracks.get(0);
            if (AppState.getInstance().isClean(track.title)) {
                AppState.getInstance().setCurrentTrack(track);
                postArtworkLoad();
            }
        } else {
            fetchTopTracks();
        }
        return Unit.INSTANCE;
    }

    /**
     * Glide's into must run on the main thread, and the track callbacks may arrive elsewhere, so
     * the load goes through the main-looper handler.
     */
    private void postArtworkLoad() {
        handler.post(()-> loadArtwork());
    }

    private void fetchTopTracks() {
        ApiManager.loadTopCharts(response -> {
            handleTopTracksResponse(response);
        });
    }

    /**
     * The bitmap is null on the text-only path. Posting with notificationData.id replaces any
     * earlier notification that has the same id.
     */
    private void sendNotification(Bitmap artworkBitmap) {
        Logger.log("SEND NOTIFICATION: %s", notificationData.title);

        Notification notification = NotificationHelper.getInstance().buildNotification(notificationData, artworkBitmap);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationData.id, notification);

        // we have sent, and we don't need this again
        AppState.getInstance().prefsEditor.putBoolean(notificationData.key + "_has_sent", true);
        // apply saves in the background. The flag's key is the notification key plus "_has_sent",
        // e.g. "most_played_a" gives "most_played_a_has_sent".
        AppState.getInstance().prefsEditor.apply();

        MessageLog.logDetailed("Notification", "Retention Push Sent", notificationData.key);
        AnalyticsLogger.getInstance().logRetentionPushSent(notificationData.key);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // The handler is bound to the main looper so artwork loads run on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        String intentKey = intent.getStringExtra(NotificationHelper.NOTIFICATION_EXTRA);
        HashMap<String, NotificationData> map = AppState.getInstance().getRetentionNotificationMap();

        // Returns silently if there is no map, the extra is missing, or the key is unknown.
        if (map == null || intentKey == null || !map.containsKey(intentKey)) {
            return;
        }

        notificationData = map.get(intentKey);
        Logger.log("NOTIFICATION ON RECEIVE: %s", notificationData.key);

        // shouldSend decides whether this notification goes out at all.
        if (notificationData == null || !notificationData.shouldSend()) {
            return;
        }

        // Notifications without track info skip the track lookup and the artwork load.
        if (!notificationData.shouldShowTrackInfo()) {
            sendNotification(null);
            return;
        }

        // Matched by substring, so any key containing "most_played" takes this path. An empty
        // history falls back to top charts, but a most played track that fails isClean sends
        // nothing.
        if (notificationData.key.contains("most_played")) {
            List<Track> tracks = TrackUsageDAO.INSTANCE.getMostPlayed();
            if (!tracks.isEmpty()) {
                Track track = tracks.get(0);
                if (AppState.getInstance().isClean(track.title)) {
                    AppState.getInstance().setCurrentTrack(track);
                    postArtworkLoad();
                }
            } else {
                // fallback to top tracks
                fetchTopTracks();
            }
        } else if (notificationData.key.contains("for_you")) {
            // Asynchronous; the result arrives in handleForYouTracks.
            TrackUsageDAO.INSTANCE.getForYou(false, tracks -> handleForYouTracks(tracks));
        } else {
            // Other keys use whatever track AppState already holds as current.
            postArtworkLoad();
        }
    }
}
