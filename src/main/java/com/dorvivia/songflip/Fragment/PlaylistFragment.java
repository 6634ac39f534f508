/*
 * Shows the current playlist from the shared AppState as a drag-reorderable list and keeps
 * AppState's current track index and track source in step with taps and moves. A tap sets the
 * playlist as the source and the tapped index, then tells the host activity through
 * TrackTapListener. A drag writes the reordered tracks back and shifts the current index. Content
 * is refreshed on resume, on becoming visible, on closing the playlists dialog and on
 * RefreshPlaylist events received between onStart and onStop.
 */
package com.dorvivia.songflip.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvivia.songflip.Adapter.PlaylistTrackAdapter;
import com.dorvivia.songflip.Fragment.Dialog.EditPlaylistsDialogFragment;
import com.dorvivia.songflip.Model.MessageEvent;
import com.dorvivia.songflip.Model.MessageEventType;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.Model.TrackSourceType;
import com.dorvivia.songflip.Util.Analytics;
import com.dorvivia.songflip.Util.AppState;
import com.dorvivia.songflip.Util.TapZoneDraggableManager;
import com.hypermedia.songflip.R;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PlaylistFragment extends Fragment {

    /**
     * Installed on detach so that a late tap calls a listener that does nothing rather than the
     * departed activity.
     */
    private static TrackTapListener noOpListener = new TrackTapListener() {
        @Override
        public boolean onTrackTapped(Track track, int position) {
            return false;
        }
    };

    public interface TrackTapListener {
        boolean onTrackTapped(Track track, int position);
    }

    public PlaylistFragment.TrackTapListener listener;

    @BindView(R.id.dynamiclistview)
    DynamicListView mDynamicListView;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.header_view)
    RelativeLayout headerView;

    PlaylistTrackAdapter adapter;

    public static PlaylistFragment newInstance() {
        PlaylistFragment fragment = new PlaylistFragment();
        return fragment;
    }

    public PlaylistFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so bus events reach this fragment only while it is
        // started.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if(event.eventType == MessageEventType.RefreshPlaylist) {
            refreshContent();
            scrollToCurrentTrack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("PLAYLIST_LIFECYCLE", "CREATE_VIEW");
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
        ButterKnife.bind(this, rootView);
        // The typeface is loaded from assets each time the view is created, and the asset must
        // exist or view creation fails.
        title.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/FF_DIN_Condensed_Medium.otf"));

        // The adapter starts from the tracks of the playlist that is current when the view is
        // created; later changes arrive through refreshContent.
        adapter = new PlaylistTrackAdapter(getActivity(), AppState.getInstance().getCurrentPlaylist().tracks);

        ViewGroup footerView = (ViewGroup) inflater.inflate(R.layout.footer_filler_view, mDynamicListView, false);
        // The filler footer is added as not selectable so it cannot be tapped, and it sits after
        // the tracks so list positions still equal track indexes.
        mDynamicListView.addFooterView(footerView, null, false);
        mDynamicListView.a();
        mDynamicListView.setScrollSpeed(4);
        mDynamicListView.setDraggableManager(new TapZoneDraggableManager(R.id.right_control_tap_zone));
        mDynamicListView.setOnItemClickListener(itemClickListener);
        mDynamicListView.setOnItemMovedListener(new TrackMoveListener(adapter));
        // The footer is added before the adapter is set, which older Android versions require.
        mDynamicListView.setAdapter(adapter);

        return rootView;
    }

    @OnClick({R.id.edit, R.id.playlists_menu})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                // The editing flag lives in AppState, so it outlasts this view and can be read
                // beyond this fragment; notifying the adapter makes the visible rows redraw.
                AppState.getInstance().isEditing = !AppState.getInstance().isEditing;
                adapter.notifyDataSetChanged();
                Analytics.trackEvent("Playlist", "Edit Tapped");
                break;
            case R.id.playlists_menu:
                EditPlaylistsDialogFragment editFragment = new EditPlaylistsDialogFragment();
                Bundle args = new Bundle();
                args.putInt("edit_playlist_mode",0);
                editFragment.setArguments(args);
                // Refreshing on dismiss picks up any playlist or title change made inside the
                // dialog.
                editFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        refreshContent();
                    }
                });
                getFragmentManager().beginTransaction().add(editFragment, "dialog").commit();
                Analytics.trackEvent("Playlist", "Menu Tapped");
                break;
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Once a footer is added, the list's adapter wraps ours, so the item is read through
            // it; position i still matches the track index.
            Track track = (Track) mDynamicListView.getAdapter().getItem(i);
            // AppState is updated before the host is told, so the host can read the new source and
            // index.
            AppState.getInstance().setTrackSource(TrackSourceType.TrackSourcePlaylist);
            AppState.getInstance().setCurrentTrackIndex(i);

            listener.onTrackTapped(track, i);
            adapter.notifyDataSetChanged();
            scrollToCurrentTrack();

            // Any exception from analytics is printed and swallowed so the tap handling still
            // completes.
            try {
                Analytics.trackEvent("Playlist", "Track Tapped", track.title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void scrollToCurrentTrack() {
        // An index at or past the end is skipped: with 5 tracks, index 5 does not scroll, which
        // covers a playlist that shrank.
        if(AppState.getInstance().currentTrackIndex < AppState.getInstance().getCurrentPlaylist().tracks.size()) {
            // The top offset is the result image size rounded to whole pixels, so a dimension of
            // 56.4 gives 56.
            int listResultHeight = Math.round(getResources().getDimension(R.dimen.result_image_size));
            mDynamicListView.smoothScrollToPositionFromTop(AppState.getInstance().currentTrackIndex, listResultHeight);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshContent();

        // Content is always refreshed, but the list jumps to the current track only when the
        // playlist is the active track source.
        if(AppState.getInstance().trackSource == TrackSourceType.TrackSourcePlaylist)
        {
            scrollToCurrentTrack();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Re-run the resume logic when the page becomes visible while already resumed
        if (isVisibleToUser && isResumed())
        {
            onResume();
        }
    }

    public void refreshContent() {
        // Without an activity, before attach or after detach, nothing is refreshed.
        if(getActivity()!=null)
        {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The adapter is null before onCreateView and the title is also null after
                    // unbind, so each is checked inside the posted task. That task runs on the UI
                    // thread even when refreshContent is called from the bus thread.
                    if(adapter != null) {
                        adapter.refreshTracks();
                    }
                    if(title != null) {
                        title.setText(AppState.getInstance().getCurrentPlaylist().title);
                    }
                }
            });
        }
    }

    private class TrackMoveListener implements OnItemMovedListener {
        private final PlaylistTrackAdapter adapter;

        TrackMoveListener(PlaylistTrackAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemMoved(int originalPosition, int newPosition) {
            List<Track>tracks = adapter.getTracks();
            // The adapter's reordered list is saved to AppState before the index is adjusted.
            AppState.getInstance().setPlaylistTracks(tracks);
            // The current index follows the playing track: it moves with it when it is dragged,
            // and shifts by one when another track is dragged across it.
            int currentIndex = AppState.getInstance().currentTrackIndex;
            if(currentIndex == originalPosition) {
                AppState.getInstance().setCurrentTrackIndex(newPosition);
            } else if (originalPosition < currentIndex && newPosition >= currentIndex) {
                AppState.getInstance().setCurrentTrackIndex(currentIndex - 1);
            } else if (originalPosition > currentIndex && newPosition <= currentIndex) {
                AppState.getInstance().setCurrentTrackIndex(currentIndex + 1);
            }
            adapter.notifyDataSetChanged();

            Analytics.trackEvent("Playlist", "Track Moved");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement TrackTapListener; otherwise attach fails with a
            // ClassCastException carrying the context's description.
            listener = (PlaylistFragment.TrackTapListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = noOpListener;
    }
}
