/*
 * Runs audio playback as a bound and started Android service that holds one AudioPlayer built from
 * the current track's stream URI, which may be routed through an HTTP caching proxy. Commands
 * arrive in three ways: notification intents to onStartCommand, direct calls through the binder,
 * and the media session callback. Each of these ends in startPlayback, pausePlayback, playTrack or
 * the playlist navigation methods. Track, playlist, index, shuffle, repeat and proxy settings live
 * in the shared AppState singleton, which these methods read and update. A one-second timer polls
 * position and duration to advance tracks, and each start, pause or track change reloads artwork,
 * which then rebuilds the media notification and the session's playback state.
 */
package com.dorvivia.songflip.Service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.dorvivia.songflip.Activity.MainActivity;
import com.dorvivia.songflip.AppController;
import com.dorvivia.songflip.Model.MessageEvent;
import com.dorvivia.songflip.Model.MessageEventType;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.Model.TrackSourceType;
import com.dorvivia.songflip.Util.AppState;
import com.dorvivia.songflip.Util.Analytics;
import com.dorvivia.songflip.Util.player.AudioPlayer;
import com.dorvivia.songflip.Util.player.DefaultPlayerDependencies;
import com.hypermedia.songflip.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives cache progress from the proxy, audio capability changes that rebuild the player, and
 * player state and error callbacks.
 */
public class PlayerService extends Service implements CacheListener, AudioCapabilitiesReceiver.Listener, AudioPlayer.AudioPlayerListener {

    public interface PlayerCallbacks {
    }

    private final IBinder binder = new PlayerBinder();
    private PlayerCallbacks callbacks;

    /**
     * The URI given to the player when it is created and on track changes; when the proxy is
     * enabled it is the proxy URL rather than the stream itself.
     */
    private Uri currentUri;
    private AudioCapabilities audioCapabilities;
    /**
     * Holds the capabilities receiver created in onCreate, with this service as its listener.
     */
    private AudioCapabilitiesReceiver exoPlayer;
    /**
     * True when the player must run prepare() before it plays; set when a player is created and by
     * onError, and cleared after prepare or loadUri.
     */
    private boolean needsPrepare;
    /**
     * Captured by releasePlayer and restored by the seekTo in preparePlayer, so a player rebuilt
     * after a capability change resumes from the same point.
     */
    private long savedPosition;
    /**
     * Null between releasePlayer and the next preparePlayer.
     */
    public AudioPlayer audioPlayer;

    /**
     * Bound to the main looper because loadArtwork can be reached from the timer thread or the
     * playback thread, and the Glide calls are posted here.
     */
    private Handler mainHandler;

    MediaSessionCompat mediaSession;

    NotificationManagerCompat notificationManager;
    /**
     * The same id is passed to notify and to startForeground, so each rebuild replaces the one
     * media notification instead of adding another.
     */
    int notificationId = 101;
    int requestCode = 1;

    /**
     * Created once in onCreate, and its run() calls startPlayback a single time; a Thread can only
     * be started once, so startPlayback checks for the NEW state.
     */
    private Thread playbackThread;
    private Timer progressTimer;

    @Override
    public void onCreate() {

        super.onCreate();

        // With no current track, an empty stream URL is resolved so that currentUri is set before
        // preparePlayer runs.
        if(AppState.getInstance().currentTrack != null) {
            currentUri = resolveUri(AppState.getInstance().currentTrack.getStreamUrl());
        } else {
            currentUri = resolveUri("");
        }

        exoPlayer = new AudioCapabilitiesReceiver(this.getApplicationContext(), this);
        notificationManager = NotificationManagerCompat.from(this);

        // The session takes media-button and transport-control flags and is made active, so that
        // headset buttons reach mediaSessionCallback.
        mediaSession = new MediaSessionCompat(this, "PlayerService");
        mediaSession.setCallback(mediaSessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setActive(true);

        // preparePlayer sets playWhenReady to true, so the new player can begin as soon as it is
        // prepared.
        preparePlayer();

        playbackThread = new Thread(new Runnable() {
            @Override
            public void run() {

                startPlayback();
            }
        });

        mainHandler = new Handler(Looper.getMainLooper());

        // Runs on the Timer's own thread every 1000 ms, starting at once; Timer tasks do not run
        // on the main thread.
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            public void run() {

                final int duration = getDuration();
                final int pos = getCurrentPosition();

                // Example: with a duration of 180000 and a position of 175000, remaining is 5000;
                // if the configured threshold is 8000, then 5000 < 8000 and autoAdvance runs. The
                // threshold uses the same units as the player positions.
                int remaining = duration - pos;
                // Skips the check when there is no player or no positive duration yet, so a zero
                // duration cannot trigger an advance.
                if (duration > 0) {

                    try {

                        // advance once the remaining time drops below the configured threshold
                        if (remaining < AppState.getInstance().config.getLong("advanceNextTrackTime")) {
                            autoAdvance();
                        }
                    } catch (Exception ex) {
                        // ignore
                    }

                }
            }
        }, 0, 1000);

    }

    /**
     * Returns the service object itself, so bound clients in the same process call its public
     * methods directly.
     */
    public class PlayerBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    public PlayerService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setCallbacks(PlayerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /****** Intent Filters *******/
    public final static String ACTION_START = "com.dorvivia.songflip.Service.PlayerService.START";
    public final static String ACTION_PLAY_PAUSE = "com.dorvivia.songflip.Service.PlayerService.PLAY_PAUSE";
    public final static String ACTION_PLAY = "com.dorvivia.songflip.Service.PlayerService.PLAY";
    public final static String ACTION_PAUSE = "com.dorvivia.songflip.Service.PlayerService.PAUSE";
    public final static String ACTION_REWIND = "com.dorvivia.songflip.Service.PlayerService.REWIND";
    public final static String ACTION_NEXT = "com.dorvivia.songflip.Service.PlayerService.NEXT";
    public final static String ACTION_CHANGE_TRACK = "com.dorvivia.songflip.Service.PlayerService.CHANGE_TRACK";
    public final static String ACTION_SEEK = "com.dorvivia.songflip.Service.PlayerService.SEEK";

    /**
     * START_STICKY asks the system to recreate the service after it is killed; a recreated service
     * can get a null intent, so the null checks come first. The startService calls in this class
     * send an intent with no action, and it falls through without effect.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && intent.getAction() != null) {

            if (intent.getAction().equals(ACTION_START)) {

                Log.i("PLAYER_SERVICE", "SERVICE ACTION START");

            } else if (intent.getAction().equals(ACTION_PLAY_PAUSE)) {

                // The analytics label is chosen before the toggle, so it names the action about to
                // happen: a playing player logs "Pause".
                if (audioPlayer.getPlayerControl().isPlaying()) {
                    Analytics.logEvent("Lock Screen Control", "Pause");
                } else {
                    Analytics.logEvent("Lock Screen Control", "Play");
                }
                togglePlayPause();

            } else if (intent.getAction().equals(ACTION_PLAY)) {

                startPlayback();
                Analytics.logEvent("Lock Screen Control", "Play");

            } else if (intent.getAction().equals(ACTION_PAUSE)) {

                pausePlayback();
                Analytics.logEvent("Lock Screen Control", "Paused");

            } else if (intent.getAction().equals(ACTION_REWIND)) {

                playPreviousInPlaylist();
                Analytics.logEvent("Lock Screen Control", "Previous");

            } else if (intent.getAction().equals((ACTION_NEXT))) {

                skipToNext();
                Analytics.logEvent("Lock Screen Control", "Next");

            } else if (intent.getAction().equals(ACTION_CHANGE_TRACK)) {

                // The extra is parsed as given, without resolveUri, and AppState's current track
                // is not changed here. needsPrepare is cleared after loadUri, as in playTrack, so
                // a later startPlayback prepares only if AppState asks for it.
                final String streamUrl = intent.getStringExtra("stream_url");
                currentUri = Uri.parse(streamUrl);
                if(audioPlayer != null) {
                    requestAudioFocus();
                    audioPlayer.loadUri(currentUri);
                    needsPrepare = false;
                }

            } else if (intent.getAction().equals(ACTION_SEEK)) {

                // A missing "progress" extra defaults to 0, which seeks to the start.
                int seekProgress = intent.getIntExtra("progress", 0);
                if(audioPlayer != null) audioPlayer.seekTo((long) seekProgress);
            }

        }

        return START_STICKY;
    }

    /**
     * The two no-argument handlers that log PLAY and PAUSE both call togglePlayPause, so each
     * flips the current state instead of forcing it; the other handlers only log.
     */
    MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void b() {

            Log.i("MEDIA_SESSION", "PLAY");
            togglePlayPause();
            Analytics.logEvent("Headphone Controls", "Play");
        }

        @Override
        public void c() {

            Log.i("MEDIA_SESSION", "PAUSE");
            togglePlayPause();
            Analytics.logEvent("Headphone Controls", "Pause");
        }

        @Override
        public void d() {

            Log.i("MEDIA_SESSION", "NEXT");
        }

        @Override
        public void e() {

            Log.i("MEDIA_SESSION", "PREVIOUS");
        }

        @Override
        public void b(long pos) {

            Log.i("MEDIA_SESSION", "SEEK");

        }
    };

    /**
     * Requests a 150x150 bitmap. Once it is ready, the service posts the notification, updates the
     * session state and goes foreground, then leaves foreground if paused while keeping the
     * notification. Any exception, for example from a missing current track, is logged to
     * Crashlytics and is not thrown.
     */
    SimpleTarget<Bitmap> artworkTarget = new SimpleTarget<Bitmap>(150, 150) {

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

            try {
                Notification mNotification = buildNotification(resource);
                notificationManager.notify(notificationId, mNotification);
                updatePlaybackState(resource);
                startForeground(notificationId, mNotification);

                if (!audioPlayer.getPlayerControl().isPlaying()) {
                    stopForeground(false);
                }

            } catch(Exception e) {
                Crashlytics.logException(e);
            }
        }
    };

    /**
     * The notification is rebuilt only from the artwork target, so this is the path that refreshes
     * the lock-screen controls after every state change; with no current track nothing happens.
     */
    private void loadArtwork() {

        if(AppState.getInstance().currentTrack != null) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    Glide.with(getApplicationContext())
                            .load(AppState.getInstance().currentTrack.getArtworkUrlPlayer())
                            .h()
                            .into(artworkTarget);
                }
            });
        }
    }

    /**
     * The state is only PLAYING or PAUSED, taken from isPlaying, with the player's current
     * position and a speed of 1; the actions set advertises play, pause, toggle, next and
     * previous.
     */
    private void updatePlaybackState(Bitmap iconBitmap) {

        int state;
        if (audioPlayer.getPlayerControl().isPlaying() == true) {
            state = PlaybackStateCompat.STATE_PLAYING;
        } else {
            state = PlaybackStateCompat.STATE_PAUSED;
        }

        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
            .setState(state, audioPlayer.getCurrentPosition(), 1)
            .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
            .build());
    }

    /**
     * Compact-view indices 0, 1 and 2 refer to the actions in the order they are added: previous,
     * play/pause, next. The content intent opens MainActivity, and the notification is ongoing
     * only while audio plays, so it can be swiped away when paused.
     */
    private Notification buildNotification(Bitmap iconBitmap) {

        NotificationCompat.MediaStyle style = new NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0, 1, 2)
                .setMediaSession(mediaSession.getSessionToken());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, 0);

        builder.setSmallIcon(R.drawable.notification_icon)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.activity_background))
                .setLargeIcon(iconBitmap)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(AppState.getInstance().currentTrack.title)
                .setContentText(AppState.getInstance().currentTrack.getArtist())
                .setStyle(style)
                .setOngoing(audioPlayer.getPlayerControl().isPlaying())
                .setShowWhen(false)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .addAction(buildNotificationAction(R.drawable.ic_skip_previous_white_36dp, "Previous", ACTION_REWIND));

        // The middle button's icon and label follow the current state, but both variants send
        // ACTION_PLAY_PAUSE.
        if(audioPlayer.getPlayerControl().isPlaying()) {
            builder.addAction(buildNotificationAction(R.drawable.ic_pause_white_36dp, "Pause", ACTION_PLAY_PAUSE));
        } else {
            builder.addAction(buildNotificationAction(R.drawable.ic_play_white_36dp, "Play", ACTION_PLAY_PAUSE));
        }

        builder.addAction(buildNotificationAction(R.drawable.ic_skip_next_white_36dp, "Next", ACTION_NEXT));
        return builder.build();
    }

    /**
     * Every action uses request code 1 and flags 0, but the intents differ by action, and action
     * takes part in Intent equality, so each button gets its own PendingIntent.
     */
    private android.support.v4.app.NotificationCompat.Action buildNotificationAction(int icon, String title, String intentAction ) {

        Intent intent = new Intent(getApplicationContext(), PlayerService.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        return new android.support.v4.app.NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // focus changes are not handled
        }

    };

    /**
     * Asks for permanent focus on the music stream; the result is not checked.
     */
    public void requestAudioFocus() {

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onDestroy() {

        // The timer is cancelled before the player is released, so no poll runs autoAdvance on a
        // released player. The thread field is cleared before the interrupt.
        mediaSession.release();
        super.onDestroy();
        progressTimer.cancel();
        releasePlayer();
        if (playbackThread != null) {
            Thread dummy = playbackThread;
            playbackThread = null;
            dummy.interrupt();
        }
    }

    private AudioPlayer.PlayerDependencies createPlayerDependencies() {

        return new DefaultPlayerDependencies(this);
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {

        // The stored value is null until the first callback, so the first report always counts as
        // a change and rebuilds the player. releasePlayer saves the position and preparePlayer
        // restores it.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (audioPlayer == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
            releasePlayer();
            preparePlayer();
        } else if (audioPlayer != null) {
        }
    }

    /******* AUDIO PLAYER *******/

    private void releasePlayer() {

        if (audioPlayer != null) {
            this.savedPosition = audioPlayer.getCurrentPosition();
            audioPlayer.release();
            audioPlayer = null;
        }
        // Tells the rest of the app through AppState that no player is ready, even when there was
        // no player to release.
        AppState.getInstance().playerReady = false;
    }

    /**
     * Builds a player only when none exists. On the first creation savedPosition is 0, so it
     * starts at the beginning. prepare runs only when needsPrepare is set, and
     * setBackgrounded(false) is applied on every call.
     */
    public void preparePlayer() {

        if (audioPlayer == null) {

            audioPlayer = new AudioPlayer(createPlayerDependencies());
            audioPlayer.setUri(currentUri);
            audioPlayer.addListener(this);
            audioPlayer.seekTo(savedPosition);
            audioPlayer.setPlayWhenReady(true);
            needsPrepare = true;
        }

        if (needsPrepare) {

            audioPlayer.prepare();
            needsPrepare = false;
        }
        audioPlayer.setBackgrounded(false);
    }

    /**
     * The first call only starts playbackThread, which calls this method again on that thread. By
     * then the thread is no longer NEW, so the else branch prepares if needed and starts the
     * player. Later calls take the else branch directly on the caller's thread.
     */
    public void startPlayback() {

        if(audioPlayer != null && AppState.getInstance().currentTrack != null) {

            // make sure the service is started
            startService(new Intent(getApplicationContext(), PlayerService.class));

            if (playbackThread.getState() == Thread.State.NEW) {

                playbackThread.start(); // start the thread if has not been started

            } else {

                // re-prep if needed, also after a playback error
                if(AppState.getInstance().needsReprepare() || needsPrepare) {
                    audioPlayer.prepare();
                    AppState.getInstance().setNeedsReprepare(false);
                    needsPrepare = false;
                }
                audioPlayer.getPlayerControl().start();
            }

            loadArtwork();

        }
    }

    /**
     * Does nothing unless audio is playing. The artwork reload then rebuilds the notification with
     * a Play button and leaves foreground.
     */
    public void pausePlayback() {

        if(audioPlayer != null && audioPlayer.getPlayerControl().isPlaying()) {

            audioPlayer.getPlayerControl().pause();

            loadArtwork();
        }
    }

    public void seekTo(int progress) {

        if(audioPlayer != null) {
            audioPlayer.seekTo((long) progress);
        }
    }

    private void togglePlayPause() {

        if (audioPlayer.getPlayerControl().isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * When the proxy is enabled, the URL goes through getProxyUri, which also registers this
     * service as a cache listener for it.
     */
    private Uri resolveUri(String streamUrl) {

        Uri uri;
        if(AppState.getInstance().isProxyEnabled() == true) {
            final String proxyUrl = getProxyUri(streamUrl).toString();
            uri = Uri.parse(proxyUrl);
        } else {

            uri = Uri.parse(streamUrl);
        }
        return uri;
    }

    /**
     * A null track is ignored. With no player, only currentUri changes and AppState is left as it
     * was. The Glide load is posted, so when playTrack runs on the main thread the load happens
     * after setCurrentTrack and reads the new track.
     */
    public void playTrack(Track track) {

        if(track != null) {
            currentUri = resolveUri(track.getStreamUrl());
            if (audioPlayer != null) {
                startService(new Intent(this.getApplicationContext(), PlayerService.class));
                loadArtwork();
                requestAudioFocus();
                audioPlayer.loadUri(currentUri);
                needsPrepare = false;
                AppState.getInstance().setCurrentTrack(track);
                // The three events tell other parts of the app, through EventBus, to refresh the
                // playlist, related tracks and player controls.
                EventBus.getDefault().post(new MessageEvent(MessageEventType.RefreshPlaylist));
                EventBus.getDefault().post(new MessageEvent(MessageEventType.RelatedTracksUpdate));
                EventBus.getDefault().post(new MessageEvent(MessageEventType.PlayerControlsRefresh));
                Analytics.logEvent("Plays", "Track Played");
            }
        }
    }

    /**
     * Registers this service as cache listener for the URL on every call, then returns the proxy's
     * local URL for it.
     */
    public Uri getProxyUri(String url) {

        HttpProxyCacheServer proxy = AppController.getInstance().getProxy();
        proxy.registerCacheListener(this, url);
        final String proxyUrl = proxy.getProxyUrl(url);
        return Uri.parse(proxyUrl);
    }

    @Override
    public void a(File file, String url, int percentsAvailable) {

        Log.i("CACHE AVAILABLE", String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, file, url));
    }

    /******** PLAYER METHODS *********/

    public int getCurrentPosition() {

        // The player's long position is cast to int, and the result is 0 when there is no player.
        int duration = 0;
        if(audioPlayer != null) duration = (int) audioPlayer.getCurrentPosition();
        return duration;
    }

    public int getDuration() {

        int duration = 0;
        if(audioPlayer != null) duration = (int) audioPlayer.getDuration();
        return duration;
    }

    /**
     * Only logs; the numeric states 1 to 5 are mapped to the labels shown, and any other value is
     * logged as unknown.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {

        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch(playbackState) {
            case 3: {
                text += "buffering";
                break;
            }
            case 5: {

                text += "ended";
                Log.i("PLAYER","TRACK ENDED");
                break;
            }

            case 1: {
                text += "idle";
                break;
            }
            case 2: {
                text += "preparing";
                break;
            }
            case 4: {
                text += "ready";
                break;
            }
            default: {
                text += "unknown";
                break;
            }
        }
        Log.i("PLAYER STATE", text);
    }

    /**
     * With repeat on, playTrack reloads the same track from its stream URL, which restarts it from
     * the beginning.
     */
    public void autoAdvance() {

        if(AppState.getInstance().repeatTrack) {
            playTrack(AppState.getInstance().currentTrack);
        } else {

            skipToNext();
        }
    }

    public void skipToNext() {

        if(AppState.getInstance().shuffle) {
            playRandomTrack();
        } else {
            playNextInPlaylist();
        }
        loadArtwork();
    }

    /**
     * Example: with 5 tracks and index 4, 4+1 < 5 is false, so the index wraps to 0. An empty
     * playlist does nothing and leaves the track source unchanged.
     */
    public void playNextInPlaylist() {

        if(AppState.getInstance().getPlaylist().tracks.size() > 0) {

            if(AppState.getInstance().currentIndex+1 < AppState.getInstance().getPlaylist().tracks.size()) {
                AppState.getInstance().setCurrentIndex(AppState.getInstance().currentIndex+1); // increment
            } else {
                AppState.getInstance().setCurrentIndex(0); // wrap around
            }
            // setup initial app state
            AppState.getInstance().setTrackSource(TrackSourceType.TrackSourcePlaylist);
            playTrack(AppState.getInstance().getPlaylist().tracks.get(AppState.getInstance().currentIndex));
        }
    }

    /**
     * Example: with 5 tracks, index 0 gives -1, which wraps to 4. A stale index of 7 gives 6,
     * which is clamped to 4.
     */
    public void playPreviousInPlaylist() {

        if(AppState.getInstance().getPlaylist().tracks.size() > 0) {

            int newIndex = AppState.getInstance().currentIndex - 1;
            if(newIndex < 0) newIndex = AppState.getInstance().getPlaylist().tracks.size()-1;
            else if(newIndex >= AppState.getInstance().getPlaylist().tracks.size()) newIndex = AppState.getInstance().getPlaylist().tracks.size()-1;
            AppState.getInstance().setCurrentIndex(newIndex); // decrement
            // setup initial app state
            AppState.getInstance().setTrackSource(TrackSourceType.TrackSourcePlaylist);
            playTrack(AppState.getInstance().getPlaylist().tracks.get(AppState.getInstance().currentIndex));
            loadArtwork();
        }

    }

    /**
     * With more than one track, draws until the index differs from the current one; if the current
     * index is out of range, the first draw is kept. With one track the index is 0, and with none
     * the index is set to 0 but nothing plays.
     */
    public void playRandomTrack() {

        int randomIndex = 0;
        if(AppState.getInstance().getPlaylist().tracks.size() > 1) {
            final Random generator = new Random();
            do {
                randomIndex = generator.nextInt(AppState.getInstance().getPlaylist().tracks.size());  // this may hit same index
            } while(randomIndex == AppState.getInstance().currentIndex); // so keep looping until not the same
        }
        AppState.getInstance().setCurrentIndex(randomIndex);
        // setup initial app state
        if(AppState.getInstance().getPlaylist().tracks.size() > 0) playTrack(AppState.getInstance().getPlaylist().tracks.get(AppState.getInstance().currentIndex));
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // ignore
    }

    /**
     * Forces prepare on the next startPlayback, since the player must be prepared again after an
     * error.
     */
    @Override
    public void onError(Exception error) {

        if (error instanceof com.google.android.exoplayer.c.c_2) {
            com.google.android.exoplayer.c.c_2 playerException = (com.google.android.exoplayer.c.c_2) error;
        }

        // the player has to be prepared again before the next playback
        needsPrepare = true;
    }
}
