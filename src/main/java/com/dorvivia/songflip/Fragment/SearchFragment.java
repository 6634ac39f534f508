/*
 * Shows the music search screen: a list of genre categories, the tracks of a chosen genre, and
 * free-text search results, all stacked in one layout, with only one list faded in at a time. The
 * lists are backed directly by shared lists in the AppState singleton, and the two track lists are
 * wrapped in MoPub ad adapters that insert native ads between rows. Taps, Enter or the keyboard's
 * search action, and typing (delayed and cancelled on each new keystroke) update AppState and
 * start network calls whose callbacks refill those lists and refresh the adapters. The paginators
 * fetch further pages from the next URL of the last response. onAttach must supply the host
 * listener before onCreateView uses it, and EventBus delivery only happens between onStart and
 * onStop.
 */
package com.dorvivia.songflip.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.dorvivia.songflip.Activity.TermsActivity;
import com.dorvivia.songflip.Adapter.BrowserAdapter;
import com.dorvivia.songflip.Adapter.BrowserTracksAdapter;
import com.dorvivia.songflip.Model.BrowserCategory;
import com.dorvivia.songflip.Model.BrowserCategoryList;
import com.dorvivia.songflip.Model.Command;
import com.dorvivia.songflip.Model.MessageEvent;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.Model.TrackSourceType;
import com.dorvivia.songflip.Model.TracksResponse;
import com.dorvivia.songflip.Model.TutorialMessageType;
import com.dorvivia.songflip.Util.Networking.ApiManager;
import com.dorvivia.songflip.Util.Analytics;
import com.dorvivia.songflip.Util.AnalyticsTracker;
import com.dorvivia.songflip.Util.AppState;
import com.hypermedia.songflip.R;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.InMobiNativeAdRenderer;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.paging.PaginationCallbacks;
import com.paging.Paginator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchFragment extends Fragment {
    /**
     * Static, so one scheduler thread is shared by every instance and outlives any one fragment;
     * it only waits out the typing delay, and the delayed task then hands its work to the main
     * thread.
     */
    private static final ScheduledExecutorService searchScheduler = Executors.newSingleThreadScheduledExecutor();
    @BindView(R.id.browser_list_view)
    ListView mBrowserListView;
    @BindView(R.id.browser_tracks_list_view)
    ListView mBrowserTracksListView;
    @BindView(R.id.search_list_view)
    ListView mSearchListView;
    @BindView(R.id.search_query)
    EditText mQueryEditText;
    @BindView(R.id.back_icon)
    ImageView mBackIcon;
    @BindView(R.id.search_icon)
    ImageView mSearchIcon;
    @BindView(R.id.title_label)
    TextView mTitleText;
    @BindView(R.id.welcome_tutorial)
    RelativeLayout welcomeTutorial;
    @BindView(R.id.welcome_text)
    TextView welcomeText;
    @BindView(R.id.search_text)
    TextView searchText;
    @BindView(R.id.start_button)
    TextView tutorialStartButton;
    @BindView(R.id.terms)
    TextView terms;
    @BindString(R.string.welcome_text_message)
    String welcomeTextMessage;
    @BindView(R.id.playlist_text)
    TextView playlistText;
    @BindView(R.id.now_playing_text)
    TextView nowPlayingText;

    /**
     * Wraps browserTracksAdapter; positions seen by the genre tracks list count ad rows as well as
     * tracks.
     */
    private MoPubAdAdapter browserTracksAdAdapter;
    /**
     * Wraps searchTracksAdapter in the same way for the search results list.
     */
    private MoPubAdAdapter searchAdAdapter;
    private BrowserAdapter browserAdapter;
    private BrowserTracksAdapter browserTracksAdapter;
    private BrowserTracksAdapter searchTracksAdapter;
    /**
     * Holds every future handed out by the typing delay, so that a later keystroke can cancel the
     * searches still waiting.
     */
    private List<ScheduledFuture<?>> pendingSearchTasks = new ArrayList<>();
    /**
     * Installed by onDetach so that code calling interactionListener after the host is gone does
     * nothing and never triggers the related-tracks prompt.
     */
    private static SearchInteractionListener emptyListener = new SearchInteractionListener() {
        @Override
        public void showTutorialMessage(String title, String text, String buttonText, TutorialMessageType tutorialMessageType) {

        }

        @Override
        public void setNavigationVisibility(int visibility) {

        }

        @Override
        public boolean shouldShowRelatedPrompt(Track provinceTrack) {
            return false;
        }
    };
    /**
     * Set to the host in onAttach; onCreateView, the click handlers and the query listeners all
     * call it without a null check, so they rely on onAttach having run first.
     */
    private SearchInteractionListener interactionListener;

    public SearchFragment() {

    }

    /**
     * Takes no arguments; all state the fragment shows comes from AppState rather than from the
     * fragment's bundle.
     */
    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events are only delivered while the fragment is
        // started.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Only two event types are handled; any other type is ignored.
        switch (event.eventType) {
            case RefreshSearch: {
                refreshAdapters();
                break;
            }
            case FBConfigRefresh: {
                // Rebuilds category artwork once remote config has changed, for example when genre
                // data was not yet available during onCreateView.
                loadGenres();

                Log.i("FBCONFIG", "REFRESH");
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("LIFECYCLE", "ON CREATE VIEW");

        // One view binder from AppState is shared by all four renderers below.
        ViewBinder viewBinder = AppState.getInstance().getAdViewBinder();

        // Settings for ad positioning
        MoPubNativeAdPositioning.MoPubServerPositioning adPositioning =
                MoPubNativeAdPositioning.serverPositioning();

        InMobiNativeAdRenderer inmobiAdRenderer = new InMobiNativeAdRenderer(viewBinder);
        MoPubAdRenderer googleAdRenderer = new GooglePlayServicesAdRenderer(viewBinder);
        FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(viewBinder);

        // Draws MoPub's own static native ads; it is registered on both ad adapters together with
        // the three network renderers.
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

        // The adapters receive the AppState lists themselves, so the rest of the fragment updates
        // the screen by clearing or appending to those lists and then calling
        // notifyDataSetChanged.
        browserAdapter = new BrowserAdapter(getActivity(), AppState.getInstance().browserCategories);
        browserTracksAdapter = new BrowserTracksAdapter(getActivity(), AppState.getInstance().genreTracks, this);
        searchTracksAdapter = new BrowserTracksAdapter(getActivity(), AppState.getInstance().searchTracks, this);

        // Ad slots come from MoPub server positioning, so which list positions hold ads is decided
        // remotely, not here.
        browserTracksAdAdapter = new MoPubAdAdapter(getActivity(), browserTracksAdapter, adPositioning);
        browserTracksAdAdapter.registerAdRenderer(googleAdRenderer);
        browserTracksAdAdapter.registerAdRenderer(inmobiAdRenderer);
        browserTracksAdAdapter.registerAdRenderer(facebookAdRenderer);
        browserTracksAdAdapter.registerAdRenderer(adRenderer);
        // Records when genre ads were last loaded, which loadAds reads to decide whether to load
        // again.
        browserTracksAdAdapter.setAdLoadedListener(genreAdLoadedListener);

        searchAdAdapter = new MoPubAdAdapter(getActivity(), searchTracksAdapter, adPositioning);
        searchAdAdapter.registerAdRenderer(googleAdRenderer);
        searchAdAdapter.registerAdRenderer(inmobiAdRenderer);
        searchAdAdapter.registerAdRenderer(facebookAdRenderer);
        searchAdAdapter.registerAdRenderer(adRenderer);
        searchAdAdapter.setAdLoadedListener(searchAdLoadedListener);


        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        // Fills every @BindView and @BindString field; all view access below depends on this
        // having run.
        ButterKnife.bind(this, rootView);

        //Add footer views
        //Browser List View
        ViewGroup browserListFooterView = (ViewGroup) inflater.inflate(R.layout.footer_filler_view,
                mBrowserListView,
                false);
        // The filler footer is added as not selectable, so taps on it are not reported as item
        // clicks.
        mBrowserListView.addFooterView(browserListFooterView, null, false);


        //Browser Tracks List View
        ViewGroup browserTracksFooterView = (ViewGroup) inflater.inflate(R.layout.footer_filler_view,
                mBrowserTracksListView,
                false);
        mBrowserTracksListView.addFooterView(browserTracksFooterView, null, false);

        //Search List View
        ViewGroup searchListFooterView = (ViewGroup) inflater.inflate(R.layout.footer_filler_view,
                mSearchListView,
                false);
        mSearchListView.addFooterView(searchListFooterView, null, false);


        //Type Faces
        mQueryEditText.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/FF_DIN_Condensed_Medium.otf"));
        // Typing, Enter, the keyboard's search action and focus changes are the four ways the
        // query field drives searches and the navigation bar.
        mQueryEditText.addTextChangedListener(queryTextWatcher);
        mQueryEditText.setOnKeyListener(queryKeyListener);
        mQueryEditText.setOnEditorActionListener(queryEditorActionListener);
        mQueryEditText.setOnFocusChangeListener(queryFocusListener);
        mTitleText.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/FF_DIN_Condensed_Medium.otf"));

        //Set adapters
        mBrowserListView.setAdapter(browserAdapter);
        mBrowserListView.setOnItemClickListener(itemClickListener);
        mBrowserListView.setOnTouchListener(listTouchListener);
        mBrowserTracksListView.setAdapter(browserTracksAdAdapter);
        mBrowserTracksListView.setOnItemClickListener(itemClickListener);
        mBrowserTracksListView.setOnTouchListener(listTouchListener);

        // Paginates the genre tracks list with a loading threshold of 4, calling
        // genreTracksPaginator for further pages.
        Paginator.with(mBrowserTracksListView, genreTracksPaginator)
                .build()
                .setLoadingThreshold(4);

        mSearchListView.setAdapter(searchAdAdapter);
        mSearchListView.setOnTouchListener(listTouchListener);
        mSearchListView.setOnItemClickListener(itemClickListener);
        // Paginates the search results the same way, through searchTracksPaginator.
        Paginator.with(mSearchListView, searchTracksPaginator)
                .build()
                .setLoadingThreshold(4);

        // Until the start button stores acceptance, the welcome overlay stays up and the
        // navigation bar is hidden.
        if (AppState.getInstance().hasAcceptedTutorial()) {
            welcomeTutorial.setVisibility(View.GONE);
        } else {
            interactionListener.setNavigationVisibility(View.GONE);
            //Type Faces
            welcomeText.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/FF_DIN_Condensed_Medium.otf"));
            // Replaces the APP_NAME placeholder in the bound welcome string with the app's name
            // before it is shown.
            welcomeTextMessage = welcomeTextMessage.replace("APP_NAME", getString(R.string.app_name));

            welcomeText.setText(welcomeTextMessage);
            searchText.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/FF_DIN_Condensed_Medium.otf"));
            tutorialStartButton.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/FF_DIN_Condensed_Medium.otf"));
            terms.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/FF_DIN_Condensed_Regular.otf"));
            playlistText.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/FF_DIN_Condensed_Medium.otf"));
            nowPlayingText.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/FF_DIN_Condensed_Medium.otf"));
        }

        // Runs first with an empty query, so it shows either the genre tracks or the category
        // list.
        updateViewVisibility();

        //Restore query string in edit text if it exists
        if (AppState.getInstance().searchQuery != null) {
            // Setting the text fires queryTextWatcher, so a restored query of three or more
            // characters also schedules a new auto search 600 ms later.
            mQueryEditText.setText(AppState.getInstance().searchQuery);
            // Needed a second time because the restored text now makes the query branch win when
            // no category is selected.
            updateViewVisibility();
        }

        //Update genre display if genre data here
        if (AppState.getInstance().genreDataAvailable) {
            // Otherwise artwork waits for the FBConfigRefresh event.
            loadGenres();
        }

        return rootView;
    }

    @OnClick({R.id.start_button, R.id.terms, R.id.search_icon_tap_zone, R.id.search_query})
    public void onClick(View v) {
        // The search icon tap zone doubles as a back button: it first drops a selected genre, then
        // clears a query, and only then opens the keyboard.
        switch (v.getId()) {
            case R.id.search_icon_tap_zone: {
                if (AppState.getInstance().selectedCategory != null) {
                    clearGenreSelection();
                    Analytics.logEvent("Search", "Back Tapped on Genre");
                }

                if (mQueryEditText.getText().toString().length() > 0) {
                    clearSearchQuery();

                    Analytics.logEvent("Search", "Clear Search");

                }

                //If search icon is visible, bring up the keyboard
                if (mSearchIcon.getAlpha() == 1) {
                    mQueryEditText.requestFocus();
                    interactionListener.setNavigationVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mQueryEditText, 0);
                }
                break;
            }
            case R.id.search_query: {
                interactionListener.setNavigationVisibility(View.GONE);
                break;
            }
            case R.id.start_button: {
                // Persists acceptance so hasAcceptedTutorial hides the overlay on later views;
                // apply writes in the background.
                AppState.getInstance().editor.putBoolean("has_accepted_tutorial", true).apply();
                welcomeTutorial.setVisibility(View.GONE);
                interactionListener.setNavigationVisibility(View.VISIBLE);
                break;
            }
            case R.id.terms: {

                Intent intent = new Intent(getActivity(), TermsActivity.class);
                startActivity(intent);
                break;

            }
        }
    }

    /**
     * Fades all three lists out and then fades one back in; the later animate call on the same
     * view replaces the earlier alpha animation. A selected genre takes precedence over a typed
     * query, so with "rock" typed and a genre chosen the genre's tracks and title show. Hidden
     * lists keep their place in the layout, so bringToFront puts the chosen list on top for
     * touches.
     */
    public void updateViewVisibility() {

        mBrowserListView.animate().alpha(0).setDuration(300);
        mBrowserTracksListView.animate().alpha(0).setDuration(300);
        mSearchListView.animate().alpha(0).setDuration(300);

        if (AppState.getInstance().selectedCategory != null) {
            mBrowserTracksListView.animate().alpha(1).setDuration(300);
            mBrowserTracksListView.bringToFront();

            mTitleText.setText((AppState.getInstance().selectedCategory.categoryTitle));
            mQueryEditText.animate().alpha(0).setDuration(300);
            mTitleText.animate().alpha(1).setDuration(300);

            mTitleText.bringToFront();

            mSearchIcon.animate().alpha(0).setDuration(300);
            mBackIcon.animate().alpha(1).setDuration(300);
        } else if (mQueryEditText.getText().toString().length() > 0) {
            mSearchListView.animate().alpha(1).setDuration(300);
            mSearchListView.bringToFront();

            mQueryEditText.animate().alpha(1).setDuration(300);
            mTitleText.animate().alpha(0).setDuration(300);
            mQueryEditText.bringToFront();

            mSearchIcon.animate().alpha(0).setDuration(300);
            mBackIcon.animate().alpha(1).setDuration(300);
        } else {
            mBrowserListView.animate().alpha(1).setDuration(300);
            mBrowserListView.bringToFront();

            mQueryEditText.animate().alpha(1).setDuration(300);
            mTitleText.animate().alpha(0).setDuration(300);
            mQueryEditText.bringToFront();
            mSearchIcon.animate().alpha(1).setDuration(300);
            mBackIcon.animate().alpha(0).setDuration(300);
        }

    }

    /**
     * Does nothing before onCreateView has created the adapters. The genre response cache is kept,
     * so choosing the same genre again fills the list without a network call.
     */
    public void clearGenreSelection() {
        if (AppState.getInstance().selectedCategory != null && browserTracksAdapter != null) {
            mTitleText.setText(null);
            AppState.getInstance().selectedCategory = null;
            AppState.getInstance().genreTracks.clear();
            browserTracksAdapter.notifyDataSetChanged();
            updateViewVisibility();
        }
    }

    /**
     * Setting empty text fires queryTextWatcher, which also calls updateViewVisibility for the
     * empty query; clearing searchTracks afterwards empties the results list.
     */
    public void clearSearchQuery() {
        if (mQueryEditText.getText().toString().length() > 0 && searchTracksAdapter != null) {
            mQueryEditText.setText("");
            AppState.getInstance().searchQuery = null;
            updateViewVisibility();
            AppState.getInstance().searchTracks.clear();
            searchTracksAdapter.notifyDataSetChanged();

            Log.i("BACK", "TAPPED");
        }
    }

    public void loadGenres() {
        // The cached category list is read from preferences under the same key loadCategoryArtwork
        // writes.
        String serializedData = AppState.getInstance().preferences.getString("browser_category_list", null);

        // The cache is used only when all three hold: it is at most one day old, it exists, and
        // caching is enabled. Cached 23 hours ago it is used; cached 25 hours ago every category
        // is fetched again.
        if (System.currentTimeMillis() - AppState.getInstance().getGenreArtCacheTime() <= TimeUnit.DAYS.toMillis(1)
                && serializedData != null
                && AppState.getInstance().cacheGenreArt
                ) {
            Log.i("GENRE ART", "ART IS CACHED");

            // The deserialized categories replace the whole shared list, artwork URLs included.
            BrowserCategoryList browserCategoryList = BrowserCategoryList.create(serializedData, BrowserCategoryList.class);

            AppState.getInstance().browserCategories.clear();
            AppState.getInstance().browserCategories.addAll(browserCategoryList.categories);

            browserAdapter.notifyDataSetChanged();

        } else {
            Log.i("GENRE ART", "NOT CACHED. GET FROM WEB");

            // One preview request per category already in the list; with no categories nothing is
            // fetched.
            for (BrowserCategory category : AppState.getInstance().browserCategories) {
                loadCategoryArtwork(category);
            }

        }
    }

    /**
     * Uses the first track in the preview that has a small artwork URL; if none has one, the
     * category keeps its previous artwork. With caching enabled, each response saves the whole
     * category list with whatever artwork has arrived so far and renews the cache time, so N
     * categories give N writes. Any exception, such as a missing track collection, is logged to
     * Crashlytics and the remaining callbacks still run.
     */
    private void loadCategoryArtwork(final BrowserCategory category) {
        ApiManager.fetchCategoryPreview(category.categoryKey, new Command<TracksResponse>() {
            @Override
            public void execute(TracksResponse response) {
                try {
                    for (Track track : response.collection) {
                        if (track.getArtworkUrlSmall() != null) {
                            category.artworkUrl = track.getArtworkUrlSmall();
                            break;
                        }
                    }

                    browserAdapter.notifyDataSetChanged();

                    if (AppState.getInstance().cacheGenreArt) {
                        BrowserCategoryList browserCategoryList = new BrowserCategoryList();
                        browserCategoryList.categories.addAll(AppState.getInstance().browserCategories);
                        AppState.getInstance().editor.putString("browser_category_list", browserCategoryList.serialize()).apply();
                        AppState.getInstance().updateGenreArtCacheTime();
                    }


                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /************************
     * Listeners            *
     ************************/
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.browser_list_view: {
                    // Read through the list's own adapter, which wraps browserAdapter because of
                    // the footer.
                    final BrowserCategory category = (BrowserCategory) mBrowserListView.getAdapter().getItem(position);

                    Log.i("CATEGORY KEY", category.cacheKey);
                    AppState.getInstance().selectedCategory = category;
                    // Emptied straight away so the previous genre's tracks are never shown under
                    // the new title while the tracks load.
                    AppState.getInstance().genreTracks.clear();

                    // A cache hit fills the list and requests ads at once, without a network call.
                    if (AppState.getInstance().genreResponseCache.containsKey(category.cacheKey)) {
                        AppState.getInstance().genreTracks.addAll(AppState.getInstance().genreResponseCache.get(category.cacheKey).collection);
                        browserTracksAdapter.notifyDataSetChanged();
                        loadAds();
                    } else {


                        ApiManager.fetchCategoryTracks(category, null, null, new Command<TracksResponse>() {
                            @Override
                            public void execute(TracksResponse response) {
                                if (response.collection != null) {
                                    // Blocked songs are removed before the tracks are shown or
                                    // cached, so the cache only holds filtered tracks; a response
                                    // with no collection leaves the list empty and caches nothing.
                                    response.filterOutBlockedSongs();

                                    // A late answer for a genre that is no longer selected is only
                                    // cached.
                                    if (AppState.getInstance().selectedCategory == category) {
                                        AppState.getInstance().genreTracks.clear();
                                        AppState.getInstance().genreTracks.addAll(response.collection);
                                    }

                                    // The cached response is also where genreTracksPaginator later
                                    // finds the next page URL.
                                    AppState.getInstance().genreResponseCache.put(category.cacheKey, response);
                                    if (AppState.getInstance().selectedCategory == category) {
                                        browserTracksAdapter.notifyDataSetChanged();
                                        loadAds();
                                    }
                                }
                            }
                        });
                    }

                    // Runs before any network answer, so the genre's track list and title fade in
                    // at once, empty if the tracks are still loading.
                    updateViewVisibility();
                    Analytics.logLabeledEvent("Search", "Genre Tapped", category.categoryTitle);
                    AnalyticsTracker.getInstance().logGenreTapped(category.categoryTitle);
                    break;
                }
                case R.id.browser_tracks_list_view:
                case R.id.search_list_view: {

                    try {
                        // Positions include ad rows; if the tapped row is not a Track the cast
                        // throws and is only logged.
                        Track track = (Track) parent.getAdapter().getItem(position);
                        String trackType;

                        if (parent.getId() == R.id.browser_tracks_list_view) {
                            trackType = "Genre";
                            AppState.getInstance().setTrackSource(TrackSourceType.TrackSourceGenre);
                            // Converts the ad adapter position to the index in genreTracks: with
                            // one ad above the tapped row, position 5 becomes track 4.
                            AppState.getInstance().currentTrackPosition = browserTracksAdAdapter.getOriginalPosition(position);

                            browserTracksAdapter.notifyDataSetChanged();
                        } else {
                            trackType = "Search";
                            AppState.getInstance().setTrackSource(TrackSourceType.TrackSourceSearch);
                            searchAdAdapter.notifyDataSetChanged();
                        }

                        // The host decides whether this track should trigger the related-tracks
                        // prompt.
                        if (interactionListener.shouldShowRelatedPrompt(track)) {
                            interactionListener.showTutorialMessage("You've played a song!",
                                    "Swipe to the right\nto see related tracks",
                                    "Go to Related Tracks",
                                    TutorialMessageType.TutorialRelated);
                        }

                        // A separate catch so an analytics failure is only printed and not sent to
                        // Crashlytics.
                        try {
                            Analytics.logLabeledEvent("Search", String.format("%s Track Tapped", trackType), track.title);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (ClassCastException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                    break;
                }
            }


        }
    };

    /**
     * Any touch on a list hides the keyboard and shows navigation; returning false lets the list
     * still scroll and handle clicks.
     */
    View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideKeyboard();


            return false;
        }
    };

    View.OnKeyListener queryKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down half of an Enter press searches, so one press runs a single
            // search; returning false passes the key on.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {

                Log.i("SEARCH", "ENTER TAPPED");

                performSearch();

                Analytics.logLabeledEvent("Search", "Search", "Enter Key Pressed");
                AnalyticsTracker.getInstance().logSearch(mQueryEditText.getText().toString(), "enter_key_pressed");

            }
            return false;
        }
    };

    TextView.OnEditorActionListener queryEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The keyboard's search button consumes the action; both Enter paths log the same
            // "Enter Key Pressed" label.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Log.i("SEARCH", "SEARCH BUTTON TAPPED");

                performSearch();

                Analytics.logLabeledEvent("Search", "Search", "Enter Key Pressed");
                AnalyticsTracker.getInstance().logSearch(mQueryEditText.getText().toString(), "enter_key_pressed");
                return true;
            }
            return false;
        }
    };

    TextWatcher queryTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //hide navigation if it isn't hidden already
            interactionListener.setNavigationVisibility(View.GONE);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i("TEXT CHANGED", s.toString());

            // Typing "r", "ro", "roc", "rock" quickly schedules nothing for the first two; "roc"
            // schedules a search and "rock", typed within 600 ms, cancels it and schedules its
            // own, so one search runs 600 ms after the last keystroke. One or two characters leave
            // the screen unchanged.
            if (s.toString().length() >= 3) {
                // Cancelling only stops tasks still waiting in the scheduler; a search already
                // posted to the main thread still runs.
                cancelPendingSearches();

                // The search reads and changes the views, so it runs on the main thread.
                Runnable searchTask = new Runnable() {
                    @Override
                    public void run() {
                        // performSearch reads the text when it runs, so the search uses the latest
                        // text rather than the text at scheduling time.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            performSearch();

                            Analytics.logLabeledEvent("Search", "Search", "Auto Search");
                            AnalyticsTracker.getInstance().logSearch(mQueryEditText.getText().toString(), "auto_search");
                        });
                    }
                };
                pendingSearchTasks.add(searchScheduler.schedule(searchTask, 600, TimeUnit.MILLISECONDS));

            } else if (s.length() == 0) {
                updateViewVisibility();
            }
        }
    };

    View.OnFocusChangeListener queryFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Navigation is hidden while the query field is focused and shown again when it loses
            // focus.
            if (hasFocus) {
                interactionListener.setNavigationVisibility(View.GONE);
            } else {
                interactionListener.setNavigationVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Cancelling a future that has already run or been cancelled has no effect, so every future in
     * the list can be cancelled again safely.
     */
    private void cancelPendingSearches() {
        for (ScheduledFuture<?> scheduledFuture : pendingSearchTasks) {
            scheduledFuture.cancel(true);
        }
    }

    /************************
     * API                  *
     ************************/
    public void performSearch() {
        // Empty text sends no request. The query is kept in AppState so onCreateView can restore
        // it later.
        String query = mQueryEditText.getText().toString();

        Log.i("QUERY", query);

        if (query.length() != 0) {
            if (!query.equals(AppState.getInstance().searchQuery)) {
                AppState.getInstance().searchQuery = query;
            }

            ApiManager.searchTracks(query, null, null, null, new Command<TracksResponse>() {
                @Override
                public void execute(TracksResponse response) {
                    try {

                        // Results replace the earlier ones rather than append. The response is
                        // kept so searchTracksPaginator can fetch its next page; if it has no
                        // collection, the list has already been cleared when addAll throws, and
                        // the exception is only logged.
                        AppState.getInstance().lastSearchResponse = response;
                        AppState.getInstance().searchTracks.clear();
                        AppState.getInstance().searchTracks.addAll(response.collection);

                        updateViewVisibility();
                        searchTracksAdapter.notifyDataSetChanged();
                        loadAds();

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /************************
     * Helpers              *
     ************************/
    PaginationCallbacks genreTracksPaginator = new PaginationCallbacks() {
        // Set before a page request and reset when its callback runs, so the paginator does not
        // ask for the same page twice.
        boolean isLoading;

        @Override
        public void onLoadMore() {
            try {
                // With no genre selected or no cached first page, the lookups throw and the
                // exception is logged with the loading flag reset.
                final BrowserCategory category = AppState.getInstance().selectedCategory;
                final TracksResponse cachedResponse = AppState.getInstance().genreResponseCache.get(category.cacheKey);

                String nextUrl = cachedResponse.getNextUrl();

                // A null next URL means no further page, so nothing is requested;
                // hasLoadedAllItems always returns false, so this check is what stops paging.
                if (nextUrl != null) {
                    isLoading = true;

                    ApiManager.fetchNextPage(nextUrl, new Command<TracksResponse>() {
                        @Override
                        public void execute(TracksResponse response) {
                            if (response.collection != null) {
                                response.filterOutBlockedSongs();

                                // Only the new page is added to the visible list; then the cached
                                // tracks are put in front of it, so the cache holds all pages so
                                // far with the newest next URL. With 20 cached and 20 new tracks,
                                // both the list and the cached response hold 40. Swapping these
                                // two lines would add the first page twice.
                                AppState.getInstance().genreTracks.addAll(response.collection);
                                response.collection.addAll(0, cachedResponse.collection);

                                AppState.getInstance().genreResponseCache.put(category.cacheKey, response);

                                browserTracksAdapter.notifyDataSetChanged();
                            }

                            isLoading = false;
                        }
                    });
                }

            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                isLoading = false;
            }
        }

        @Override
        public boolean isLoading() {
            return isLoading;
        }

        @Override
        public boolean hasLoadedAllItems() {
            return false;
        }
    };

    PaginationCallbacks searchTracksPaginator = new PaginationCallbacks() {
        boolean isLoading;

        @Override
        public void onLoadMore() {
            // Nothing is fetched before a first search has returned.
            final TracksResponse lastSearchResponse = AppState.getInstance().lastSearchResponse;

            if (lastSearchResponse != null) {
                String nextUrl = lastSearchResponse.getNextUrl();
                if (nextUrl != null) {
                    isLoading = true;

                    ApiManager.fetchNextPage(nextUrl, new Command<TracksResponse>() {
                        @Override
                        public void execute(TracksResponse response) {
                            if (response.collection != null) {
                                response.filterOutBlockedSongs();

                                // Unlike the genre cache, the stored response holds only the
                                // latest page, which is all the paginator needs for the next URL.
                                AppState.getInstance().lastSearchResponse = response;
                                AppState.getInstance().searchTracks.addAll(response.collection);

                                searchTracksAdapter.notifyDataSetChanged();
                            }
                            isLoading = false;
                        }
                    });
                }
            }
        }

        @Override
        public boolean isLoading() {
            return isLoading;
        }

        @Override
        public boolean hasLoadedAllItems() {
            return false;
        }
    };

    /**
     * Each adapter is checked because an event can arrive before onCreateView has created them.
     */
    public void refreshAdapters() {
        Log.i("SEARCH FRAGMENT", "UI UPDATE BEGIN");

        if (browserAdapter != null) {
            Log.i("SEARCH FRAGMENT", "browser adapter refreshed");
            browserAdapter.notifyDataSetChanged();
        }

        if (browserTracksAdapter != null) {
            Log.i("SEARCH FRAGMENT", "browser tracks adapter refreshed");
            browserTracksAdapter.notifyDataSetChanged();
        }

        if (searchTracksAdapter != null) {
            Log.i("SEARCH FRAGMENT", "search adapter refreshed");
            searchTracksAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // Ads are requested before super.onResume; refreshAdapters then redraws from AppState and
        // navigation follows the query field's focus.
        loadAds();

        super.onResume();
        refreshAdapters();

        if (mQueryEditText.hasFocus()) {
            interactionListener.setNavigationVisibility(View.GONE);
        } else {
            interactionListener.setNavigationVisibility(View.VISIBLE);
        }

        Log.i("FRAGMENT_LIFECYCLE", "Search Fragment Resumed");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible to the user while already resumed, the resume steps
        // run again.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Each list requests ads only when it has tracks and shouldLoadAds allows it for that list's
     * preference key; both lists use the same ad unit id from remote config.
     */
    private void loadAds() {
        RequestParameters requestParameters = AppState.getInstance().getAdRequestParameters();

        if (browserTracksAdAdapter != null
                && browserTracksAdapter.getCount() > 0
                && AppState.getInstance().shouldLoadAds("genre_ads_last_loaded")
                ) {
            browserTracksAdAdapter.loadAds(AppState.getInstance().remoteConfig.getString("mopubSearchNativeAdId"), requestParameters);

            Log.i("NATIVE_ADS", "LOAD GENRE ADS");
        }

        if (searchAdAdapter != null
                && searchTracksAdapter.getCount() > 0
                && AppState.getInstance().shouldLoadAds("search_ads_last_loaded")
                ) {
            searchAdAdapter.loadAds(AppState.getInstance().remoteConfig.getString("mopubSearchNativeAdId"), requestParameters);

            Log.i("NATIVE_ADS", "LOAD SEARCH ADS");
        }
    }

    MoPubNativeAdLoadedListener genreAdLoadedListener = new MoPubNativeAdLoadedListener() {
        @Override
        public void onAdLoaded(int i) {
            Log.i("GENRE_ADS", String.format("AD LOADED: %d", i));

            // Stores the load time under the same key loadAds checks, only while shouldLoadAds
            // still allows loading, so later ads in the same round leave it unchanged.
            if (AppState.getInstance().shouldLoadAds("genre_ads_last_loaded")) {
                AppState.getInstance().editor.putLong("genre_ads_last_loaded", new Date().getTime()).apply();
                Log.i("GENRE_NATIVE_ADS", "LOAD TIME UPDATED");
            }
        }

        @Override
        public void onAdRemoved(int i) {

        }
    };

    MoPubNativeAdLoadedListener searchAdLoadedListener = new MoPubNativeAdLoadedListener() {
        @Override
        public void onAdLoaded(int i) {
            Log.i("SEARCH_ADS", String.format("AD LOADED: %d", i));

            // Same time stamping for search ads, under the search key.
            if (AppState.getInstance().shouldLoadAds("search_ads_last_loaded")) {
                AppState.getInstance().editor.putLong("search_ads_last_loaded", new Date().getTime()).apply();
                Log.i("SEARCH_NATIVE_ADS", "LOAD TIME UPDATED");
            }
        }

        @Override
        public void onAdRemoved(int i) {

        }
    };

    @Override
    public void onDestroyView() {
        // Ad adapters are destroyed with the view; onCreateView builds new ones.
        destroyAds();

        super.onDestroyView();
        Log.i("FRAGMENT_LIFECYCLE", "Search Fragment Destroyed");
    }

    public void destroyAds() {
        if (browserTracksAdAdapter != null) {
            browserTracksAdAdapter.destroy();
        }

        if (searchAdAdapter != null) {
            searchAdAdapter.destroy();
        }
    }

    /**
     * Besides hiding the keyboard this always shows the navigation bar again.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mQueryEditText.getWindowToken(), 0);
        interactionListener.setNavigationVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement SearchInteractionListener; otherwise attaching
            // fails with a ClassCastException naming the host.
            interactionListener = (SearchInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Replaces the host with the no-op listener instead of null.
        interactionListener = emptyListener;
    }

    /**
     * Implemented by the host: it shows tutorial messages, shows or hides the navigation bar, and
     * decides whether a played track triggers the related-tracks prompt.
     */
    public interface SearchInteractionListener {
        public void showTutorialMessage(String messageTitle, String messageText, String buttonText, TutorialMessageType tutorialMessageType);

        public void setNavigationVisibility(int visibility);

        public boolean shouldShowRelatedPrompt(Track track);
    }

    public boolean resetIfEmpty() {
        // Computed before clearing: true only when both search results and genre tracks were
        // already empty. Either way, both the genre and the query are cleared and navigation is
        // shown.
        boolean result = AppState.getInstance().searchTracks.isEmpty() && AppState.getInstance().genreTracks.isEmpty();

        clearGenreSelection();
        clearSearchQuery();
        interactionListener.setNavigationVisibility(View.VISIBLE);

        return result;
    }
}
