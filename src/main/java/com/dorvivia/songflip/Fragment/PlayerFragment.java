/*
 * Shows the now-playing track, with share and add-to-playlist buttons, above a list of related
 * tracks mixed with native ads. The related list lives in AppState. loadRelatedTracks() serves it
 * from relatedCache, or asks ApiManager.createStation with a RelatedTracksCallback, which filters,
 * sorts, caches and publishes the tracks and then posts RelatedQueryDone. onMessageEvent reacts to
 * these EventBus messages by toggling the progress container, refreshing the adapter and
 * requesting ads. A long press on a related track restarts that cycle seeded by the pressed track,
 * and loadMoreListener appends further pages through the next URL of lastRelatedResponse. onAttach
 * must supply the listener and onCreateView must build both adapters before onResume runs.
 */
package com.dorvivia.songflip.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.crashlytics.android.Crashlytics;
import com.dorvivia.songflip.Adapter.BrowserTracksAdapter;
import com.dorvivia.songflip.Fragment.Dialog.EditPlaylistsDialogFragment;
import com.dorvivia.songflip.Model.Command;
import com.dorvivia.songflip.Model.MessageEvent;
import com.dorvivia.songflip.Model.MessageEventType;
import com.dorvivia.songflip.Model.RelatedResponse;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.Model.TrackSourceType;
import com.dorvivia.songflip.Model.TracksResponse;
import com.dorvivia.songflip.Util.Analytics;
import com.dorvivia.songflip.Util.AppState;
import com.dorvivia.songflip.Util.Networking.ApiManager;
import com.dorvivia.songflip.Util.Networking.ApiManagerWeb;
import com.hypermedia.songflip.R;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.InMobiNativeAdRenderer;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.Collections;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerFragment extends Fragment {

  public static PlayerFragment newInstance() {
    PlayerFragment fragment = new PlayerFragment();
    return fragment;
  }

  /**
   * tracksAdapter holds the related tracks. adAdapter wraps it and inserts ad rows, so list
   * positions differ from track indices.
   */
  BrowserTracksAdapter tracksAdapter;
  MoPubAdAdapter adAdapter;

  /*
   * Related Tracks events
   */

  @Subscribe
  public void onMessageEvent(MessageEvent event) {
    // @Subscribe sets no threadMode, so this runs on whichever thread posted the event; only the
    // RelatedTracksUpdate case hops to the UI thread itself.
    switch (event.eventType) {
      case RelatedQueryStarted:
        // The progress container replaces the list while a related query is in flight.
        mProgressBarContainer.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        break;

      case RelatedQueryDone:
        mProgressBarContainer.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        tracksAdapter.notifyDataSetChanged();
        // Ads are requested only after the list is filled, because loadRelatedAds() skips an empty
        // adapter.
        loadRelatedAds();
        break;

      case RefreshRelated:
        tracksAdapter.notifyDataSetChanged();
        break;

      case RelatedTracksUpdate:
        // Reloads only while the fragment is attached and showing, and only for plan type 2, the
        // same plan check that gates loadRelatedTracks() and loadRelatedAds().
        if (getActivity() != null && isVisible() && listener.getPlanType() == 2) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              updateNowPlaying();
              loadRelatedTracks();
            }
          });
        }
        break;

      default:
        break;
    }
  }

  /*
   * Callback for browse station returning related tracks response
   */

  public class RelatedTracksCallback implements Command {
    /**
     * The seed track of the request. It becomes the relatedCache key and the track stored in
     * lastRelatedResponse, so later cache hits and pages are filed under it.
     */
    Track track;

    public RelatedTracksCallback(Track track) {
      this.track = track;
    }

    @Override
    public void execute(Object data) {
      // data must be a TracksResponse; any other type throws ClassCastException here.
      onRelatedTracksResponse((TracksResponse) data);
    }

    public void onRelatedTracksResponse(TracksResponse response) {
      if (response != null) {
        if (response.collection != null) {
          // Blocked songs are removed before sorting and caching, so later cache hits can be shown
          // without filtering again.
          response.filterOutBlockedSongs();
          // Sort related tracks
          JSONObject relatedQueryParams = AppState.parseJsonObject(AppState.getInstance().config.getString("relatedQueryParams"));

          // Sorting is optional. An empty config object skips it. A config that lacks
          // sortByPlayCount throws a JSONException, which is logged and leaves the server order.
          // Collections.sort uses Track's own compareTo.
          if (relatedQueryParams.length() > 0) {
            try {
              boolean sortByPlayCount = relatedQueryParams.getBoolean("sortByPlayCount");
              if (sortByPlayCount) {
                Collections.sort(response.collection);
                Log.i("RELATED", "SORT BY PLAY COUNT");
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
          // lastRelatedResponse keeps the seed track and this page so loadMoreListener can fetch
          // the next page. The cache entry lets a long press or resume on the same track skip the
          // network.
          AppState.getInstance().lastRelatedResponse = new RelatedResponse(track, response);
          AppState.getInstance().relatedCache.put(track.getId(), response);

          // show related tracks
          AppState.getInstance().setRelatedTracks(response.collection);
          // Playback position moves to the top of the new related list.
          AppState.getInstance().setCurrentTrackIndex(0);

          // onMessageEvent handles this by hiding the progress container, refreshing the list and
          // requesting ads.
          EventBus.getDefault().post(new MessageEvent(MessageEventType.RelatedQueryDone));
        }
      }
      // Scrolls to the top whether or not the response carried tracks.
      mListView.smoothScrollToPosition(0);
    }
  }


  /**
   * Set in onAttach and swapped for emptyListener in onDetach, so calls made after detach reach
   * no-op methods instead of a null reference.
   */
  private OnFragmentInteractionListener listener;
  /**
   * Its plan type of 0 fails every plan-type-2 check, so a detached fragment loads neither related
   * tracks nor ads.
   */
  private static OnFragmentInteractionListener emptyListener = new OnFragmentInteractionListener() {
    @Override
    public boolean onRelatedTrackSelected(Track node, int index) {
      return false;
    }

    @Override
    public int getPlanType() {
      return 0;
    }

    @Override
    public void shareOnFacebook(boolean fromNewSongBroadcast) {
    }

    @Override
    public void shareOnTwitter(boolean fromNewSongBroadcast) {
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registration lasts only from onStart to onStop, so events posted while the fragment is
    // stopped are missed; the loadRelatedTracks() call in onResume catches up.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  @BindView(R.id.list_view)
  ListView mListView;

  @BindView(R.id.add_delete)
  ImageView mAddDelete;

  @BindView(R.id.twitter)
  ImageView mTwitter;

  @BindView(R.id.facebook)
  ImageView mFacebook;

  @BindView(R.id.progress_bar_container)
  LinearLayout mProgressBarContainer;

  @BindView(R.id.now_playing_label)
  TextView mNowPlayingLabel;

  @BindView(R.id.now_playing_image)
  ImageView mNowPlayingImage;

  @BindView(R.id.now_playing_title)
  TextView mNowPlayingTitle;

  @BindView(R.id.now_playing_artist)
  TextView mNowPlayingArtist;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    Log.i("PLAYER_LIFECYCLE", "CREATE_VIEW");

    View rootView = inflater.inflate(R.layout.fragment_player, container, false);
    // Fills the @BindView fields and wires onClick; every view field is null until this runs.
    ButterKnife.bind(this, rootView);

    // NATIVE ADS start
    ViewBinder viewBinder = AppState.getInstance().getNativeAdViewBinder();
    // Server positioning places ad rows where the ad unit's remote settings say, not at fixed
    // indices.
    MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = MoPubNativeAdPositioning.serverPositioning();

    InMobiNativeAdRenderer inmobiAdRenderer = new InMobiNativeAdRenderer(viewBinder);
    MoPubAdRenderer googleAdRenderer = new GooglePlayServicesAdRenderer(viewBinder);

    FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(viewBinder);

    MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

    // The adapter is built over the list that AppState.relatedTracks refers to at this moment.
    tracksAdapter = new BrowserTracksAdapter(getActivity(), AppState.getInstance().relatedTracks, this);

    // ad adapter

    adAdapter = new MoPubAdAdapter(getActivity(), tracksAdapter, adPositioning);
    // Registers one renderer per ad network plus the static MoPub renderer. All share one view
    // binder, so every ad fills the same row layout.
    adAdapter.registerAdRenderer(googleAdRenderer);
    adAdapter.registerAdRenderer(inmobiAdRenderer);
    adAdapter.registerAdRenderer(facebookAdRenderer);
    adAdapter.registerAdRenderer(adRenderer);
    adAdapter.setAdLoadedListener(adLoadedListener);
    // NATIVE ADS end

    ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.player_header_filler_view, mListView, false);
    TextView mRelatedTracksLabel = (TextView) headerView.findViewById(R.id.related_tracks_label);
    mRelatedTracksLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/FF_DIN_Condensed_Bold.otf"));
    mListView.addHeaderView(headerView, null, false);

    ViewGroup footerView = (ViewGroup) inflater.inflate(R.layout.footer_filler_view, mListView, false);
    mListView.addFooterView(footerView, null, false);

    mListView.setAdapter(adAdapter);
    mListView.setOnItemClickListener(itemClickListener);
    mListView.setOnItemLongClickListener(itemLongClickListener);

    com.f.a_2.a(mListView, loadMoreListener).b();

    mNowPlayingLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/FF_DIN_Condensed_Bold.otf"));
    mNowPlayingTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/FF_DIN_Condensed_Regular.otf"));
    mNowPlayingArtist.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/FF_DIN_Condensed_Regular.otf"));
    mNowPlayingTitle.setSelected(true);

    // Fills the now-playing header before the view is first shown.
    updateNowPlaying();
    return rootView;
  }

  @OnClick({R.id.twitter, R.id.add_delete, R.id.facebook})
  public void onClick(View v) {
    // There is nothing to save or share without a current track, and this guard covers all three
    // buttons.
    if (AppState.getInstance().currentTrack == null) {
      return;
    }
    switch (v.getId()) {
      case R.id.add_delete:
        Track track = AppState.getInstance().currentTrack;
        if (track != null) {
          EditPlaylistsDialogFragment editPlaylistsDialogFragment = new EditPlaylistsDialogFragment();
          Bundle bundle = new Bundle();
          // The dialog reads mode 1 and the serialized track. On dismiss the plus/checkmark icon
          // and the list are refreshed, since the track's saved state may have changed.
          bundle.putInt("edit_playlist_mode", 1);
          bundle.putString("track_to_add", track.serialize());
          editPlaylistsDialogFragment.setArguments(bundle);
          editPlaylistsDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              updateNowPlaying();
              tracksAdapter.notifyDataSetChanged();

              Analytics.logEvent("Player", "Track Added to Playlist");
            }
          });
          getFragmentManager().beginTransaction().add(editPlaylistsDialogFragment, "dialog").commit();
        }
        break;

      case R.id.twitter:
        // Passes false for makePost to the host's share handler.
        listener.shareOnTwitter(false);
        Analytics.logEvent("Player", "Tweet Tapped");
        break;

      case R.id.facebook:
        listener.shareOnFacebook(false);
        Analytics.logEvent("Player", "Facebook Tapped");
        break;
    }
  }

  private void updateNowPlaying() {

    // This method mirrors AppState on each call (from onCreateView, onResume, clicks and
    // dismissals). Artwork is skipped when no activity is attached, because Glide is bound to it.
    if (AppState.getInstance().currentTrack != null) {
      // load artwork
      if (getActivity() != null) {
        try {
          if (!AppState.getInstance().shouldTransformArtwork()) {
            Glide.with(getActivity()).load(AppState.getInstance().currentTrack.getArtworkUrlSmall()).a(R.drawable.app_icon_placeholder).a().into(mNowPlayingImage);
          } else {
            Glide.with(getActivity()).load(AppState.getInstance().currentTrack.getArtworkUrlSmall())
                    .a(new Transformation[]{new b.a.a.a.a.b_2(getActivity(), 7.5F)})
                    .into(mNowPlayingImage);
          }
        } catch (Exception e) {
          Crashlytics.logException(e);
          e.printStackTrace();
        }
      }
      mNowPlayingTitle.setText(AppState.getInstance().currentTrack.title);
      mNowPlayingArtist.setText(AppState.getInstance().currentTrack.getArtist());
      mAddDelete.setVisibility(View.VISIBLE);

      mTwitter.setVisibility(View.VISIBLE);
      mFacebook.setVisibility(View.VISIBLE);

      // show add or delete
      if (AppState.getInstance().savedTrackIds.contains(AppState.getInstance().currentTrack.getId())) {
        mAddDelete.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.checkmark));
      } else {
        mAddDelete.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.plus));
      }

    } else {
      // With no current track, all three action buttons are hidden.
      mAddDelete.setVisibility(View.GONE);
      mTwitter.setVisibility(View.GONE);
      mFacebook.setVisibility(View.GONE);
    }
  }

  AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
      try {
        // parent's adapter includes the header, so the raw position is used here, while the index
        // below needs adjusting.
        Track track = (Track) parent.getAdapter().getItem(position);
        // Marking the source as related stops loadRelatedTracks() from replacing the list the user
        // is now playing from.
        AppState.getInstance().setTrackSource(TrackSourceType.TrackSourceRelated);
        // tracksAdapter index needs to account for the header and ads
        AppState.getInstance().setCurrentTrackIndex(adAdapter.getOriginalPosition(position - ((ListView) parent).getHeaderViewsCount()));
        // The listener receives the raw list position, not the adjusted track index.
        listener.onRelatedTrackSelected(track, position);
        tracksAdapter.notifyDataSetChanged();
        updateNowPlaying();

        Analytics.logEvent("Player", "Related Track Tapped");
      } catch (Exception e) {
        // Failures are reported to Crashlytics and the tap is otherwise ignored.
        Crashlytics.logException(e);
        e.printStackTrace();
      }
    }
  };

  AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      // A long press reseeds the related list with tracks related to the pressed one. Returning
      // true consumes the press so no item click follows.
      try {
        // The list position counts the header and ads; tracksAdapter's does not.
        Track track = tracksAdapter.getItem(adAdapter.getOriginalPosition(position - ((ListView) parent).getHeaderViewsCount()));
        TracksResponse response = AppState.getInstance().relatedCache.get(track.getId());

        // Posted before either branch, so the progress container shows for both the cached and the
        // fetched path.
        EventBus.getDefault().post(new MessageEvent(MessageEventType.RelatedQueryStarted));

        // On a cache hit, Done is posted at once; on a miss, RelatedTracksCallback posts it when
        // the station request returns.
        if (response != null) {
          AppState.getInstance().lastRelatedResponse = new RelatedResponse(track, response);
          AppState.getInstance().setRelatedTracks(response.collection);
          AppState.getInstance().setCurrentTrackIndex(0);

          EventBus.getDefault().post(new MessageEvent(MessageEventType.RelatedQueryDone));
          mListView.smoothScrollToPosition(0);
        } else {
          ApiManager.createStation(track, null, null, null, new RelatedTracksCallback(track));
        }
        Analytics.logEvent("Player", "Long Click Related Tracks");
      } catch (Exception e) {
        Crashlytics.logException(e);
        e.printStackTrace();
      }
      return true;
    }
  };

  com.f.b_2 loadMoreListener = new com.f.b_2() {
    // Set to true when a next page is requested and back to false when its callback runs; b()
    // reports it.
    boolean loading;

    @Override
    public void a() {
      // Paging continues from lastRelatedResponse; with no response or no next URL nothing
      // happens.
      RelatedResponse relatedResponse = AppState.getInstance().lastRelatedResponse;
      if (relatedResponse != null) {
        String url = relatedResponse.response.getNextUrl();
        if (url != null) {
          // Only next URLs containing api-v2 are fetched through ApiManagerWeb; any other URL is
          // ignored and loading stays unchanged.
          if (url.contains("api-v2")) {
            loading = true;
            ApiManagerWeb.fetchTracks(url, new Command() {
              @Override
              public void execute(Object data) {
                onRelatedTracksResponse((TracksResponse) data);
              }

              public void onRelatedTracksResponse(TracksResponse response) {
                if (response.collection != null) {
                  response.filterOutBlockedSongs();
                  // Sort related tracks
                  JSONObject relatedQueryParams = AppState.parseJsonObject(AppState.getInstance().config.getString("relatedQueryParams"));
                  if (relatedQueryParams.length() > 0) {
                    try {
                      boolean sortByPlayCount = relatedQueryParams.getBoolean("sortByPlayCount");
                      if (sortByPlayCount) {
                        Collections.sort(response.collection);
                        Log.i("RELATED", "SORT BY PLAY COUNT");
                      }
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                  }
                  // The new page is appended to AppState.relatedTracks, so the list grows at the
                  // bottom.
                  AppState.getInstance().relatedTracks.addAll(response.collection);

                  // create a new relatedResponse
                  AppState.getInstance().lastRelatedResponse = new RelatedResponse(relatedResponse.track, response);

                  // Earlier pages are prepended to this same collection, so the cache entry and
                  // lastRelatedResponse hold the whole list. Example: 20 cached tracks plus a new
                  // page of 20 gives a 40-track entry whose next URL is the new page's; the next
                  // page then prepends those 40.
                  response.collection.addAll(0, relatedResponse.response.collection);

                  AppState.getInstance().relatedCache.put(relatedResponse.track.getId(), response);
                  tracksAdapter.notifyDataSetChanged();
                }
                // Cleared even when the page had no collection, so a later a() call can fetch
                // again.
                loading = false;
              }
            });
          }
        }
      }
    }

    @Override
    public boolean b() {
      return loading;
    }

    @Override
    public boolean c() {
      // Always returns false.
      return false;
    }
  };


  // NATIVE ADS BEGIN

  MoPubNativeAdLoadedListener adLoadedListener = new MoPubNativeAdLoadedListener() {

    @Override
    public void onAdRemoved(int position) {
    }

    @Override
    public void onAdLoaded(int position) {
      // The time is written only when isIntervalElapsed reports the interval over for this key.
      // loadRelatedAds() checks the same key, so the next request waits a full interval.
      if (AppState.getInstance().isIntervalElapsed("related_ads_last_loaded")) {
        AppState.getInstance().prefsEditor.putLong("related_ads_last_loaded", (new Date()).getTime()).apply();
        Log.i("RELATED_NATIVE_ADS", "LOAD TIME UPDATED");
      }
    }
  };


  private void loadRelatedAds() {
    // Needs a built ad adapter, at least one track and an elapsed interval, and then plan type 2,
    // before loading the configured related ad unit.
    if (adAdapter != null && tracksAdapter.getCount() > 0 && AppState.getInstance().isIntervalElapsed("related_ads_last_loaded")) {
      if (listener.getPlanType() == 2) {
        adAdapter.loadAds(AppState.getInstance().config.getString("mopubRelatedNativeAdId"), AppState.getInstance().getNativeAdRequestParameters());
        Log.i("NATIVE_ADS", "LOAD RELATED TRACKS ADS");
      }
    }
  }

  // NATIVE ADS END


  private void loadRelatedTracks() {

    // no related tracks
    if (AppState.getInstance().currentTrack == null || AppState.getInstance().currentTrack.getStationUrn() == null) return;

    // Reached only when the current track has a station urn. Other plan types get no related
    // tracks.
    if (listener.getPlanType() != 2) return;

    // Fetches only when playback is not from the related list, or when that list is empty.
    // Example: after a related-track tap, trackSource is TrackSourceRelated, so a resume keeps the
    // list unless it is empty.
    if (AppState.getInstance().trackSource != TrackSourceType.TrackSourceRelated || (tracksAdapter != null && tracksAdapter.isEmpty())) {

      Log.i("PLAYER", "RELATED TRACKS REQUIREMENTS SATISFIED");

      // may be cached
      EventBus.getDefault().post(new MessageEvent(MessageEventType.RelatedQueryStarted));

      // Cache entries are keyed by track id, the same key RelatedTracksCallback and
      // loadMoreListener write under.
      TracksResponse response = AppState.getInstance().relatedCache.get(AppState.getInstance().currentTrack.getId());
      if (response != null) {
        Log.i("PLAYER", "RELATED TRACKS CACHED");
        Log.i("PLAYER", AppState.getInstance().currentTrack.getId());
        AppState.getInstance().lastRelatedResponse = new RelatedResponse(AppState.getInstance().currentTrack, response);
        AppState.getInstance().setRelatedTracks(response.collection);
        AppState.getInstance().setCurrentTrackIndex(0);
        mListView.smoothScrollToPosition(0);
        EventBus.getDefault().post(new MessageEvent(MessageEventType.RelatedQueryDone));
      } else {
        Log.i("PLAYER", "CREATING STATION");
        ApiManager.createStation(AppState.getInstance().currentTrack, null, null, null, new RelatedTracksCallback(AppState.getInstance().currentTrack));
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // tracksAdapter is created in onCreateView, which precedes onResume, so the refresh below has
    // an adapter to notify.
    loadRelatedTracks();
    tracksAdapter.notifyDataSetChanged();
    updateNowPlaying();
    Log.i("PLAYER_FRAGMENT", "ON RESUME");
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // this will be called on a fragment every time a fragment is made to appear or disappear on the screen.
    if (isVisibleToUser && isResumed()) {
      onResume();
      Log.i("PLAYER", "FRAGMENT VISIBLE");
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement the listener; otherwise attaching fails with a RuntimeException.
    if (context instanceof OnFragmentInteractionListener) {
      listener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
              + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = emptyListener;
  }

  @Override
  public void onDestroyView() {
    // Releases the ad adapter together with the view; the next onCreateView builds a new one.
    if (adAdapter != null) {
      adAdapter.destroy();
    }
    super.onDestroyView();
  }

  /**
   * Implemented by the host activity. It handles sharing and related-track taps (which receive the
   * raw list position) and supplies the plan type, where 2 enables related tracks and ads.
   */
  public interface OnFragmentInteractionListener {
    void shareOnTwitter(boolean makePost);

    boolean onRelatedTrackSelected(Track relatedTrack, int position);

    int getPlanType();

    void shareOnFacebook(boolean makePost);
  }

}
