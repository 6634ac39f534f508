/*
 * Shows the current track in a header and, below it, a list of tracks related to it with native
 * ads mixed in; the host must implement PlaybackListener. All track data lives in the AppState
 * singleton. loadRelatedTracks posts RelatedQueryStarted, then fills the related response, queue
 * and index, either from a per-track cache or through ApiManager and RelatedQueryCallback, and
 * finally posts RelatedQueryDone. onMessageEvent reacts to those events by toggling the progress
 * view and handing AppState's queued tracks to TrackListAdapter, which NativeAdAdapter wraps for
 * display. Loading, ad preloading and reloads on RelatedTracksUpdate only go ahead while the
 * listener's getState returns 2.
 */
package app.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.dorvivia.songflip.Activity.MainActivity
import com.dorvivia.songflip.Model.Command
import com.dorvivia.songflip.Model.MessageEvent
import com.dorvivia.songflip.Model.MessageEventType
import com.dorvivia.songflip.Model.RelatedResponse
import com.dorvivia.songflip.Model.Track
import com.dorvivia.songflip.Model.TrackSourceType
import com.dorvivia.songflip.Model.TracksResponse
import com.dorvivia.songflip.Util.Networking.ApiManager
import com.hypermedia.songflip.R
import adapter.NativeAdAdapter
import adapter.TrackListAdapter
import dialog.PlaylistDialogFragment
import app.core.AnalyticsLogger
import app.core.AppState
import app.core.CrashReporter
import app.core.MessageLog
import app.core.RemoteConfigManager
import org.json.JSONException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.binding.PlayerFragmentBinding
import java.util.Collections

class RelatedTracksFragment : Fragment(), TrackListAdapter.SearchActionListener {
    /**
     * Callbacks to the hosting context; onAttach refuses any context that does not implement this.
     */
    interface PlaybackListener {
        fun onRelatedTrackTapped(track: Track, playlistPosition: Int): Boolean
        fun getState(): Int
        fun onTwitterShare(albumTrack: Boolean)
        fun onFacebookShare(albumTrack: Boolean)
    }

    /**
     * Null before attach and replaced by NO_OP_LISTENER after detach, so late callbacks get inert
     * answers instead of reaching a detached host.
     */
    private var listener: PlaybackListener? = null

    private var _binding: PlayerFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * The inner row adapter, kept so its track list can be replaced; the RecyclerView itself shows
     * the ad-wrapping adapter below.
     */
    private var trackList: TrackListAdapter? = null
    private var adapter: NativeAdAdapter? = null
    private var firstVisiblePosition: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PlaybackListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * When a pager makes this fragment visible while it is already resumed, onResume is rerun to
     * reload related tracks and refresh the header.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (isResumed) {
                onResume()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = PlayerFragmentBinding.inflate(inflater, container, false)
        val v = binding.root
        binding.nowPlayingTitle.isSelected = true
        // Opens the playlist dialog for the current track; with no current track the tap does
        // nothing.
        binding.addDeleteButton.setOnClickListener {
            val track = AppState.getInstance().currentTrack
            if (track != null) {
                val playlistDialogFragment = PlaylistDialogFragment()
                val bundle = Bundle()

                bundle.putInt("edit_playlist_mode", 1)
                bundle.putString("track_to_add", track.serialize())

                playlistDialogFragment.arguments = bundle
                // On dismiss the header is refreshed so the button icon follows whether the track
                // is now in currentTrackIds.
                playlistDialogFragment.setDismissListener {
                    updateNowPlayingUi()

                    trackList?.notifyDataSetChanged()
                    MessageLog.log("Player", "Track Added to Playlist")
                }
                // commitAllowingStateLoss lets the dialog be added even after the activity saved
                // its state, at the cost of the transaction not surviving a restore.
                requireActivity().supportFragmentManager.beginTransaction().add(playlistDialogFragment, "dialog").commitAllowingStateLoss()
            }

        }

        binding.twitterButton.setOnClickListener {
            // Passes false for albumTrack, as does the Facebook button below.
            listener?.onTwitterShare(false)
            MessageLog.log("Player", "Tweet Tapped")
        }
        binding.facebookButton.setOnClickListener {
            listener?.onFacebookShare(false)
            MessageLog.log("Player", "Facebook Tapped")
        }

        // The row adapter must exist before it can be wrapped by the ad adapter in RELATED mode.
        val trackListAdapter = TrackListAdapter(requireActivity(), this)
        adapter = NativeAdAdapter(requireActivity(), trackListAdapter, NativeAdAdapter.ListMode.RELATED)
        trackList = trackListAdapter

        binding.tracksRecyclerView.adapter = adapter
        binding.tracksRecyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // Only downward scrolls (dy > 0) check whether ads should be preloaded.
        binding.tracksRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    preloadNativeAdsIfNeeded()
                }
            }
        })

        updateNowPlayingUi()

        return v

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs the preload check once without waiting for a scroll, when the list may still be
        // empty.
        preloadNativeAdsIfNeeded()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The ad adapter is released with the fragment, not with its view.
        adapter?.destroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Replaces the host reference with the inert listener whose getState returns 0, which
        // fails every state-2 check.
        listener = NO_OP_LISTENER
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart means the events posted by the load in onResume are received, and
        // since onStop precedes onDestroyView, handlers always have a live binding.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Keeps the track the request was made for, so the cache key and RelatedResponse refer to it
     * even if the current track changed meanwhile.
     */
    inner class RelatedQueryCallback(val track: Track?) : Command<TracksResponse> {
        override fun execute(response: TracksResponse?) {
            // A null response or collection stores and posts nothing; only the scroll reset below
            // runs.
            if (response?.collection != null) {
                response.filterOutBlockedSongs()

                // An empty config object skips sorting; a missing sortByPlayCount key makes
                // getBoolean throw, which is caught and also leaves the order unchanged.
                val relatedQueryParams =
                    AppState.parseJsonObject(AppState.getInstance().remoteConfig.getString("relatedQueryParams"))
                if (relatedQueryParams.length() > 0) {
                    try {
                        if (relatedQueryParams.getBoolean("sortByPlayCount")) {
                            // Sorts in place by Track's natural ordering before the collection is
                            // cached and queued.
                            Collections.sort(response.collection)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                // Everything is stored before RelatedQueryDone is posted, because its handler
                // reads queuedTracks straight away.
                AppState.getInstance().relatedResponse = RelatedResponse(track, response)
                AppState.getInstance().trackResponseCacheSecondary[track?.id] = response
                AppState.getInstance().setQueueFromList(response.collection)
                AppState.getInstance().setRelatedTracksIndex(0)
                EventBus.getDefault().post(MessageEvent(MessageEventType.RelatedQueryDone))
            }
            // The view may be gone by the time the answer arrives.
            _binding?.tracksRecyclerView?.scrollToPosition(0)
        }

    }

    /**
     * Uses EventBus's default delivery, so it runs on whichever thread posted the event.
     */
    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        when (event.eventType) {
            MessageEventType.RelatedQueryStarted -> {
                binding.progressBarContainer.visibility = View.VISIBLE
                binding.tracksRecyclerView.visibility = View.GONE
            }
            MessageEventType.RelatedQueryDone -> {
                binding.progressBarContainer.visibility = View.GONE
                binding.tracksRecyclerView.visibility = View.VISIBLE
                trackList?.let {
                    // Both the cache path and the network callback fill this queue through
                    // setQueueFromList.
                    val tracks = AppState.getInstance().queuedTracks
                    it.setTracks(tracks)
                }
                preloadNativeAdsIfNeeded()
            }
            MessageEventType.RefreshRelated -> {
                adapter?.notifyDataSetChanged()
            }
            // Reloads only while attached, visible and in state 2; runOnUiThread moves the view
            // work onto the main thread if the event was posted from another one.
            MessageEventType.RelatedTracksUpdate -> {
                if (activity != null) {
                    if (isVisible) {
                        val state = listener?.getState()
                        if (state == 2) {
                            requireActivity().runOnUiThread(Runnable {
                                updateNowPlayingUi()
                                loadRelatedTracks()
                            })
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Loads first, then redraws rows and header, so a cache hit is already shown on return.
     */
    override fun onResume() {
        super.onResume()

        loadRelatedTracks()

        trackList?.notifyDataSetChanged()

        updateNowPlayingUi()
    }

    /**
     * With no current track only the three buttons are hidden; title, artist and image keep
     * whatever they last showed.
     */
    private fun updateNowPlayingUi() {
        val track = AppState.getInstance().currentTrack
        if (track != null) {

            if (activity != null) {
                try {
                    // Legacy mode loads the artwork without placeholder, cross-fade or center
                    // crop.
                    if (!AppState.getInstance().isLegacyMode) {
                        Glide.with(requireActivity()).load(track.artworkUrlSmall).placeholder(R.drawable.app_icon_placeholder)
                            .transition(DrawableTransitionOptions.withCrossFade()).centerCrop()
                            .into(binding.nowPlayingImage)
                    } else {
                        Glide.with(requireActivity()).load(track.artworkUrlSmall).into(binding.nowPlayingImage)
                    }
                } catch (e: Exception) {
                    CrashReporter.logException(e)
                    e.printStackTrace()
                }
            }

            binding.nowPlayingTitle.text = track.title
            binding.nowPlayingArtist.text = track.artist
            binding.addDeleteButton.visibility = View.VISIBLE
            binding.twitterButton.visibility = View.VISIBLE
            binding.facebookButton.visibility = View.VISIBLE
            // A track already in currentTrackIds shows a checkmark, any other a plus.
            if (AppState.getInstance().currentTrackIds.contains(track.id)) {
                binding.addDeleteButton.setImageDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.checkmark))
            } else {
                binding.addDeleteButton.setImageDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.plus))
            }
        } else {
            binding.addDeleteButton.visibility = View.GONE
            binding.twitterButton.visibility = View.GONE
            binding.facebookButton.visibility = View.GONE
        }
    }

    private fun loadRelatedTracks() {
        val appState = AppState.getInstance()

        val track = appState.currentTrack
        // Requires a current track with a stationUrn; otherwise nothing is loaded and no event is
        // posted.
        if (track != null && track.stationUrn != null) {
            val state = listener?.getState()
            // && binds tighter than ||, so this loads when the source is not Related, or when the
            // list exists and the queue is empty; with source Related and 10 queued tracks it
            // skips, keeping the list after a related track is tapped.
            if (state == 2 && (appState.trackSource != TrackSourceType.TrackSourceRelated || trackList != null && appState.queuedTracks.isEmpty())) {
                // Posted before either path so the progress view shows; on a cache hit
                // RelatedQueryDone follows at once.
                EventBus.getDefault().post(MessageEvent(MessageEventType.RelatedQueryStarted))

                // Keyed by track id and filled by RelatedQueryCallback.
                val cachedResponse = appState.trackResponseCacheSecondary[track.id]

                if (cachedResponse != null) {
                    appState.relatedResponse = RelatedResponse(track, cachedResponse)
                    appState.setQueueFromList(cachedResponse.collection)
                    appState.setRelatedTracksIndex(0)
                    binding.tracksRecyclerView.scrollToPosition(0)
                    EventBus.getDefault().post(MessageEvent(MessageEventType.RelatedQueryDone))
                    return

                } else {
                    ApiManager.loadRelatedTracks(track, null, null, null, RelatedQueryCallback(track))
                }
            }
        }
    }

    /**
     * The source is set to Related before notifying the host, so later loads see Related and keep
     * the current list; any exception is reported rather than thrown.
     */
    override fun onItemClick(view: View, tappedTrack: Track, tappedPosition: Int) {
        try {
            AppState.getInstance().setTrackSource(TrackSourceType.TrackSourceRelated)
            AppState.getInstance().setRelatedTracksIndex(tappedPosition)
            // The returned Boolean is not used.
            listener?.onRelatedTrackTapped(tappedTrack, tappedPosition)
            trackList?.notifyDataSetChanged()

            updateNowPlayingUi()

            MessageLog.log("Player", "Related Track Tapped")

            AnalyticsLogger.getInstance().logEventName("related_track_played")
        } catch (e: Exception) {
            CrashReporter.logException(e)
            e.printStackTrace()
        }
    }

    override fun onAddClick(view: View, tappedTrack: Track) {
        // When the activity shows a pending dialog instead, the playlist dialog is not opened.
        if ((requireActivity() as MainActivity).tryLoadPendingDialog("share_type_playlist_tracks")) {
            return
        }

        val playlistDialogFragment = PlaylistDialogFragment()
        val bundle = Bundle()

        bundle.putInt("edit_playlist_mode", 1)
        bundle.putString("track_to_add", tappedTrack.serialize())

        playlistDialogFragment.arguments = bundle
        playlistDialogFragment.setDismissListener {
            trackList?.notifyDataSetChanged()
        }
        requireActivity().supportFragmentManager.beginTransaction().add(playlistDialogFragment, "dialog").commitAllowingStateLoss()
    }

    /**
     * Example: 20 items and an offset of 5 give a threshold of 15, so ads load once the first
     * visible row is 15 or more and the state is 2. With an empty list,
     * findFirstVisibleItemPosition returns -1, which passes whenever the offset is at least 1.
     */
    private fun preloadNativeAdsIfNeeded() {
        adapter?.let {
            val itemCount = it.itemCount

            val layoutManager: LinearLayoutManager =
                binding.tracksRecyclerView.layoutManager as LinearLayoutManager

            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            // Int minus Long yields a Long threshold, compared with the Int position below.
            val preloadAdPosition: Long = itemCount - RemoteConfigManager.getValue("nativeAdPreloadOffset")
                .asLong()
            if (firstVisiblePosition >= preloadAdPosition) {
                val state = listener?.getState()
                if (state == 2) {
                    it.loadAds()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): RelatedTracksFragment {
            // Each call returns a new fragment with no arguments.
            return RelatedTracksFragment().apply { }
        }

        private val NO_OP_LISTENER: PlaybackListener = object : PlaybackListener {
            override fun onRelatedTrackTapped(track: Track, playlistPosition: Int): Boolean {
                return false
            }

            override fun getState(): Int {
                return 0
            }

            override fun onTwitterShare(albumTrack: Boolean) {}
            override fun onFacebookShare(albumTrack: Boolean) {}
        }
    }
}
