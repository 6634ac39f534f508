/*
 * Posts a one-off new top song notification when the top chart's first track differs from the last
 * active top song. onReceive builds the NotificationData from remote config values and requests
 * the top charts. The callback fills in the id, title and text, sets the current track in AppState
 * and posts an artwork load to the main thread. When Glide delivers the bitmap, showNotification
 * builds and posts the notification, flags the player, and records a sent flag keyed by key and
 * id. The handler, context and notificationData fields carry state from onReceive into these
 * callbacks.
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

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dorvivia.songflip.Model.Command;
import com.dorvivia.songflip.Model.NotificationData;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.Model.TracksResponse;
import com.dorvivia.songflip.Util.Networking.ApiManager;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class TopSongReceiver extends BroadcastReceiver {
    int imageSize = AppState.getInstance().remoteConfig.getBoolean("useBigPicture") ? 300 : 150;
    Handler handler;
    NotificationData notificationData;
    private Context context;

    /**
     * Reads the artwork URL from AppState's current track, which the chart callback sets just
     * before posting this load.
     */
    private void loadArtwork()
    {
        Glide.with(context)
                .asBitmap()
                .load(AppState.getInstance().currentTrack.getArtworkUrlPlayer())
                .into(new CustomTarget<Bitmap>() {
                                 @Override
                                 public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition)
                                 {
                                     showNotification(bitmap);
                                 }

                                 @Override
                                 public void onLoadCleared(Drawable placeholder)
                                 {
                                 }
                             }

                );
    }

    private void postArtworkLoad()
    {
        // Glide's into must be called on the main thread, and the chart callback may run
        // elsewhere.
        handler.post(()-> loadArtwork());
    }

    private void showNotification(Bitmap artworkBitmap)
    {
        Notification notification = NotificationHelper.getInstance().buildNotification(notificationData, artworkBitmap);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationData.id, notification);
        AppState.getInstance().setPreparePlayer(true);
        // The key includes both key and id, e.g. key "new_top_song" and id 123 give
        // "new_top_song_123_has_sent", so each new top track gets its own flag.
        AppState.getInstance().prefsEditor.putBoolean(String.format("%s_%s_has_sent", notificationData.key, notificationData.id), true);
        AppState.getInstance().prefsEditor.apply();

        MessageLog.logDetailed("Notification", "Retention Push Sent", notificationData.key);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        FirebaseRemoteConfig remoteConfig = AppState.getInstance().remoteConfig;

        // Main-looper handler used to move the Glide load onto the UI thread.
        handler = new Handler(Looper.getMainLooper());
        this.context = context;

        notificationData = new NotificationData();
        notificationData.key = "new_top_song";
        // The delay is read from remote config on every broadcast.
        notificationData.delay = remoteConfig.getLong("newTopSongDelay");
        notificationData.shouldRepeat = false;
        notificationData.tabToOpen    = 3;

        ApiManager.loadTopCharts(new Command<TracksResponse>() {
            @Override
            public void execute(TracksResponse response) {
                // Only the first chart entry is considered; an empty or null response sends
                // nothing.
                if (response != null && response.collection.size() > 0) {
                        Track track = response.collection.get(0);
                        Track trackLastActive = AppState.getInstance().getTopSongLastActive();

                        // The track id must parse as an int; a non-numeric id throws
                        // NumberFormatException inside this callback. The id is assigned before
                        // shouldSend runs.
                        notificationData.id = Integer.parseInt(track.getId());

                        // Sends nothing when no last active top song is stored, when the top track
                        // is unchanged, or when shouldSend refuses.
                        if (trackLastActive != null && !track.getId().equals(trackLastActive.getId()) && notificationData.shouldSend()) {
                            if (AppState.getInstance().isClean(track.title)) {
                                notificationData.title = remoteConfig.getString("newTopSongTitle");
                                notificationData.text = remoteConfig.getString("newTopSongText");

                                AppState.getInstance().setCurrentTrack(track);
                                postArtworkLoad();
                            }
                        }
                }
            }
        });
        // Runs right after the chart request is queued, without waiting for its response.
        AnalyticsLogger.getInstance().setUserProperty("time_since_last_launch", Long.toString(AppState.getInstance().getTimeSinceLastLaunch()));
    }
}
