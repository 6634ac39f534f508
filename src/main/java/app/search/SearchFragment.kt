/*
 * Runs a search screen that switches between a genre browser list and a track result list, driven
 * either by typed text or by a tapped genre. Typed text is debounced on a shared scheduler and
 * searched through ApiManager, filling AppState.pendingTracks. Tapping a genre fills
 * AppState.cachedTracks from usage data, a response cache or the network. Both lists feed one
 * TrackListAdapter wrapped by a NativeAdAdapter, and updateSearchViewState cross-fades the views
 * according to which source is active and checks whether ads should preload. The host context must
 * implement SearchFragmentListener, and EventBus delivery is limited to the span between onStart
 * and onStop.
 */
package app.search

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.GenreAdapter
import adapter.NativeAdAdapter
import adapter.TrackListAdapter
import app.binding.SearchFragmentBinding
import app.core.AnalyticsLogger
import app.core.AppState
import app.core.CrashReporter
import app.core.EndlessScrollListener
import app.core.MessageLog
import app.core.RemoteConfigManager
import com.dorvivia.songflip.Activity.MainActivity
import com.dorvivia.songflip.Activity.SettingsActivity
import com.dorvivia.songflip.Activity.TermsActivity
import com.dorvivia.songflip.Model.BrowserCategory
import com.dorvivia.songflip.Model.MessageEvent
import com.dorvivia.songflip.Model.MessageEventType
import com.dorvivia.songflip.Model.Track
import com.dorvivia.songflip.Model.TrackSourceType
import com.dorvivia.songflip.Model.TrackUsageDAO
import com.dorvivia.songflip.Model.TutorialMessageType
import com.dorvivia.songflip.Util.Networking.ApiManager
import com.hypermedia.songflip.R
import dialog.PlaylistDialogFragment
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import logging.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import util.ToastUtil

/**
 * The fragment is its own listener for genre taps and track row actions, so the adapters call back
 * into onGenreSelected, onItemClick and onAddClick.
 */
class SearchFragment : Fragment(), GenreAdapter.GenreListener, TrackListAdapter.SearchActionListener {

    /**
     * Callbacks the host context must provide; onAttach casts the context to this type and throws
     * if it does not implement it.
     */
    interface SearchFragmentListener {
        /**
         * Receives View.VISIBLE or View.GONE: the menu is hidden while the query field is being
         * used and shown again when it is not.
         */
        fun setMenuVisibility(visibility: Int)
        /**
         * Asked on every track tap; a true result makes onItemClick show the related-tracks tip.
         */
        fun shouldShowRelatedTip(track: Track?): Boolean
        fun showTutorialTip(
                title: String?,
                message: String?,
                buttonText: String?,
                type: TutorialMessageType?
        )
    }

    /**
     * Null before attach; onDetach replaces it with sNoOpListener so that late callbacks do
     * nothing.
     */
    private var listener: SearchFragmentListener? = null
    /**
     * Set only between onCreateView and onDestroyView; the many non-null assertions below depend
     * on being called inside that window.
     */
    private var binding: SearchFragmentBinding? = null
    private var genreAdapter: GenreAdapter? = null
    private var searchAdapter: TrackListAdapter? = null
    /**
     * Wraps searchAdapter and is what tracksRecyclerView displays; it is released in onDestroy,
     * and again in onCreateView when a new view is built.
     */
    private var tracksAdapter: NativeAdAdapter? = null
    /**
     * Last visible adapter position, refreshed by each checkLoadMore call.
     */
    private var scrollPosition = 0
    /**
     * Set once the location dialog has been shown, so one fragment instance shows it at most once.
     */
    private var locationPromptShown = false

    /**
     * Acts only while a genre is selected: it clears the title and the shared cachedTracks list,
     * hands the now-empty list to the adapter, and then recomputes which view is shown.
     */
    private fun clearGenreSelection() {
        if (AppState.getInstance().selectedCategory != null) {
            binding!!.titleLabel.text = null
            AppState.getInstance().selectedCategory = null
            AppState.getInstance().cachedTracks.clear()
            searchAdapter?.setTracks(AppState.getInstance().cachedTracks)
            updateSearchViewState()
        }
    }

    /**
     * Collects every scheduled auto-search; nothing is removed, so cancelPendingSearches walks
     * finished futures as well.
     */
    private val pendingFutures: MutableList<ScheduledFuture<*>> = ArrayList()

    /**
     * Cancelling a future that has already run or been cancelled has no effect, so in practice
     * this stops only searches still waiting on the scheduler.
     */
    private fun cancelPendingSearches() {
        for (future in pendingFutures) {
            future.cancel(true)
        }
    }

    /**
     * For each category whose key is not in browserModes, the code reuses artwork cached in
     * preferences when the entry is under one day old and the production server is in use;
     * otherwise it fetches the artwork again.
     */
    private fun refreshGenreArtwork() {
        for (category in AppState.getInstance().browserCategories) {
            if (!AppState.getInstance().browserModes.contains(category.categoryKey)) {
                // The entry has the form "<currentTimeMillis>-art-<url>", as written by
                // fetchGenreArtwork.
                val cachedArtworkEntry = AppState.getInstance().prefs.getString(
                        artworkCachePrefix + category.cacheKey, null
                )
                var shouldFetch = true
                if (cachedArtworkEntry != null) {
                    try {
                        // values[0] holds the save time and values[1] the URL. A timestamp that
                        // does not parse throws NumberFormatException, which is caught and leaves
                        // shouldFetch true.
                        val values = cachedArtworkEntry.split(artworkCacheSeparator).toTypedArray()
                        // Example: an entry saved 2 hours ago gives 7,200,000 ms, which is below
                        // 86,400,000 ms, so the entry is still valid; one saved 25 hours ago is
                        // refetched.
                        val isCacheValid =
                                (System.currentTimeMillis() - values[0]
                                        .toLong() < TimeUnit.DAYS.toMillis(1))
                        val cachedArtwork = values[1]
                        // A cached URL is used only on the production server; on any other server
                        // each refresh fetches the artwork again.
                        if (isCacheValid && cachedArtwork != null && AppState.getInstance()
                                        .useProdServer
                        ) {
                            category.artworkUrl = cachedArtwork
                            shouldFetch = false
                        }
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
                if (shouldFetch) {
                    fetchGenreArtwork(category)
                }
            }
        }
        // One notification after the loop covers the cache hits. Fetched artwork arrives later,
        // and its callback sends its own notification.
        genreAdapter?.notifyDataSetChanged()
    }

    /**
     * The key prefix plus category.cacheKey forms the preferences key, for example "art_" followed
     * by the cache key.
     */
    private val artworkCachePrefix = "art_"
    /**
     * Separates the timestamp from the URL inside the stored value.
     */
    private val artworkCacheSeparator = "-art-"

    /**
     * A touch on either list hides the keyboard. Returning false leaves the touch unconsumed, so
     * scrolling and row clicks still work.
     */
    private val touchListener =
            View.OnTouchListener { v, event ->
                hideKeyboard()
                false
            }

    /**
     * The listener reacts only on ACTION_DOWN, so one Enter press searches once rather than on
     * both down and up. It returns false, so the key event still reaches the default handling.
     */
    private val keyListener =
            View.OnKeyListener { view, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN){
                    when(keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {
                            performSearch()
                            MessageLog.logDetailed("Search", "Search", "Enter Key Pressed")
                            AnalyticsLogger.getInstance().logSearch(binding!!.searchQuery.text.toString(), "enter_key_pressed")
                        }
                    }
                }
                false
            }

    /**
     * Handles the soft keyboard's search action and consumes it by returning true; any other
     * action falls through unhandled.
     */
    private val editorActionListener =
            TextView.OnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch()
                    MessageLog.logDetailed("Search", "Search", "Enter Key Pressed")
                    AnalyticsLogger.getInstance().logSearch(binding!!.searchQuery.text.toString(), "enter_key_pressed")
                    return@OnEditorActionListener true
                }
                false
            }

    private val textWatcher: TextWatcher =
            object : TextWatcher {
                // Any edit, before it is applied, hides the host menu.
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    listener?.setMenuVisibility(View.GONE)
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                // Queries of one or two characters neither search nor change the view; only
                // emptying the field resets the view state.
                override fun afterTextChanged(s: Editable) {
                    val query = s.toString()
                    if (query.length >= 3) {
                        cancelPendingSearches()
                        // Debounced auto-search: each edit that leaves 3 or more characters
                        // cancels every still-scheduled search and schedules a new one 600 ms out.
                        // Typing "abcd" quickly schedules at "abc", cancels that at "abcd", and
                        // searches once, 600 ms after the last keystroke.
                        // The search itself runs on the main thread, and not once the view is gone.
                        pendingFutures.add(executor.schedule({
                            Handler(Looper.getMainLooper()).post {
                                val searchQuery = binding?.searchQuery ?: return@post
                                performSearch()
                                MessageLog.logDetailed("Search", "Search", "Auto Search")
                                AnalyticsLogger.getInstance()
                                        .logSearch(searchQuery.text.toString(), "auto_search")
                            }
                        }, 600, TimeUnit.MILLISECONDS))
                    } else if (s.length == 0) {
                        updateSearchViewState()
                    }
                }
            }

    /**
     * The menu follows the field's focus: hidden while the field is focused and shown once focus
     * leaves.
     */
    private val focusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    listener?.setMenuVisibility(View.GONE)
                } else {
                    listener?.setMenuVisibility(View.VISIBLE)
                }
            }

    /**
     * The result is computed before anything is cleared. It is true only when both the search
     * results and the genre tracks were already empty, which tells the caller whether there was
     * anything to clear.
     */
    fun clearSearchState(): Boolean {
        val result =
                AppState.getInstance().pendingTracks.isEmpty() &&
                        AppState.getInstance().cachedTracks.isEmpty()
        clearGenreSelection()
        clearSearchText()
        listener?.setMenuVisibility(View.VISIBLE)
        return result
    }

    /**
     * Rebinds both lists without changing their data, for example after track state changes
     * elsewhere.
     */
    fun refreshAdapters() {
        genreAdapter?.notifyDataSetChanged()
        searchAdapter?.notifyDataSetChanged()
    }

    /**
     * Uses the artwork of the genre's first track that has one as the genre artwork,
     * caching it when the production server is in use.
     */
    private fun fetchGenreArtwork(genre: BrowserCategory) {
        ApiManager.loadGenreTracks(
                genre.categoryKey,
                { response ->
                    try {
                        // Tracks without small artwork are skipped. If none has artwork, nothing
                        // is set or cached, and the next refresh tries again.
                        for (track in response.collection) {
                            if (track.artworkUrlSmall != null) {
                                genre.artworkUrl = track.artworkUrlSmall
                                genreAdapter?.notifyDataSetChanged()
                                if (AppState.getInstance().useProdServer) {
                                    // The value saved here is "<currentTimeMillis>-art-<url>",
                                    // which refreshGenreArtwork later splits to test its one-day
                                    // age.
                                    AppState.getInstance()
                                            .prefsEditor.putString(
                                                    artworkCachePrefix + genre.cacheKey,
                                                    String.format(
                                                            "%s%s%s",
                                                            System.currentTimeMillis(),
                                                            artworkCacheSeparator,
                                                            genre.artworkUrl
                                                    )
                                            )
                                    AppState.getInstance().prefsEditor.apply()
                                }
                                break
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        CrashReporter.logException(e)
                    }
                }
        )
    }

    /**
     * Uses the query field's window token, so it needs a live view. It also shows the host menu
     * again, because the keyboard is gone.
     */
    fun hideKeyboard() {
        val imm =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as
                        InputMethodManager
        imm.hideSoftInputFromWindow(binding!!.searchQuery.windowToken, 0)
        listener?.setMenuVisibility(View.VISIBLE)
    }

    /**
     * Asks the ad adapter to preload once the last visible row is within the remote-configured
     * offset of the end, but only while a genre or a text search is active. Example: with 50 items
     * and an offset of 5, any visible position of 45 or more triggers loadAds.
     */
    private fun checkLoadMore() {
        if (tracksAdapter != null) {
            val totalItemCount: Int = tracksAdapter!!.itemCount
            val layoutManager = binding!!.tracksRecyclerView.layoutManager as LinearLayoutManager
            scrollPosition = layoutManager.findLastVisibleItemPosition()
            val offset: Long =
                    RemoteConfigManager.getValue("nativeAdPreloadOffset").asLong()
            // The offset is a Long, so the threshold is a Long and the Int scroll position is
            // compared against it.
            val offsetCheck = totalItemCount - offset

            // make sure we're in fact doing a search
            val isSearching = AppState.getInstance().selectedCategory != null || binding!!.searchQuery.text.toString().length > 0

            if (scrollPosition >= offsetCheck && isSearching) {
                tracksAdapter?.loadAds()
            }
        }
    }

    /**
     * Acts only on non-empty text. Clearing pendingUrl stops onCreateView from restoring the old
     * query, and the results list is emptied and rebound.
     */
    fun clearSearchText() {
        if (binding!!.searchQuery.text.toString().length > 0) {
            binding!!.searchQuery.setText("")
            AppState.getInstance().pendingUrl = null
            updateSearchViewState()
            AppState.getInstance().pendingTracks.clear()
            searchAdapter?.setTracks(AppState.getInstance().pendingTracks)
        }
    }

    /**
     * An empty query returns before any request. The query is stored in pendingUrl so a rebuilt
     * view can put it back into the field.
     */
    fun performSearch() {
        val query = binding!!.searchQuery.text.toString()
        if (query.isEmpty()) return
        if (query != AppState.getInstance().pendingUrl) {
            AppState.getInstance().pendingUrl = query
        }
        ApiManager.searchTracks(query, null, null, null,
                { tracksResponse ->
                    try {
                        // A response without a collection leaves the previous results on screen.
                        if (tracksResponse.collection != null) {
                            tracksResponse.filterOutBlockedSongs()
                            // Kept so SearchScrollListener can follow its nextUrl for the next
                            // page. A new search therefore restarts paging from this response.
                            AppState.getInstance().lastTracksResponse = tracksResponse
                            // New results replace the list, while paging in SearchScrollListener
                            // appends to it.
                            AppState.getInstance().pendingTracks.clear()
                            AppState.getInstance().pendingTracks.addAll(tracksResponse.collection)
                            updateSearchViewState()
                            searchAdapter?.setTracks(AppState.getInstance().pendingTracks)
                        }
                    } catch (e: Exception) {
                        CrashReporter.logException(e)
                        e.printStackTrace()
                    }
                }
        )
    }

    /**
     * Both lists are first faded to 0, then one is faded back to 1, with the later alpha request
     * on the same view taking over. The order of priority is: a selected genre, then non-empty
     * text, then the browser. bringToFront raises the active list and header above the others so
     * they receive touches.
     */
    fun updateSearchViewState() {
        binding!!.browserRecyclerView.animate().alpha(0f).setDuration(300)
        binding!!.tracksRecyclerView.animate().alpha(0f).setDuration(300)
        if (AppState.getInstance().selectedCategory != null) {
            binding!!.tracksRecyclerView.animate().alpha(1f).setDuration(300)
            binding!!.tracksRecyclerView.bringToFront()
            // In genre mode the title label takes the place of the query field, and the back icon
            // takes the place of the search icon.
            binding!!.titleLabel.text = AppState.getInstance().selectedCategory!!.categoryTitle
            binding!!.searchQuery.animate().alpha(0f).setDuration(300)
            binding!!.titleLabel.animate().alpha(1f).setDuration(300)
            binding!!.titleLabel.bringToFront()
            binding!!.searchIcon.animate().alpha(0f).setDuration(300)
            binding!!.backIcon.animate().alpha(1f).setDuration(300)
        } else if (binding!!.searchQuery.text.toString().length > 0) {
            binding!!.tracksRecyclerView.animate().alpha(1f).setDuration(300)
            binding!!.tracksRecyclerView.bringToFront()
            binding!!.searchQuery.animate().alpha(1f).setDuration(300)
            binding!!.titleLabel.animate().alpha(0f).setDuration(300)
            binding!!.searchQuery.bringToFront()
            binding!!.searchIcon.animate().alpha(0f).setDuration(300)
            binding!!.backIcon.animate().alpha(1f).setDuration(300)
        } else {
            binding!!.browserRecyclerView.animate().alpha(1f).setDuration(300)
            binding!!.browserRecyclerView.bringToFront()
            binding!!.searchQuery.animate().alpha(1f).setDuration(300)
            binding!!.titleLabel.animate().alpha(0f).setDuration(300)
            binding!!.searchQuery.bringToFront()
            binding!!.searchIcon.animate().alpha(1f).setDuration(300)
            binding!!.backIcon.animate().alpha(0f).setDuration(300)

            // Only the browser state checks the special genres, and it refreshes the adapters when
            // that check calls back.
            TrackUsageDAO.checkSpecialGenres { refreshAdapters() }
        }
        // The more button follows the remote "showMenu" flag and is re-read on each state update.
        binding!!.moreButton.visibility = if (RemoteConfigManager.getValue("showMenu").asBoolean()) View.VISIBLE else View.GONE
        // A change of state can change the item count or the active list, so the ad preload is
        // checked again.
        checkLoadMore()
    }

    /**
     * The tip decision is left to the host. The play source is chosen by the query text: non-empty
     * text counts as a search play, and empty text counts as a genre play.
     */
    override fun onItemClick(view: View, track: Track, position: Int) {
        if (listener?.shouldShowRelatedTip(track) == true) {
            listener?.showTutorialTip(
                    "You've played a song!",
                    "Swipe to the right\nto see related tracks",
                    "Go to Related Tracks",
                    TutorialMessageType.TutorialRelated
            )
        }

        if (binding!!.searchQuery.text.toString().length > 0) {
            AppState.getInstance().setTrackSource(TrackSourceType.TrackSourceSearch)
            AnalyticsLogger.getInstance().logEventName("search_track_played")
        } else {
            AppState.getInstance().setTrackSource(TrackSourceType.TrackSourceGenre)
            // This branch reads selectedCategory with a non-null assertion, so a genre is expected
            // to be selected whenever the query text is empty and a track is tapped.
            AnalyticsLogger.getInstance().logGenrePlayed(AppState.getInstance().selectedCategory!!.cacheKey)
        }
    }

    /**
     * If the hosting MainActivity reports that it loaded a pending dialog for this share type, the
     * method stops there. Otherwise it opens the playlist dialog in add mode with the serialized
     * track and rebinds the rows when the dialog closes.
     */
    override fun onAddClick(view: View, track: Track) {
        if ((requireActivity() as MainActivity).tryLoadPendingDialog("share_type_playlist_tracks")) {
            return
        }
        val dialog = PlaylistDialogFragment()
        val args = Bundle()
        args.putInt("edit_playlist_mode", 1)
        args.putString("track_to_add", track.serialize())
        dialog.arguments = args
        dialog.setDismissListener { searchAdapter?.notifyDataSetChanged() }
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        ft.add(dialog, "dialog").commit()
    }

    /**
     * Selecting a genre first empties cachedTracks and shows the empty list, so rows from the
     * previous genre are not left on screen while the new ones load.
     */
    override fun onGenreSelected(view: View, genre: BrowserCategory) {
        AppState.getInstance().selectedCategory = genre
        val key = genre.categoryKey
        AppState.getInstance().cachedTracks.clear()
        searchAdapter?.setTracks(AppState.getInstance().cachedTracks)
        when (key) {
            "frequent" -> {
                // Most-played tracks come straight from usage data with no request.
                AppState.getInstance().cachedTracks.addAll(TrackUsageDAO.getMostPlayed())
                searchAdapter?.setTracks(AppState.getInstance().cachedTracks)
            }
            "for_you" -> {
                // The prompt appears at most once and does not block loading: the for-you tracks
                // below are requested whatever the user answers.
                if (shouldPromptForLocation()) {
                    val alert = AlertDialog.Builder(requireContext())
                    alert.setTitle(
                            ToastUtil.getStyledFromHtml(
                                    AppState.getInstance()
                                            .remoteConfig
                                            .getString("locationPromptTitle")
                            )
                    )
                    alert.setMessage(
                            ToastUtil.getStyledFromHtml(
                                    AppState.getInstance()
                                            .remoteConfig
                                            .getString("locationPromptMessage")
                            )
                    )
                            .setPositiveButton(
                                    "OK",
                                    DialogInterface.OnClickListener { dialog, which ->
                                        permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                                        AnalyticsLogger.getInstance().logEventName("location_request_prompt_ok")
                                    }
                            )
                            .setNegativeButton(
                                    "CANCEL",
                                    DialogInterface.OnClickListener { dialog, which ->
                                        AnalyticsLogger.getInstance().logEventName("location_request_prompt_cancel")
                                    }
                            )
                            .create()
                            .show()
                    locationPromptShown = true
                }
                // The tracks are appended to cachedTracks, which was cleared above.
                TrackUsageDAO.getForYou(false) { tracks ->
                    AppState.getInstance().cachedTracks.addAll(tracks)
                    searchAdapter?.setTracks(AppState.getInstance().cachedTracks)
                }
            }
            else -> {
                // A cache hit reuses a response that was already filtered and stored by an earlier
                // request for this genre.
                if (AppState.getInstance().trackResponseCache.containsKey(genre.cacheKey)) {
                    AppState.getInstance()
                            .cachedTracks
                            .addAll(
                                    AppState.getInstance().trackResponseCache[genre.cacheKey]!!.collection
                            )
                    searchAdapter?.setTracks(AppState.getInstance().cachedTracks)
                } else {
                    // A cache miss loads the tracks from the network; the answer is filtered,
                    // cached under cacheKey, and shown only if this genre is still selected.
                    ApiManager.loadCategoryTracks(
                            genre,
                            null,
                            null,
                            { tracksResponse ->
                                if (tracksResponse.collection != null) {
                                    tracksResponse.filterOutBlockedSongs()
                                    AppState.getInstance().trackResponseCache.put(genre.cacheKey, tracksResponse)
                                    // A late answer for a genre that is no longer selected is only
                                    // cached. Cleared again because the list may have changed
                                    // between the request and this response.
                                    if (AppState.getInstance().selectedCategory === genre) {
                                        AppState.getInstance().cachedTracks.clear()
                                        AppState.getInstance().cachedTracks.addAll(tracksResponse.collection)
                                        searchAdapter?.setTracks(AppState.getInstance().cachedTracks)
                                    }
                                }
                            }
                    )
                }
            }
        }
        // Runs right away, before any asynchronous result arrives. The list then fills in later
        // through setTracks.
        updateSearchViewState()
        MessageLog.logDetailed("Search", "Genre Tapped", genre.categoryTitle)
        AnalyticsLogger.getInstance().logItemCategoryViewed(genre.categoryTitle)
    }

    /**
     * Registered in a property initializer, so registration happens while the fragment is
     * constructed, before it is created, as the Activity Result API requires. The callback records
     * one of three outcomes: granted, denied but askable again, or denied with no rationale to
     * show.
     */
    private val permissionLauncher = this.registerForActivityResult<String, Boolean>(
            ActivityResultContracts.RequestPermission(),
            ActivityResultCallback<Boolean> { isGranted: Boolean ->
                if (isGranted) {
                    AnalyticsLogger.getInstance().logEventName("location_request_permission_granted")
                } else {
                    if (this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        AnalyticsLogger.getInstance().logEventName("location_request_permission_denied")
                    } else {
                        AnalyticsLogger.getInstance().logEventName("location_request_permission_denied_never_show")
                    }
                }
            }
    )

    /**
     * The cast enforces the SearchFragmentListener contract. A host that does not implement it
     * fails here with a ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as SearchFragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // A new view gets new adapters over the same shared AppState lists, so results persist
        // across view rebuilds.
        genreAdapter = GenreAdapter(AppState.getInstance().browserCategories, this, requireActivity())
        searchAdapter = TrackListAdapter(requireActivity(), this)
        // A view made again while the fragment lives on replaces the earlier view's adapter.
        tracksAdapter?.destroy()
        tracksAdapter = NativeAdAdapter(requireActivity(), searchAdapter!!, NativeAdAdapter.ListMode.SEARCH)
        binding = SearchFragmentBinding.inflate(inflater, container, false)
        val v = binding!!.root
        // All query-field listeners are attached before the pendingUrl restore below, so the
        // restored text triggers the watcher.
        binding!!.searchQuery.addTextChangedListener(textWatcher)
        binding!!.searchQuery.setOnKeyListener(keyListener)
        binding!!.searchQuery.setOnEditorActionListener(editorActionListener)
        binding!!.searchQuery.onFocusChangeListener = focusChangeListener
        binding!!.browserRecyclerView.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))
        binding!!.browserRecyclerView.adapter = genreAdapter
        binding!!.browserRecyclerView.setOnTouchListener(touchListener)
        val tracksLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        binding!!.tracksRecyclerView.setLayoutManager(tracksLayoutManager)
        binding!!.tracksRecyclerView.adapter = tracksAdapter
        binding!!.tracksRecyclerView.setOnTouchListener(touchListener)
        binding!!
                .tracksRecyclerView
                .addOnScrollListener(SearchScrollListener(tracksLayoutManager))
        // The welcome panel stays visible, with the menu hidden, until startButton records the
        // acceptance. The APP_NAME placeholder is replaced with the app's name.
        if (AppState.getInstance().hasAcceptedTutorial()) {
            binding!!.welcomeTutorial.visibility = View.GONE
        } else {
            listener?.setMenuVisibility(View.GONE)
            var welcomeText = getString(R.string.welcome_text_message)
            val appName = getString(R.string.app_name)
            welcomeText = welcomeText.replace("APP_NAME", appName)
            binding!!.welcomeText.text = welcomeText
        }
        // One tap backs out of a genre and clears any text. When the search icon is showing at
        // full alpha, as it is in the browser state, the tap focuses the field and opens the
        // keyboard.
        binding!!.searchIconTapZone.setOnClickListener {
            if (AppState.getInstance().selectedCategory != null) {
                clearGenreSelection()
                MessageLog.log("Search", "Back Tapped on Genre")
            }
            if (binding!!.searchQuery.text.toString().length > 0) {
                clearSearchText()
                MessageLog.log("Search", "Clear Search")
            }
            if (binding!!.searchIcon.alpha == 1f) {
                binding!!.searchQuery.requestFocus()
                listener?.setMenuVisibility(View.GONE)
                val imm =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as
                                InputMethodManager
                imm.showSoftInput(binding!!.searchQuery, 0)
            }
        }
        // Saving the flag keeps the welcome panel hidden on later views through
        // hasAcceptedTutorial.
        binding!!.startButton.setOnClickListener {
            AppState.getInstance().prefsEditor.putBoolean("has_accepted_tutorial", true)
            AppState.getInstance().prefsEditor.apply()
            binding!!.welcomeTutorial.visibility = View.GONE
            listener?.setMenuVisibility(View.VISIBLE)
        }
        binding!!.searchQuery.setOnClickListener { listener?.setMenuVisibility(View.GONE) }
        binding!!.termsButton.setOnClickListener {
            val intent = Intent(activity, TermsActivity::class.java)
            startActivity(intent)
        }
        binding!!.moreButton.setOnClickListener {
            val intent = Intent(requireActivity(), SettingsActivity::class.java)
            startActivity(intent)
        }
        // Sets the initial state. A restored pendingUrl then fills the field, and if it has three
        // or more characters the watcher schedules a fresh auto-search.
        updateSearchViewState()
        if (AppState.getInstance().pendingUrl != null) {
            binding!!.searchQuery.setText(AppState.getInstance().pendingUrl)
            updateSearchViewState()
        }
        // When remote config reports updated values, the cached genre artwork is re-evaluated.
        RemoteConfigManager.fetch ({ updated ->
            Logger.log("FBRC: SearchFragment fetch result: %s", updated)
            if (updated) {
                refreshGenreArtwork()
            }
        })
        return v
    }

    /**
     * The ad adapter outlives individual views, so it is released only when the fragment itself is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        tracksAdapter?.destroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old view be collected; any binding!! use after this point
        // throws.
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Switching to the no-op listener means callbacks that arrive after detach do nothing.
        listener = sNoOpListener
    }

    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        when (event.eventType) {
            MessageEventType.RefreshSearch -> {
                refreshAdapters()
            }
            MessageEventType.FBConfigRefresh -> {
                refreshGenreArtwork()
            }
            else -> {}
        }
    }

    /**
     * Expired for-you tracks are cleared so the next selection fetches fresh ones. The menu
     * visibility is then restored to match the field's focus.
     */
    override fun onResume() {
        super.onResume()
        if (TrackUsageDAO.forYouTracksExpired()) {
            TrackUsageDAO.clearForYouTracks()
        }
        refreshAdapters()
        if (binding!!.searchQuery.hasFocus()) {
            listener?.setMenuVisibility(View.GONE)
        } else {
            listener?.setMenuVisibility(View.VISIBLE)
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * When a pager makes this page visible while it is already resumed, the onResume refresh runs
     * again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            onResume()
        }
    }

    /**
     * All four conditions must hold: the prompt has not been shown yet, the remote flag allows it,
     * no rationale is pending, and the permission is not yet granted.
     */
    private fun shouldPromptForLocation(): Boolean {
        val checkSelfPermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
        val shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
        Logger.log("PERMISSION STATUS: %s", checkSelfPermission)
        return (
                !locationPromptShown
                        && AppState.getInstance()
                        .remoteConfig
                        .getBoolean("shouldPromptLocation")
                        && !shouldShowRequestPermissionRationale
                        && checkSelfPermission != PackageManager.PERMISSION_GRANTED
                )
    }

    /**
     * Endless scrolling pages only text searches. Genre lists are never extended here.
     */
    private inner class SearchScrollListener(private val manager: LinearLayoutManager) :
            EndlessScrollListener(manager) {
        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
            Logger.log("Endless Scroll: page $page, total items $totalItemsCount")
            // Each page follows the nextUrl of the latest response, and the new tracks are
            // appended to pendingTracks. Paging stops once a response has no nextUrl.
            if (binding!!.searchQuery.text.toString().length > 0) {
                val lastResponse = AppState.getInstance().lastTracksResponse
                if (lastResponse != null) {
                    val nextUrl = lastResponse.nextUrl
                    if (nextUrl != null) {
                        Logger.log("Endless Scroll: Loading more")
                        ApiManager.loadNextPage(nextUrl) { response ->
                            if (response.collection != null) {
                                response.filterOutBlockedSongs()
                                AppState.getInstance().lastTracksResponse = response
                                AppState.getInstance().pendingTracks.addAll(response.collection)
                                searchAdapter?.setTracks(AppState.getInstance().pendingTracks)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Only downward scrolls re-check the ad preload threshold.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (dy > 0) {
                checkLoadMore()
            }
        }
    }

    companion object {

        @JvmStatic
        fun create(): SearchFragment {
            return SearchFragment()
        }

        /**
         * One scheduler thread is shared by every instance. It only times the debounce, and each
         * search is posted back to the main thread.
         */
        private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

        /**
         * Implements every callback as doing nothing, and shouldShowRelatedTip returns false, so a
         * detached fragment never shows the tip.
         */
        private val sNoOpListener =
                object : SearchFragmentListener {
                    override fun setMenuVisibility(visibility: Int) {}
                    override fun showTutorialTip(
                            title: String?,
                            message: String?,
                            buttonText: String?,
                            type: TutorialMessageType?
                    ) {}
                    override fun shouldShowRelatedTip(track: Track?) = false
                }
    }
}
