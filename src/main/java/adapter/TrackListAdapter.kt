/*
 * Shows a list of search-result tracks, followed by one footer row. Unlike the playlist adapter,
 * it keeps its own list, and setTracks replaces that list as a whole and redraws every row. Each
 * bound row loads its artwork, fills in title and artist, and sends card and add-button taps to
 * the SearchActionListener. The add button shows a checkmark or a plus, depending on whether
 * AppState's currentTrackIds contains the track's id.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import binding.SearchTrackItemBinding
import app.core.AppState
import app.core.CrashReporter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.dorvivia.songflip.Model.Track
import com.hypermedia.songflip.R

class TrackListAdapter(
        val context: Context,
        val clickListener: SearchActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TRACK_VIEW_TYPE = 100
        const val FOOTER_VIEW_TYPE = 101
    }

    inner class SearchTrackViewHolder(private val binding: SearchTrackItemBinding) :
            RecyclerView.ViewHolder(binding.root) {

        private fun onCardClick(
                adapter: TrackListAdapter,
                track: Track,
                position: Int,
                view: View
        ) {

            adapter.clickListener.onItemClick(view, track, position)
        }

        private fun onAddClick(
                adapter: TrackListAdapter,
                track: Track,
                view: View
        ) {

            adapter.clickListener.onAddClick(view, track)
        }

        fun bind(position: Int) {
            // The position is always a track index here, because onBindViewHolder binds only track
            // holders.
            val track = tracks[position]

            // An exception while starting the image load is logged and printed, and the rest of
            // the bind still fills in text, listeners and the icon.
            try {
                Glide.with(context).load(track.artworkUrlSmall)
                        .placeholder(R.drawable.app_icon_placeholder)
                        .transition(DrawableTransitionOptions.withCrossFade()).centerCrop()
                        .into(binding.iconImage)
            } catch (e: Exception) {
                CrashReporter.logException(e)
                e.printStackTrace()
            }
            binding.titleText.text = track.title
            binding.artistText.text = track.artist

            // The card tap passes the position captured at bind time.
            binding.root.setOnClickListener { view ->
                onCardClick(
                        this@TrackListAdapter,
                        track,
                        position,
                        view
                )
            }

            binding.addButton.setOnClickListener { view ->
                onAddClick(
                        this@TrackListAdapter,
                        track,
                        view
                )
            }

            // Tracks already in the current playlist show a checkmark instead of the add icon
            if (AppState.getInstance().currentTrackIds.contains(track.id)) {
                binding.addButton.setImageDrawable(
                        AppCompatResources.getDrawable(context, R.drawable.checkmark)
                )
            } else {
                // The icon is also set in this branch because a recycled holder may still show a
                // checkmark from its previous track.
                binding.addButton.setImageDrawable(
                        AppCompatResources.getDrawable(context, R.drawable.plus)
                )
            }
        }
    }

    /**
     * setTracks copies the given elements into this list, so later changes to the caller's list do
     * not show until setTracks is called again.
     */
    private val tracks = mutableListOf<Track>()
    fun setTracks(newTracks: List<Track>) {
        tracks.clear()
        tracks.addAll(newTracks)
        // Rebinds every row, which also refreshes the add and checkmark icons. An empty input
        // leaves only the footer row.
        notifyDataSetChanged()
    }

    // One extra row for the footer filler
    override fun getItemCount(): Int {
        return tracks.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With an empty list the count is 1, and position 0 maps to the footer.
        return if (position >= tracks.size)
            FOOTER_VIEW_TYPE
        else
            TRACK_VIEW_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SearchTrackViewHolder) {
            holder.bind(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than TRACK_VIEW_TYPE gets a footer holder.
        return if (viewType == TRACK_VIEW_TYPE) {
            val binding = SearchTrackItemBinding.inflate(inflater, parent, false)
            SearchTrackViewHolder(binding)
        } else {
            FooterViewHolder(inflater.inflate(R.layout.footer_filler_view, parent, false))
        }
    }

    interface SearchActionListener {

        fun onItemClick(view: View, track: Track, position: Int)

        fun onAddClick(view: View, track: Track)
    }
}
