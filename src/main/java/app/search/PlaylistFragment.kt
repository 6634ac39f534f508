/*
 * Shows the current playlist in a RecyclerView whose adapter is a NativeAdAdapter wrapping a
 * TrackAdapter, so positions are converted between wrapper rows and track indices with
 * toAdapterPosition and toOriginalPosition. Taps, long presses, drags and scrolls update the
 * shared AppState singleton, and scrolling near the end asks the wrapper to load ads. The host
 * activity must implement PlaylistListener, and the fragment receives EventBus events only between
 * onStart and onStop. Adapters live from onCreate to onDestroy, while the view binding exists only
 * between onCreateView and onDestroyView.
 */
package app.search

import adapter.NativeAdAdapter
import adapter.TrackAdapter
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.PlaylistFragmentBinding
import app.core.AnalyticsLogger
import app.core.AppState
import app.core.DragSwipeCallback
import app.core.MessageLog
import app.core.RemoteConfigManager
import app.core.ViewHolderListener
import logging.Logger
import com.dorvivia.songflip.Model.MessageEvent
import com.dorvivia.songflip.Model.MessageEventType
import com.dorvivia.songflip.Model.Track
import com.dorvivia.songflip.Model.TrackSourceType
import com.dorvivia.songflip.Util.SmoothScrollLinearLayoutManager
import dialog.PlaylistDialogFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PlaylistFragment : Fragment(), TrackAdapter.TrackListener, ViewHolderListener {
    private var _binding: PlaylistFragmentBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so every method that touches
     * views must run inside that window.
     */
    private val binding get() = _binding!!

    /**
     * Updated only by maybePreloadAd, so the scroll listener's log line prints the value from the
     * previous call.
     */
    private var lastPosition: Int = 0

    private var trackAdapter: TrackAdapter? = null
    private var playlistAdapter: NativeAdAdapter? = null
    private var listener: PlaylistListener? = null
    private var itemTouchHelper: ItemTouchHelper? = null

    interface PlaylistListener {
        fun getState(): Int
        fun onRelatedTrackTapped(track: Track, position: Int): Boolean
    }

    private fun maybePreloadAd() {
        playlistAdapter?.apply {
            val count = itemCount.toLong()
            lastPosition = (binding.playlistRecyclerView.layoutManager as SmoothScrollLinearLayoutManager).findLastVisibleItemPosition()
            val preloadOffset = RemoteConfigManager.getValue("nativeAdPreloadOffset").asLong()
            // Example: with 20 rows and an offset of 5, ads load once the last visible row is 15
            // or higher.
            if (lastPosition.toLong() >= count - preloadOffset) {
                // Ads load only when the host reports state 0; after onDetach the empty listener
                // returns -1, so nothing loads.
                if (listener?.getState() == 0) {
                    playlistAdapter?.loadAds()
                }
            }
        }
    }

    private fun scrollToCurrentTrack() {
        val smoothScroll = RemoteConfigManager.getValue("smoothScrollEnabled").asBoolean()
        if (smoothScroll) {
            playlistAdapter?.apply {
                // Turns the playlist track index into a wrapper row index; a null adapter falls
                // back to row 0.
                val position = playlistAdapter?.toAdapterPosition(AppState.getInstance().playlistTrackIndex) ?: 0
                if (AppState.getInstance().isPlaylistSource() && position < AppState.getInstance().getCurrentPlaylist().tracks?.size!! && position >= 0) {
                    binding.playlistRecyclerView.smoothScrollToPosition(position)
                }
            }
        }
    }

    private fun refreshList() {
        playlistAdapter?.refreshAds()
        maybePreloadAd()
        // Views are updated on the UI thread even when refreshList is reached from an EventBus
        // event.
        requireActivity().runOnUiThread { updateUi() }
    }

    private fun updateUi() {
        playlistAdapter?.notifyDataSetChanged()
        binding.playlistTitle.text = AppState.getInstance().getCurrentPlaylist().title
    }

    override fun onItemClick(view: View, track: Track, position: Int) {
        // AppState gets the new source and index before the listener is told about the tap.
        AppState.getInstance().setTrackSource(TrackSourceType.TrackSourcePlaylist)
        AppState.getInstance().setPlaylistTrackIndex(position)

        listener?.onRelatedTrackTapped(track, position)
        // Position comes from TrackAdapter, so it is used directly as the track index and for that
        // adapter's row update.
        trackAdapter?.notifyItemChanged(position)

        scrollToCurrentTrack()
        // Logging failures are caught and printed so they cannot stop the tap from being handled.
        try {
            MessageLog.logDetailed("Playlist", "Track Tapped", track.title)
            AnalyticsLogger.getInstance().logEventName("playlist_track_played")
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    override fun onHolderEvent(viewHolder: RecyclerView.ViewHolder) {
        // itemTouchHelper is set only in onViewCreated, so a drag requested earlier is ignored.
        itemTouchHelper?.startDrag(viewHolder)
    }

    override fun onItemLongClick(view: View, track: Track, position: Int) {
        Logger.log("TRACK DELETE: TAPPED")
        playlistAdapter?.apply {
            // Position is a wrapper row that may include ad rows; this maps it back to a track
            // index, or 0 without an adapter.
            val relativePosition: Int = playlistAdapter?.toOriginalPosition(position) ?: 0

            trackAdapter?.let {
                val itemViewType = it.getItemViewType(relativePosition)
                // Only track rows are deleted. Any other view type is only logged.
                if (itemViewType == TrackAdapter.TRACK_VIEW_TYPE) {
                    Logger.log("TRACK DELETE: POSITION IS TRACK")

                    if (relativePosition < it.getTracks().size) {
                        // If track is at or before the current track index, then decrement currently playing track.
                        val currentIndex = AppState.getInstance().playlistTrackIndex
                        // Keeps the same track current: with current index 3, deleting index 1
                        // makes it 2. Deleting the current track moves the index to the one before
                        // it, so deleting 0 while 0 is current gives -1.
                        if (relativePosition <= currentIndex) {
                            AppState.getInstance().setPlaylistTrackIndex(currentIndex - 1)
                        }
                        AppState.getInstance().removeTrack(relativePosition)
                        // Runs on the wrapper adapter, so it uses the wrapper row, not
                        // relativePosition.
                        notifyItemRemoved(position)

                        EventBus.getDefault().post(MessageEvent(MessageEventType.PlayerControlsRefresh))
                    }
                } else {
                    Logger.log("TRACK DELETE: POSITION IS NOT TRACK")
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast during attach if the host does not implement PlaylistListener.
        listener = if (context is PlaylistListener) {
            context
        } else {
            throw ClassCastException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackAdapter = TrackAdapter(requireActivity(), this, this)
        // The TrackAdapter gets this fragment as both its tap listener and its drag-start
        // listener, and the wrapper shows it in PLAYLIST mode.
        playlistAdapter = NativeAdAdapter(requireActivity(), trackAdapter!!, NativeAdAdapter.ListMode.PLAYLIST)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = PlaylistFragmentBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the adapter creation in onCreate rather than with the view lifecycle.
        playlistAdapter?.destroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null // This clears references to the views in the binding object
    }

    override fun onDetach() {
        super.onDetach()
        // A no-op listener replaces the host, so later calls need no null checks and getState
        // returns -1.
        listener = emptyListener
    }

    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        // Other event types are ignored.
        if (event.eventType === MessageEventType.RefreshPlaylist) {
            refreshList()
            scrollToCurrentTrack()
        }
    }

    override fun onResume() {
        super.onResume()

        refreshList()
        // Scrolls only when the playlist is the active track source.
        if (AppState.getInstance().trackSource === TrackSourceType.TrackSourcePlaylist) {
            scrollToCurrentTrack()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with unregister in onStop, so events arrive only while the
        // fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // maybePreloadAd casts the layout manager to this type, so replacing it would make that
        // cast fail.
        binding.playlistRecyclerView.layoutManager = SmoothScrollLinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding.playlistRecyclerView.adapter = playlistAdapter
        binding.playlistRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scrolling down
                if (dy > 0) {
                    Logger.log("SCROLL: LAST VISIBLE POSITION $lastPosition")
                    // Only downward scrolls can bring the list end closer, so only they trigger
                    // the preload check.
                    maybePreloadAd()
                }
            }
        })

        playlistAdapter?.let {
            // The drag callback works on wrapper rows, because it receives the NativeAdAdapter.
            val callback = DragSwipeCallback(it)
            itemTouchHelper = ItemTouchHelper(callback)
            itemTouchHelper?.attachToRecyclerView(binding.playlistRecyclerView)
        }

        // isEditing lives in AppState, so the toggle is shared beyond this fragment.
        binding.editButton.setOnClickListener { v ->
            AppState.getInstance().isEditing = !AppState.getInstance().isEditing

            // Every row is redrawn after the isEditing flag is flipped.
            playlistAdapter?.notifyDataSetChanged()
            MessageLog.log("Playlist", "Edit Tapped")
        }

        binding.playlistsMenu.setOnClickListener { v: View? ->
            val dialog = PlaylistDialogFragment()
            val arguments = Bundle()
            arguments.putInt("edit_playlist_mode", 0)
            dialog.arguments = arguments
            // Closing the dialog reloads ads, the list and the title, since the dialog may have
            // changed the current playlist.
            dialog.setDismissListener { dialogInterface: DialogInterface? -> refreshList() }
            requireActivity().supportFragmentManager.beginTransaction().add(dialog, "dialog").commit()
            MessageLog.log("Playlist", "Menu Tapped")
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Refresh whenever the fragment becomes visible while resumed
        if (isVisibleToUser && isResumed) {
            // Calls onResume directly so the refresh and scroll also happen when a paging
            // container shows an already resumed fragment.
            onResume()
        }
    }

    companion object {
        /**
         * Stands in for the host after detach; it reports state -1 and handles no taps.
         */
        private val emptyListener: PlaylistListener = object : PlaylistListener {
            override fun getState(): Int {
                return -1
            }

            override fun onRelatedTrackTapped(track: Track, position: Int): Boolean {
                return false
            }
        }

        @JvmStatic
        fun newInstance(): PlaylistFragment {
            return PlaylistFragment()
        }
    }
}
