/*
 * Shows the tracks of the current playlist held in AppState, followed by one footer filler row.
 * The adapter stores no list of its own: counts, view types and binds all read the playlist from
 * AppState on each call. The row whose position and track id both match AppState's current track
 * pulses its background between two colors. Card taps, delete-button taps and touch-downs on the
 * drag handle go to the two listeners passed to the constructor. While AppState reports editing,
 * rows fade the handle out and the delete button in; otherwise rows return to showing only the
 * handle.
 */
package adapter

import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.PlaylistTrackItemBinding
import app.core.AppState
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import app.core.ViewHolderListener
import com.dorvivia.songflip.Model.Track
import com.hypermedia.songflip.R

class TrackAdapter(
    ctx: Context?,
    val clickListener: TrackListener,
    val startDragListener: ViewHolderListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TRACK_VIEW_TYPE = 100
        const val FOOTER_VIEW_TYPE = 101
    }

    /**
     * requireNotNull throws at construction when ctx is null, so every later use of context can
     * assume a value.
     */
    val context: Context = requireNotNull(ctx)

    /**
     * Because rows read AppState directly, a change to the playlist there shows only after a
     * notify call on this adapter.
     */
    fun getTracks() = AppState.getInstance().currentPlaylist.tracks
    val colorFrom = ContextCompat.getColor(context, R.color.active_color_from)
    val colorTo = ContextCompat.getColor(context, R.color.active_color_to)
    /**
     * Used only for the handle and delete-button fades; the highlight pulse has its own fixed
     * duration.
     */
    val animDuration =
        context.resources.getInteger(android.R.integer.config_longAnimTime)

    // One extra row for the footer filler
    override fun getItemCount(): Int {
        return getTracks().size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Any position at or past the track count is the footer; with 3 tracks, positions 0 to 2
        // are tracks and position 3 is the footer.
        return if (position >= getTracks().size)
            FOOTER_VIEW_TYPE
        else
            TRACK_VIEW_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders have nothing to bind.
        if (holder is PlaylistTrackViewHolder) {
            holder.bind(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Any view type other than TRACK_VIEW_TYPE gets a footer holder.
        val holder = if (viewType == TRACK_VIEW_TYPE) {
            val binding = PlaylistTrackItemBinding.inflate(inflater, parent, false)
            PlaylistTrackViewHolder(binding)
        } else {
            FooterViewHolder(inflater.inflate(R.layout.footer_filler_view, parent, false))
        }
        return holder
    }

    interface TrackListener {

        fun onItemClick(view: View, track: Track, position: Int)

        fun onItemLongClick(view: View, track: Track, position: Int)
    }


    inner class PlaylistTrackViewHolder(private val binding: PlaylistTrackItemBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Each holder has its own animator on its itemView. ArgbEvaluator blends each color
         * channel separately instead of treating the colors as plain ints. Infinite REVERSE
         * repeats make the background pulse from colorFrom to colorTo and back, 2000 ms each way.
         */
        private val animator: ValueAnimator =
            ObjectAnimator.ofInt(itemView, "backgroundColor", colorFrom, colorTo).apply {
                duration = 2000
                setEvaluator(ArgbEvaluator())
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
            }

        private fun onCardClick(adapter: TrackAdapter, track: Track, position: Int, view: View) {
            adapter.clickListener.onItemClick(view, track, position)
        }

        private fun onMoreClick(
            adapter: TrackAdapter,
            track: Track,
            holder: PlaylistTrackViewHolder,
            view: View
        ) {

            // Reads bindingAdapterPosition at tap time, while a card tap passes the position
            // captured when the row was bound.
            adapter.clickListener.onItemLongClick(view, track, holder.bindingAdapterPosition)
        }

        private fun onTouchDown(
            adapter: TrackAdapter,
            holder: PlaylistTrackViewHolder,
            view: View,
            event: MotionEvent
        ): Boolean {

            // Only ACTION_DOWN starts a drag. Returning false leaves the event unconsumed, so the
            // handle's other touch handling still runs.
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                adapter.startDragListener.onHolderEvent(holder)
            }

            return false
        }

        fun bind(position: Int) {
            // The position is always a track index here, because onBindViewHolder never calls bind
            // for the footer.
            val track = getTracks()[position]

            binding.titleText.text = track.title
            binding.artistText.text = track.artist
            val currentTrack = AppState.getInstance().currentTrack
            // Both the index and the id must match, so a second copy of the current track
            // elsewhere in the playlist is not highlighted.
            if (
                AppState.getInstance().playlistTrackIndex == position &&
                currentTrack != null &&
                track.id == currentTrack.id) {
                    // Checking isStarted stops a rebind of the playing row from restarting the
                    // pulse.
                    if (!animator.isStarted) {
                        animator.start()
                    }
            } else {
                // Holders are recycled, so a holder that pulsed for an earlier row must stop its
                // animator. The background is then set to transparent to replace the color that
                // ending the animation leaves behind.
                animator.end()
                animator.cancel()
                itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            }

            Glide.with(context).load(track.artworkUrlSmall)
                .placeholder(R.drawable.app_icon_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(binding.iconImage)

            // Listeners are set again on each bind so they capture this row's track, replacing
            // those from the holder's previous row.
            binding.root.setOnClickListener { view ->
                onCardClick(
                    this@TrackAdapter,
                    track,
                    position,
                    view
                )
            }

            binding.deleteButton.setOnClickListener { view ->
                onMoreClick(
                    this@TrackAdapter,
                    track,
                    this,
                    view
                )
            }

            binding.handleIcon.setOnTouchListener { view, event ->
                onTouchDown(
                    this@TrackAdapter,
                    this,
                    view,
                    event
                )
            }

            if (AppState.getInstance().isEditing) {

                // The fade starts only while the handle is fully shown, so repeated binds during
                // editing do not restart it. The end listener then removes the handle from layout.
                val handleIconVisible =
                    binding.handleIcon.alpha == 1f && binding.handleIcon.visibility == View.VISIBLE
                if (handleIconVisible) {
                    binding.handleIcon.animate()
                        .alpha(0f)
                        .setDuration(animDuration.toLong())
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: android.animation.Animator) {
                                super.onAnimationEnd(animation)
                                binding.handleIcon.visibility = View.GONE
                            }
                        })
                }

                // The button is reset to alpha 0 and made visible before fading in. Clearing the
                // listener keeps an end listener from an earlier fade on this view from running.
                val deleteButtonHidden =
                    binding.deleteButton.alpha == 0f || binding.deleteButton.visibility == View.GONE
                if (deleteButtonHidden) {
                    binding.deleteButton.alpha = 0f
                    binding.deleteButton.visibility = View.VISIBLE
                    binding.deleteButton.animate()
                        .alpha(1f)
                        .setDuration(animDuration.toLong())
                        .setListener(null)
                }
            } else {
                // Outside editing, the state is set at once with no animation.
                binding.handleIcon.alpha = 1f
                binding.handleIcon.visibility = View.VISIBLE
                binding.deleteButton.visibility = View.GONE
            }
        }
    }
}
