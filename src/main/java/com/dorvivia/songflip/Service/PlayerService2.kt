package com.dorvivia.songflip.Service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat

import app.core.AnalyticsLogger
import app.core.RemoteConfigManager
import app.core.AppState

import app.downloads.DownloadTracker

import com.hypermedia.songflip.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.NotificationUtil
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dorvivia.songflip.Activity.MainActivity
import com.dorvivia.songflip.Model.MessageEvent
import com.dorvivia.songflip.Model.MessageEventType
import com.dorvivia.songflip.Model.Track
import com.dorvivia.songflip.Model.TrackSourceType
import com.dorvivia.songflip.Model.TrackUsageDAO

import java.util.Random

import logging.Logger

import org.greenrobot.eventbus.EventBus

/**
 * Background service that owns the ExoPlayer instance, manages media session
 * integration, and exposes playback controls to bound clients.
 */
class PlayerService2 : Service() {
    /**
     * Local binder used by components in the same process to access the service.
     */
    inner class LocalBinder : Binder() {
        /** Returns the bound [PlayerService2]. */
        val service: PlayerService2
            get() = this@PlayerService2

        /** Returns the active [ExoPlayer] instance, if available. */
        fun getPlayer(): ExoPlayer? {
            return player
        }
    }

    private var player: ExoPlayer? = null
    private var notificationManager: PlayerNotificationManager? = null
    private var mediaSession: MediaSessionCompat? = null
    private val progressHandler = Handler(Looper.getMainLooper())
    private var mediaSessionConnector: MediaSessionConnector? = null
    private lateinit var mStateBuilder: PlaybackStateCompat.Builder
    private var audioAttributes: AudioAttributes? = null
    private var retryCount = 0
    private var mediaSourceFactory: ProgressiveMediaSource.Factory? = null
    /**
     * This is read once, when the service is constructed, so later remote config changes do not
     * reach a running instance.
     */
    private val maxRetries403 = RemoteConfigManager.getValue("max403Retries").asLong()
    /**
     * Starting at -1 makes the first next pick index 0 and the first previous pick the last track.
     */
    private var forYouIndex = -1

    /**
     * Media session callbacks for transport controls from the system.
     */
    private val mediaSessionCallback: MediaSessionCompat.Callback = object : MediaSessionCompat.Callback() {
        /** Releases the player. */
        override fun onStop() {
            // The session is released inside releasePlayer too, not only the player.
            super.onStop()
            releasePlayer()
        }

        /** Handles pause action callbacks. */
        override fun onPause() {
            super.onPause()
            Logger.log("Media session callback pause")
            pausePlayback()
        }

        /** Handles play action callbacks. */
        override fun onPlay() {
            super.onPlay()
            Logger.log("Media session callback play")
            startPlayback()
        }
    }
    private val customActionReceiver: PlayerNotificationManager.CustomActionReceiver = object : PlayerNotificationManager.CustomActionReceiver {
        /**
         * Supplies custom notification actions for this service.
         * @param context the context used to build the actions
         * @param instanceId notification manager instance id
         * @return map of action name to action
         */
        override fun createCustomActions(
            context: Context,
            instanceId: Int
        ): Map<String, NotificationCompat.Action> {
            // Both broadcasts share request code 123 but differ by action, so they stay separate
            // PendingIntents. FLAG_CANCEL_CURRENT replaces any earlier one for the same action,
            // and setPackage keeps the broadcast inside this app.
            return mapOf(
                "action_previous" to NotificationCompat.Action(
                    R.drawable.exo_icon_previous,
                    "Previous",
                    PendingIntent.getBroadcast(
                        baseContext,
                        123,
                        Intent("action_previous")
                            .setPackage(baseContext?.packageName),
                        PendingIntent.FLAG_CANCEL_CURRENT
                    )
                ),
                "action_next" to NotificationCompat.Action(
                    R.drawable.exo_icon_next,
                    "Next",
                    PendingIntent.getBroadcast(
                        baseContext,
                        123,
                        Intent("action_next")
                            .setPackage(baseContext?.packageName),
                        PendingIntent.FLAG_CANCEL_CURRENT
                    )
                )
            )
        }

        /**
         * Handles custom notification actions (previous/next).
         * @param player the active player instance
         * @param action the triggered action name
         * @param intent the broadcast intent
         */
        override fun getCustomActions(player: Player): List<String> = emptyList()

        override fun onCustomAction(player: Player, action: String, intent: Intent) {
            // Action names other than these two are ignored.
            if (action == "action_previous") {
                skipToPrevious()
            } else if (action == "action_next") {
                skipToNext()
            }
        }
    }


    /**
     * Returns the [IBinder] for local service binding.
     * @param intent the bind intent
     * @return the [LocalBinder] instance
     */
    override fun onBind(intent: Intent?): IBinder {
        // A new binder is returned per bind, and each one refers to this same service.
        return LocalBinder()
    }

    /**
     * Handle service start commands.
     *
     * @param intent The start intent, or null if the service was restarted without a delivered intent.
     * @param flags Additional data about this start request.
     * @param startId A unique identifier for this specific start request.
     * @return Returns [Service.START_STICKY] to indicate the system
     * should keep the service running if it was terminated due to memory
     * pressure after returning from this method.
     */
    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        handleIntent(intent)
        // After a restart the intent is null, which handleIntent accepts.
        return START_STICKY
    }

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    override fun onCreate() {
        super.onCreate()
        initializePlayer()
        buildMediaSourceFactory()
        buildAudioAttributes()
        // The first tick runs immediately on the main thread, then about every 1000 ms until
        // onDestroy. It runs with or without a player.
        val handler = progressHandler
        val runnable: Runnable = object : Runnable {
            override fun run() {
                onProgressTick()
                handler.postDelayed(this, 1000)
            }
        }
        handler.post(runnable)
    }

    /**
     * Called by the system to notify a Service that it is no longer used
     * and is being removed.
     */
    override fun onDestroy() {
        progressHandler.removeCallbacksAndMessages(null)
        releasePlayer()
        super.onDestroy()
    }

    /**
     * @return true if the player is currently playing.
     */
    public fun isPlaying(): Boolean {
        // A null player counts as not playing.
        return player?.isPlaying == true
    }

    /**
     * Pause playback.
     */
    fun pausePlayback() {
        val activePlayer: ExoPlayer? = player
        if (activePlayer != null) {
            activePlayer.playWhenReady = false
            // The paused state is published only when the player is ready.
            if (activePlayer.playbackState == Player.STATE_READY) {
                setPlaybackState(PlaybackStateCompat.STATE_PAUSED)
            }
        }
    }

    /**
     * Play the current track.
     */
    fun startPlayback() {
        val active: ExoPlayer? = player
        if (active != null) {
            // Re-prepare the current track when the prepare flag is set
            if (AppState.getInstance().shouldPreparePlayer() && AppState.getInstance().currentTrack != null) {
                active.setMediaItem(AppState.getInstance().currentTrack.getMediaItem())
                active.prepare()
                active.seekTo(0)
                AppState.getInstance().setPreparePlayer(false)
            }

            active.playWhenReady = true
            setPlaybackState(PlaybackStateCompat.STATE_PLAYING)
            mediaSession?.isActive = true
        }
    }

    /**
     * Prepare the given media item and start playback.
     * @param mediaItem the media item to queue/prepare
     */
    fun playMediaItem(mediaItem: MediaItem) {
        prepareAndPlay(mediaItem, true)
    }

    /**
     * Queue the given media item, optionally starting playback once it is ready.
     *
     * @param mediaItem the media item to play
     * @param playWhenReady whether to begin playback immediately
     */
    fun prepareAndPlay(mediaItem: MediaItem, playWhenReady: Boolean) {
        Logger.log("TRACK URI: " + mediaItem.localConfiguration?.uri)
        // A call made after releasePlayer recreates the player on demand.
        if (player == null) {
            initializePlayer()
        }

        val activePlayer: ExoPlayer? = player
        if (activePlayer != null) {
            // The instance applied below is the one read before the rebuild. During the first
            // initializePlayer from onCreate, attributes are not built yet, so none are applied.
            val localAudioAttributes: AudioAttributes? = this.audioAttributes
            if (localAudioAttributes != null) {
                buildAudioAttributes()
                activePlayer.setAudioAttributes(localAudioAttributes, true)
            }

            activePlayer.setMediaItem(mediaItem)
            activePlayer.prepare()
            activePlayer.seekTo(0)

            if (playWhenReady) {
                activePlayer.playWhenReady = true
                setPlaybackState(PlaybackStateCompat.STATE_PLAYING)
            }
            // The media item's localConfiguration.tag must be a Track. A null or other value throws here, after the
            // item has already been prepared.
            AppState.getInstance().playTrack(mediaItem.localConfiguration?.tag as Track)

            // These events are posted after every prepare, including 403 retries and the restore
            // in initializePlayer.
            EventBus.getDefault().post(MessageEvent(MessageEventType.RefreshPlaylist))
            EventBus.getDefault().post(MessageEvent(MessageEventType.RelatedTracksUpdate))
            EventBus.getDefault().post(MessageEvent(MessageEventType.PlayerControlsRefresh))
        }
    }

    /**
     * Skip to the next item according to the current play mode.
     */
    fun skipToNext() {
        // Mode 0 advances, 1 replays the current item, and 2 picks a random playlist track. Any
        // other value does nothing.
        when (AppState.getInstance().getPlayMode()) {
            0 -> playNext()
            1 -> {
                val current: Track? = getCurrentTrack()
                if (current != null) {
                    val dup: MediaItem? = current.getMediaItem()
                    if (dup != null) {
                        playMediaItem(dup)
                    }
                }
            }

            2 -> playRandomTrack()
        }
    }

    /**
     * Advance to the next track with an explicit intent to refresh the playlist UI.
     */
    private fun advanceAndRefresh() {
        // RefreshPlaylist is posted even when skipToNext played nothing, and in addition to the
        // one from prepareAndPlay.
        skipToNext()
        EventBus.getDefault().post(MessageEvent(MessageEventType.RefreshPlaylist))
    }

    /**
     * Play a random track from the current user playlist, avoiding immediate repeats.
     */
    private fun playRandomTrack() {
        // Ensure we are in user playlist mode for shuffle
        AppState.getInstance().setTrackSource(TrackSourceType.TrackSourcePlaylist)
        // Choose a random index different from the current one if possible
        var newIndex: Int = 0
        // With two or more tracks, indices are redrawn until one differs from the current index.
        // With 0 or 1 track the index becomes 0.
        if (AppState.getInstance().getCurrentPlaylist().tracks.size > 1) {
            val random: Random = Random()
            do {
                newIndex = random.nextInt(AppState.getInstance().getCurrentPlaylist().tracks.size)
            } while (newIndex == AppState.getInstance().playlistTrackIndex)
        }
        AppState.getInstance().setPlaylistTrackIndex(newIndex)
        // Play media item if available
        if (AppState.getInstance().getCurrentPlaylist().tracks.size > 0) {
            val mediaItem: MediaItem = AppState.getInstance()
                .getCurrentPlaylist()
                .tracks[AppState.getInstance().playlistTrackIndex].getMediaItem()
            playMediaItem(mediaItem)
        }
    }

    /**
     * Advance to the next playable track depending on playlist or FOR YOU mode.
     */
    private fun playNext() {
        if (AppState.getInstance().isPlaylistSource()) {
            playNextInPlaylist()
        } else {
            playNextForYou()
        }
    }

    /**
     * Move to the next track in the user playlist, wrapping to the beginning.
     */
    private fun playNextInPlaylist() {
        if (AppState.getInstance().getCurrentPlaylist().tracks.size > 0) {
            // The index wraps to the start: with 3 tracks, index 2 becomes 0.
            if (AppState.getInstance().playlistTrackIndex + 1 < AppState.getInstance()
                    .getCurrentPlaylist().tracks.size
            ) {
                AppState.getInstance()
                    .setPlaylistTrackIndex(AppState.getInstance().playlistTrackIndex + 1)
            } else {
                AppState.getInstance().setPlaylistTrackIndex(0)
            }
            AppState.getInstance().setTrackSource(TrackSourceType.TrackSourcePlaylist)
            val mediaItem: MediaItem = AppState.getInstance()
                .getCurrentPlaylist()
                .tracks[AppState.getInstance().playlistTrackIndex].getMediaItem()
            playMediaItem(mediaItem)
        }
    }

    /**
     * Move to the next track in the FOR YOU queue, wrapping to the beginning.
     */
    private fun playNextForYou() {
        val tracks = TrackUsageDAO.forYouTracks
        // The fallback leaves forYouIndex unchanged for when recommendations appear.
        if (tracks.isEmpty()) {
            // Graceful fallback to playlist
            playNextInPlaylist()
            return
        }
        // If the list has shrunk, an index at or past its size also wraps to 0.
        forYouIndex++
        if (forYouIndex >= tracks.size) {
            forYouIndex = 0
        }
        if (forYouIndex >= 0 && forYouIndex < tracks.size) {
            val mediaItem: MediaItem = tracks[forYouIndex].getMediaItem()
            playMediaItem(mediaItem)
        }
    }

    /** Skip to the previous track or wrap around the playlist/queue. */
    fun skipToPrevious() {
        if (AppState.getInstance().isPlaylistSource()) {
            playPreviousInPlaylist()
        } else {
            playPreviousForYou()
        }
    }

    /**
     * Play the previous track in the playlist, wrapping to the end as needed.
     */
    private fun playPreviousInPlaylist() {
        if (AppState.getInstance().getCurrentPlaylist().tracks.size > 0) {
            // The index wraps to the end, and an index past the end is clamped to the last track.
            // With 3 tracks, 0 becomes 2 and 7 becomes 2.
            var index = AppState.getInstance().playlistTrackIndex - 1
            if (index < 0) {
                index = AppState.getInstance().getCurrentPlaylist().tracks.size - 1
            } else if (index >= AppState.getInstance().getCurrentPlaylist().tracks.size) {
                index = AppState.getInstance().getCurrentPlaylist().tracks.size - 1
            }
            AppState.getInstance().setPlaylistTrackIndex(index)
            AppState.getInstance().setTrackSource(TrackSourceType.TrackSourcePlaylist)
            val mediaItem: MediaItem = AppState.getInstance()
                .getCurrentPlaylist()
                .tracks[AppState.getInstance().playlistTrackIndex].getMediaItem()
            playMediaItem(mediaItem)
        }
    }

    /**
     * Play the previous track in the FOR YOU queue, wrapping as needed.
     */
    private fun playPreviousForYou() {
        val tracks = TrackUsageDAO.forYouTracks
        if (tracks.isEmpty()) {
            // Graceful fallback
            playPreviousInPlaylist()
            return
        }
        forYouIndex--
        if (forYouIndex < 0) {
            forYouIndex = tracks.size - 1
        }
        // If the list shrank below the stored index, the decrement can leave it out of range.
        // Nothing plays then, and each later call keeps decrementing.
        if (forYouIndex >= 0 && forYouIndex < tracks.size) {
            val mediaItem: MediaItem = tracks[forYouIndex].getMediaItem()
            playMediaItem(mediaItem)
        }
    }

    private fun handleIntent(intent: Intent?) {
    }

    /** Seek the current playback to the provided [trackPosition] in milliseconds. */
    fun seekTo(trackPosition: Int) {
        // Milliseconds are widened to Long, so the full Int range passes through.
        player?.seekTo(trackPosition.toLong())
    }

    /**
     * Create the factory that builds media sources for playback.
     */
    private fun buildMediaSourceFactory() {
        val userAgent: String = Util.getUserAgent(baseContext, "Application Name")
        mediaSourceFactory = ProgressiveMediaSource.Factory(DefaultDataSourceFactory(this, userAgent), DefaultExtractorsFactory())
    }

    /**
     * Create the playback notification and the media session that integrate
     * the player with the system notification and lock screen controls.
     */
    private fun setupNotificationAndSession() {
        NotificationUtil.createNotificationChannel(
            baseContext,
            "playback_channel",
            com.hypermedia.songflip.R.string.playback_channel_name,
            com.hypermedia.songflip.R.string.playback_channel_description,
            NotificationManager.IMPORTANCE_LOW
        )

        val mediaDescriptionAdapter: PlayerNotificationManager.MediaDescriptionAdapter =
            object : PlayerNotificationManager.MediaDescriptionAdapter {
                /**
                 * Provides a pending intent to open the activity when tapping the notification.
                 * @param player the active player instance
                 * @return intent that launches [MainActivity]
                 */
                public override fun createCurrentContentIntent(player: Player): PendingIntent? {
                    val returnIntent: Intent = Intent(applicationContext, MainActivity::class.java)
                    return PendingIntent.getActivity(
                        applicationContext,
                        0,
                        returnIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }

                /**
                 * Provides the track title for the media notification.
                 * @param player the active player instance
                 * @return current track title
                 */
                public override fun getCurrentContentTitle(player: Player): String {
                    Logger.log("Get current track title")
                    val currentTrack: Track? = getCurrentTrack()
                    // The "..." default keeps the !! below from throwing when there is no track or
                    // title.
                    var title: String? = "..."
                    if (currentTrack != null && currentTrack.title != null) {
                        title = currentTrack.title
                    }
                    return title!!
                }

                /**
                 * Returns the artist name for the current track.
                 * @param player the active player instance
                 * @return artist name or an empty string if unavailable
                 */
                public override fun getCurrentContentText(player: Player): CharSequence? {
                    val currentTrack: Track? = getCurrentTrack()
                    // Returns an empty string rather than null when the artist is unknown.
                    var artist: String? = ""
                    if (currentTrack != null && currentTrack.getArtist() != null) {
                        artist = currentTrack.getArtist()
                    }
                    return artist
                }

                /**
                 * Callback for loading album art for media notification.
                 * @param player the active player instance
                 * @param callback artwork loading callback
                 * @return null; the artwork is delivered through [callback]
                 */
                public override fun getCurrentLargeIcon(
                    player: Player,
                    callback: PlayerNotificationManager.BitmapCallback
                ): Bitmap? {
                    Logger.log("LOAD ALBUM ART BITMAP")
                    val currentTrack: Track? = getCurrentTrack()
                    val artworkUrl = currentTrack?.getArtworkUrlPlayer()

                    Glide.with(applicationContext)
                        .asBitmap().load(Uri.parse(artworkUrl))
                        .into(ArtworkTarget(callback))

                    // The artwork arrives later through callback, so nothing is returned
                    // synchronously.
                    return null
                }
            }

        val notificationListener: PlayerNotificationManager.NotificationListener =
            object : PlayerNotificationManager.NotificationListener {
                override fun onNotificationPosted(
                    notificationId: Int,
                    notification: Notification,
                    ongoing: Boolean
                ) {
                    // When no longer ongoing, the service leaves the foreground but keeps its
                    // notification visible.
                    if (ongoing) {
                        startForeground(notificationId, notification)
                    } else {
                        // dont remove notification
                        stopForeground(false)
                    }
                }
            }

        // Setup the notification that shows playback controls and metadata.
        notificationManager = object : PlayerNotificationManager(
            baseContext,
            "playback_channel",
            1,
            mediaDescriptionAdapter,
            notificationListener,
            customActionReceiver,
            R.drawable.exo_notification_small_icon,
            R.drawable.exo_notification_play,
            R.drawable.exo_notification_pause,
            R.drawable.exo_notification_stop,
            R.drawable.exo_notification_rewind,
            R.drawable.exo_notification_fastforward,
            R.drawable.exo_notification_previous,
            R.drawable.exo_notification_next,
            null
        ) {
            override fun getActions(player: Player): MutableList<String> {
                // The list always holds three entries in this order: previous, play or pause,
                // next.
                val sourceRecs: MutableList<String> =
                    ArrayList<String>()
                // previous
                sourceRecs.add("action_previous")

                // play/pause
                if (isActivelyPlaying(player)) {
                    sourceRecs.add("com.google.android.exoplayer.pause")
                } else {
                    sourceRecs.add("com.google.android.exoplayer.play")
                }

                // skip ahead
                sourceRecs.add("action_next")

                return sourceRecs
            }

            override fun getActionIndicesForCompactView(
                actionNames: List<String>,
                player: Player
            ): IntArray {
                // The actions list always has three entries, so indices 0 to 2 cover all of them.
                return intArrayOf(0, 1, 2)
            }
        }

        notificationManager!!.setSmallIcon(com.hypermedia.songflip.R.drawable.ic_notification)
        notificationManager!!.setUseChronometer(false)
        notificationManager!!.setUseFastForwardAction(false)
        notificationManager!!.setUseRewindAction(false)
        notificationManager!!.setPlayer(player) // show notification

        // Create a MediaSessionCompat.
        this.mediaSession = MediaSessionCompat(this.baseContext, "tag for debugging")

        // The initial state advertises only play and play/pause.
        this.mStateBuilder = PlaybackStateCompat.Builder()
            .setActions(PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PLAY_PAUSE)

        mediaSession!!.setPlaybackState(this.mStateBuilder.build())

        mediaSession!!.setCallback(mediaSessionCallback)

        this.mediaSession!!.isActive = true
        notificationManager?.setMediaSessionToken(mediaSession!!.sessionToken)

        mediaSessionConnector = MediaSessionConnector(mediaSession!!)
        mediaSessionConnector!!.setQueueNavigator(
            object : TimelineQueueNavigator(mediaSession!!) {
                override fun getMediaDescription(
                    player: Player,
                    windowIndex: Int
                ): MediaDescriptionCompat {
                    val builder: MediaDescriptionCompat.Builder =
                        MediaDescriptionCompat.Builder()

                    val currentTrack: Track? = getCurrentTrack()
                    if (currentTrack != null &&
                        currentTrack.title != null
                    ) {
                        builder.setTitle(currentTrack.title)
                    }

                    // The description carries only the title, and is empty when there is no track
                    // or title.
                    return builder.build()
                }
            })
        mediaSessionConnector!!.setPlayer(player)
    }

    /**
     * Create and configure the player instance, then set up the notification
     * and media session.
     */
    fun initializePlayer() {
        Logger.log("Initialize player")
        // Releasing first lets repeated calls replace the player, notification binding and session
        // instead of stacking them.
        releasePlayer()

        val builder: ExoPlayer.Builder = ExoPlayer.Builder(
            baseContext,
            DefaultRenderersFactory(baseContext)
        )

        builder.setTrackSelector(DefaultTrackSelector(baseContext))
        // Only early access builds swap in the source factory of the download holder.
        if (AppState.getInstance().isEarlyAccessEnabled()) {
            val prodFactory = DownloadTracker.getInstance(baseContext).getDataSourceFactory()
            builder.setMediaSourceFactory(DefaultMediaSourceFactory(prodFactory))
        }
        builder.setLoadControl(DefaultLoadControl())
        builder.setHandleAudioBecomingNoisy(true)

        val exoPlayer = builder.build()
        exoPlayer.addListener(
            object : Player.Listener {
                public override fun onPlayerError(error: PlaybackException) {

                    Logger.log(
                        "ExoPlayer error message: %s",
                        error.message
                    )

                    // Only errors with type == TYPE_SOURCE are inspected for a 403; every other error is only
                    // logged above.
                    if (error is ExoPlaybackException && error.type == ExoPlaybackException.TYPE_SOURCE) {
                        Logger.log(
                            "Player error: %s",
                            error.sourceException.message
                        )
                        Logger.log(
                            "Player error media id: %s",
                            exoPlayer.currentMediaItem?.mediaId
                        )

                        val message = error.sourceException.message
                        // ExoPlaybackException: Response code: 403
                        if (message != null && message.contains("403")) {
                            try {
                                val store = DownloadTracker.getInstance(
                                    baseContext
                                )
                                // The store entry for the failing item is invalidated before that
                                // same item is prepared again below.
                                store.invalidate(exoPlayer.currentMediaItem)

                                // handle retries
                                val mediaItem = exoPlayer.currentMediaItem
                                // Retries are capped by maxRetries403 and counted only across
                                // consecutive failures, because the ready state in onPlayerStateChanged
                                // resets the count to 0. With a limit of 2, two 403s in a row each
                                // replay the item, and a third only records the error.
                                if (mediaItem != null && retryCount < maxRetries403) {
                                    prepareAndPlay(mediaItem, true)
                                    setRetryCount(retryCount + 1)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                FirebaseCrashlytics.getInstance().recordException(e)
                                AnalyticsLogger.getInstance().logEventName("403_retry_error")
                            }

                            // These run for every 403, whether or not a retry was made and whether
                            // or not the retry block threw.
                            FirebaseCrashlytics.getInstance().recordException(error)
                            AnalyticsLogger.getInstance().logEventName("403_error")
                        }
                    }
                }

                public override fun onPlayerStateChanged(
                    playWhenReady: Boolean,
                    playbackState: Int
                ) {
                    when (playbackState) {
                        Player.STATE_READY -> {
                            Logger.log("PLAYER STATE READY")
                            // Reaching the ready state counts as a success for the 403 retry limit.
                            setRetryCount(0)
                        }
                    }
                }

            })

        // The player must be assigned before the prepareAndPlay call below, or that call would see
        // a null player and run initializePlayer again.
        this.player = exoPlayer

        if (AppState.getInstance().currentTrack != null) {
            prepareAndPlay(AppState.getInstance().currentTrack.getMediaItem(), false)
        }

        // This runs after the player is assigned, because the notification manager and session
        // connector are handed this.player inside it.
        this.setupNotificationAndSession()
    }

    /** Pause playback if necessary and release all player resources. */
    private fun releasePlayer() {
        // The session connector and notification are detached before the session is released.
        player?.playWhenReady = false
        player?.release()
        player = null

        notificationManager?.setPlayer(null)

        mediaSessionConnector?.setPlayer(null)

        setPlaybackState(PlaybackStateCompat.STATE_NONE)
        mediaSession?.isActive = false

        mediaSession?.release()
    }

    /** Update the media session state to pause/play/stop as requested. */
    private fun setPlaybackState(state: Int) {
        // Every update reports position 0 at speed 1.0 and is built without any actions.
        mediaSession?.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setState(state, 0, 1.0f).build()
        )
    }

    /** Build the audio attributes used when configuring playback sessions. */
    private fun buildAudioAttributes() {
        this.audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build()
    }

    /** Returns the track attached to the player's current media item. */
    fun getCurrentTrack(): Track? {
        val mediaItem = player?.currentMediaItem
        return (mediaItem?.localConfiguration?.tag as Track?)
    }

    /** @return the duration of the current content in milliseconds. */
    fun getDuration(): Int {
        // Returns 0 without a player. The Long is truncated to Int, so values above Int.MAX_VALUE
        // ms (about 24.8 days) wrap.
        return player?.getDuration()?.toInt() ?: 0
    }

    /** @return current playback position in milliseconds. */
    fun getCurrentPosition(): Int {
        // Returns 0 without a player, with the same Int truncation as getDuration.
        return player?.currentPosition?.toInt() ?: 0
    }

    /** Safely update the retry counter used for HTTP 403 recoveries. */
    fun setRetryCount(count: Int) {
        retryCount = count
    }

    /** @return number of consecutive retries made for HTTP 403 errors. */
    fun getRetryCount(): Int {
        return retryCount
    }

    /** @return configured maximum number of 403 retry attempts. */
    fun getMaxRetries403(): Long {
        return maxRetries403
    }

    /**
     * Image target that feeds loaded artwork to the session notification.
     */
    private class ArtworkTarget(callback: PlayerNotificationManager.BitmapCallback) :
        CustomTarget<Bitmap>() {
        /** Pass the loaded bitmap to [PlayerNotificationManager.BitmapCallback]. */
        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?
        ) {
            callback.onBitmap(resource)
        }

        /** Nothing to do when the load is cleared. */
        override fun onLoadCleared(drawable: Drawable?) {
        }

        /** Callback supplied by [PlayerNotificationManager.BitmapCallback] to update notification art. */
        private val callback: PlayerNotificationManager.BitmapCallback

        /**
         * Construct a new artwork target with a notification [PlayerNotificationManager.BitmapCallback].
         * @param callback the callback to invoke on artwork load
         */
        init {
            this.callback = callback
        }
    }

    companion object {
        /**
         * Build an intent that targets this service.
         * @param context the context used to create the intent
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, PlayerService2::class.java)
        }
    }

    /**
     * Invoked once per second to preload recommendations and to advance to the
     * next track near the end of the current one.
     */
    private fun onProgressTick() {
        val duration: Int = getDuration()
        val position: Int = getCurrentPosition()
        val diff = duration - position

        // Preloading applies only outside playlist mode on the prod server, once playback passes
        // preloadRecTracksThreshold. The request is repeated on each tick while forYouTracks stays
        // empty.
        if (!AppState.getInstance().isPlaylistSource() && AppState.getInstance().useProdServer) {
            if (duration > 0 && position > AppState.getInstance().remoteConfig.getLong("preloadRecTracksThreshold")) {
                if (TrackUsageDAO.forYouTracks.isEmpty()) {
                    // Ask the UI to refresh search results once recommendations are loaded
                    TrackUsageDAO.getForYou {
                        EventBus.getDefault().post(MessageEvent(MessageEventType.RefreshSearch))
                    }
                }
            }
        }

        // Durations of 100 ms or less, including the 0 returned with no player, never trigger an
        // advance.
        if (duration > 100) {
            try {
                // Fires once the remaining time drops below the threshold. Duration 200000 and
                // position 199500 leave a diff of 500, which advances when advanceNextTrackTime is
                // 1000. The exception is caught so the tick still reposts itself.
                if (diff < AppState.getInstance().remoteConfig.getLong("advanceNextTrackTime")) {
                    this.advanceAndRefresh()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** @return true if the player is currently in a playing state. */
    private fun isActivelyPlaying(player: Player): Boolean {
        return (player.playbackState != Player.STATE_ENDED && player.playbackState != Player.STATE_IDLE && player.playWhenReady)
    }
}
