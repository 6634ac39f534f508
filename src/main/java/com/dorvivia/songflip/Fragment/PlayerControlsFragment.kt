/*
 * Draws the player control strip and passes the user's commands to the host activity through
 * PlaybackListener. The strip holds the title, two seek bars, play/pause, previous/next, a
 * repeat/shuffle toggle and add-to-playlist. The host must implement that interface, and after
 * detach a no-op listener takes its place. What is shown is read from AppState and from the
 * PlayerService2 the listener returns. It is refreshed on resume, on EventBus refresh messages and
 * after clicks. While a seek bar is dragged, pendingSeek holds the dragged position so redraws
 * show it, and the seek is sent only when the touch is released.
 */
package com.dorvivia.songflip.Fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dorvivia.songflip.Model.BaseModel
import com.dorvivia.songflip.Model.MessageEvent
import com.dorvivia.songflip.Model.MessageEventType
import com.dorvivia.songflip.Model.Track
import com.dorvivia.songflip.Service.PlayerService2
import com.hypermedia.songflip.R
import app.core.AnalyticsLogger
import app.core.AppState
import app.core.MessageLog
import app.binding.PlayerControlsBinding
import dialog.PlaylistDialogFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import util.ToastUtil
import java.util.concurrent.TimeUnit

class PlayerControlsFragment() : Fragment() {
    //--------------------------------
    // Support Objects
    //--------------------------------

    interface PlaybackListener {
        fun play()

        fun next()

        fun pause()

        /**
         * A null result makes the fragment treat playback as paused, and it skips seek bar redraws
         * entirely.
         */
        fun getService(): PlayerService2?

        fun seekTo(time: Int)

        fun previous()
    }

    /**
     * Installed in onDetach, so any call through listener after detach does nothing and getService
     * yields null.
     */
    private object EMPTY_LISTENER : PlaybackListener {
        override fun play() {
            // Do nothing
        }

        override fun next() {
            // Do nothing
        }

        override fun pause() {
            // Do nothing
        }

        override fun getService(): PlayerService2? = null

        override fun seekTo(time: Int) {
            // Do nothing
        }

        override fun previous() {
            // Do nothing
        }
    }

    /**
     * Assigned to the host activity in onAttach. It stays null only before the first attach.
     */
    private var listener: PlaybackListener? = null
    //--------------------------------
    // Members
    //--------------------------------

    private var pendingSeek = -1
    /**
     * Non-null only between onCreateView and onDestroyView. Each binding!! outside that window
     * throws.
     */
    private var binding: PlayerControlsBinding? = null
    /**
     * One listener serves both seek bars, so dragging either bar drives the same pendingSeek.
     */
    private val seekBarListener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean,
            ) {
                // Redraws call setProgress, which reports fromUser as false, so only real drags
                // change pendingSeek and redraws cannot feed back into it.
                if (fromUser) {
                    pendingSeek = progress
                    scheduleSeekBarUpdate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                scheduleSeekBarUpdate()
                MessageLog.log("Player Controls", "Track Seeked")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // This runs on the UI thread, so the redraw scheduled next runs at once and still
                // shows the released position. Resetting pendingSeek afterwards makes later
                // redraws read the service position again.
                listener?.seekTo(pendingSeek)
                scheduleSeekBarUpdate()
                pendingSeek = -1
            }
        }

    //--------------------------------
    // Lifecycle
    //--------------------------------
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Attaching to a context that does not implement PlaybackListener fails with a
        // RuntimeException.
        if (context is PlaybackListener) {
            this.listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        this.binding = PlayerControlsBinding.inflate(inflater, container, false)
        val view: View = binding!!.root
        binding!!.trackTitle.setSelected(true)

        // Init views
        binding!!.playerSeekbar.setPadding(0, 0, 0, 0)
        binding!!.playerSeekbar.setOnSeekBarChangeListener(this.seekBarListener)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            binding!!.playerSeekbarWithThumb.setPadding(0, 0, 0, 0)
        } else {
            binding!!.playerSeekbarWithThumb.setPadding(20, 0, 20, 0)
        }
        binding!!.playerSeekbarWithThumb.setOnSeekBarChangeListener(this.seekBarListener)

        // Set up bindings
        bindClickListeners()

        updateShuffleRepeatIcon()
        updatePlayPauseIcon()

        // The schedule methods call requireActivity, which throws when the fragment has no
        // activity.
        if (isAdded) {
            scheduleSeekBarUpdate()
            scheduleTitleUpdate()
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Later binding!! access throws until the next onCreateView.
        this.binding = null
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = EMPTY_LISTENER
    }

    override fun onStart() {
        super.onStart()
        // EventBus delivers to this fragment only between onStart and onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes title, mode icon and add button. The seek bar and play/pause icon are not
        // redrawn here.
        refreshAll()
    }

    //--------------------------------
    // Event Bus Recipients
    //--------------------------------
    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        // Any other event type is ignored.
        when (event.eventType) {
            MessageEventType.PlayerControlsHide -> setControlsVisibility(View.GONE)
            MessageEventType.PlayerControlsShow -> setControlsVisibility(View.VISIBLE)
            MessageEventType.PlayerControlsRefresh -> refreshAll()
            else -> {}
        }
    }

    //--------------------------------
    // Setup onClick Listeners
    //--------------------------------
    private fun bindClickListeners() {
        binding!!.repeatShuffleTapZone.setOnClickListener { view: View ->
            onRepeatShuffleClicked(view)
        }
        binding!!.previousTapZone.setOnClickListener { view: View -> onPreviousClicked(view) }
        binding!!.playPauseTapZone.setOnClickListener { view: View -> onPlayPauseClicked(view) }
        binding!!.forwardTapZone.setOnClickListener { view: View -> onNextClicked(view) }
        binding!!.addTapZone.setOnClickListener { view: View ->
            onAddToPlaylistClicked(
                view,
            )
        }
    }

    // Play modes: 0 = normal, 1 = repeat one, 2 = shuffle
    private fun onRepeatShuffleClicked(view: View) {
        // Cycles the mode 0 → 1 → 2 → 0. For example, mode 1 becomes 2, the toast reads "Shuffle
        // On" and the log gets "player_controls_shuffle_on". A mode outside 0..2 is left as it is
        // and logs plain "player_controls_".
        var eventLabel = "player_controls_"
        when (AppState.getInstance().playMode) {
            0 -> {
                eventLabel += "repeat_on"
                AppState.getInstance().playMode = 1
                ToastUtil.show("Repeat On", requireContext())
            }

            1 -> {
                eventLabel += "shuffle_on"
                AppState.getInstance().playMode = 2
                ToastUtil.show("Shuffle On", requireContext())
            }

            2 -> {
                eventLabel += "normal_on"
                AppState.getInstance().playMode = 0
                ToastUtil.show("Shuffle Off", requireContext())
            }
        }

        updateShuffleRepeatIcon()

        // Log the event
        AnalyticsLogger.getInstance().logEventName(eventLabel)
    }

    private fun onPreviousClicked(view: View) {
        // Hit the previous
        listener?.previous()

        MessageLog.log("Player Controls", "Previous Tapped")
    }

    private fun onPlayPauseClicked(view: View) {
        // A missing service counts as not playing, so a tap then calls play.
        val isPlaying: Boolean = listener?.getService()?.isPlaying() == true

        if (isPlaying) {
            listener?.pause()
            MessageLog.log("Player Controls", "Pause Tapped")
        } else {
            listener?.play()
            MessageLog.log("Player Controls", "Play Tapped")
        }

        updatePlayPauseIcon()
    }

    private fun onNextClicked(view: View) {
        listener?.next()
        MessageLog.log("Player Controls", "Next Tapped")
    }

    private fun onAddToPlaylistClicked(view: View) {
        // With no current track no dialog opens, but the analytics event below is still logged.
        val track: BaseModel? = AppState.getInstance().currentTrack

        // Show the playlist modal
        if (track != null) {
            val playlistDialogFragment = PlaylistDialogFragment()
            val arguments = Bundle()
            arguments.putInt("edit_playlist_mode", 1)
            // The dialog receives the track in serialized form, together with the mode flag set
            // just above.
            arguments.putString("track_to_add", track.serialize())
            playlistDialogFragment.setArguments(arguments)
            // Redrawing the add button on dismiss lets the icon turn to the check mark when the
            // dialog has added the track.
            playlistDialogFragment.setDismissListener { dialogInterface: DialogInterface? ->
                onPlaylistDialogDismissed(
                    dialogInterface,
                )
            }
            this.requireActivity().supportFragmentManager.beginTransaction()
                .add(playlistDialogFragment, "dialog")
                .commit()
        }

        // Log the event
        AnalyticsLogger.getInstance()
            .logEventName("player_controls_add_to_playlist")
    }

    //--------------------------------
    // Controls Visibility
    //--------------------------------
    fun setControlsVisibility(visibility: Int) {
        // Until the tutorial is accepted, the controls are forced hidden at alpha 0, whatever
        // visibility was asked for.
        if (!AppState.getInstance()
                .hasAcceptedTutorial()
        ) {
            binding!!.playerControlsRoot.setAlpha(0f)
            binding!!.playerControlsRoot.setVisibility(View.GONE)
            return
        }
        when (visibility) {
            View.VISIBLE -> {
                // Alpha serves as the state. A fade-in starts only from alpha 0 and a fade-out
                // only from alpha 1, so a request made mid-fade is ignored. Clearing the listener
                // stops a leftover fade-out listener from setting GONE after this fade-in.
                if (binding!!.playerControlsRoot.getAlpha() == 0f) {
                    // Make the view visible, then fade it in.
                    binding!!.playerControlsRoot.setVisibility(View.VISIBLE)
                    binding!!.playerControlsRoot.animate().alpha(1f).setDuration(500)
                        .setListener(null)
                }
            }

            View.GONE -> {
                if (binding!!.playerControlsRoot.getAlpha() == 1f) {
                    // Fade the view out and hide it once the animation ends, also when the
                    // fragment's view is gone by then.
                    val root = binding!!.playerControlsRoot
                    binding!!.playerControlsRoot.setVisibility(View.VISIBLE)
                    binding!!.playerControlsRoot.animate()
                        .alpha(0f)
                        .setDuration(500)
                        .setListener(
                            object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    root.setVisibility(View.GONE)
                                }
                            },
                        )
                }
            }
        }
    }

    //--------------------------------
    // UI Synchronizers
    //--------------------------------
    private fun refreshAll() {
        scheduleTitleUpdate()
        updateShuffleRepeatIcon()
        updateAddButton()
    }

    fun scheduleSeekBarUpdate() {
        requireActivity().runOnUiThread { this.updateSeekBarUi() }
    }

    private fun updateSeekBarUi() {
        // With no service the bars and labels keep their last values.
        val service: PlayerService2 = listener?.getService() ?: return
        val totalMs: Int = service.getDuration()
        var elapsedMs: Int = pendingSeek
        // -1 means no drag is in progress, so the player's own position is used.
        if (elapsedMs == -1) {
            listener?.getService()?.let { elapsedMs = it.getCurrentPosition() }
        }
        // For example, total 200000 and elapsed 65000 give remaining 135000. The labels then read
        // "01:05" and "-02:15".
        val remainingMs: Int = totalMs - elapsedMs
        // Both bars get the same millisecond max and progress, so they always match.
        binding!!.playerSeekbar.setMax(totalMs)
        binding!!.playerSeekbar.setProgress(elapsedMs)
        binding!!.playerSeekbarWithThumb.setMax(totalMs)
        binding!!.playerSeekbarWithThumb.setProgress(elapsedMs)
        binding!!.elapsedLabel.setText(formatTime(elapsedMs))
        binding!!.remainingLabel.setText("-%s".format(formatTime(remainingMs)))
    }

    fun updatePlayPauseIcon() {
        val playPauseButton: ImageView = binding!!.playPauseButton
        val isPlaying: Boolean = listener?.getService()?.isPlaying() == true

        playPauseButton.setImageResource(if (isPlaying) R.drawable.pause else R.drawable.play_button)
    }

    fun updateShuffleRepeatIcon() {
        // Modes 0 and 1 share the repeat-one icon. Mode 0 is set apart only by the option_disabled
        // tint.
        when (AppState.getInstance().playMode) {
            0 -> {
                binding!!.repeatShuffleButton.setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.option_disabled,
                    ),
                )
                binding!!.repeatShuffleButton.setImageResource(R.drawable.repeat_one)
            }

            1 -> {
                binding!!.repeatShuffleButton.setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.option_enabled,
                    ),
                )
                binding!!.repeatShuffleButton.setImageResource(R.drawable.repeat_one)
            }

            2 -> {
                binding!!.repeatShuffleButton.setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.option_enabled,
                    ),
                )
                binding!!.repeatShuffleButton.setImageResource(R.drawable.shuffle)
            }
        }
    }

    private fun updateTitleUi() {
        val currentTrack: Track? = AppState.getInstance().currentTrack
        // A null track or title leaves the previous text in place.
        if (currentTrack != null && currentTrack.title != null) {
            binding!!.trackTitle.setText(currentTrack.title)
        }
    }

    private fun updateAddButton() {
        val currentTrack: Track? = AppState.getInstance().currentTrack

        if (currentTrack != null) {
            binding!!.addButton.setImageDrawable(
                AppCompatResources.getDrawable(
                    requireContext(),
                    if (AppState.getInstance().currentTrackIds.contains(currentTrack.id)) {
                        R.drawable.check_mark_controls
                    } else {
                        R.drawable.add_button_controls
                    },
                ),
            )
        }
    }

    fun scheduleTitleUpdate() {
        requireActivity().runOnUiThread { this.updateTitleUi() }
    }

    //--------------------------------
    // Formatting
    //--------------------------------
    private fun formatTime(milliseconds: Int): String {
        // Hours are dropped and minutes wrap at 60. For example, 3725000 ms gives 62 % 60 = 2
        // minutes and 3725 % 60 = 5 seconds, so "02:05".
        val minutes: Long =
            TimeUnit.MILLISECONDS.toMinutes(milliseconds.toLong()) % TimeUnit.HOURS.toMinutes(1)
        val seconds: Long =
            TimeUnit.MILLISECONDS.toSeconds(milliseconds.toLong()) % TimeUnit.MINUTES
                .toSeconds(1)

        return "%02d:%02d".format(minutes, seconds)
    }

    //--------------------------------
    // Support Methods
    //--------------------------------
    private fun onPlaylistDialogDismissed(dialogInterface: DialogInterface?) {
        // Rechecks currentTrackIds, since the dialog may have added the track.
        updateAddButton()
    }
}
