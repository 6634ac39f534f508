/*
 * Lists the user's playlists, each row showing artwork, title and track count, with an edit mode
 * that swaps the title for an editable field and fades in a delete tap zone. Titles are copied
 * from AppState.playlists into the titles array at construction and again by refreshPlaylists. The
 * edit field shows that cached copy, and its per-row TextWatcher writes edits back to both the
 * array and AppState at the holder's current position. Deleting goes through
 * AppState.deletePlaylist and then refreshPlaylists.
 */
package com.dorvivia.songflip.Adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.a.a.a.a.b_2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.dorvivia.songflip.Model.Playlist;
import com.dorvivia.songflip.Util.Analytics;
import com.dorvivia.songflip.Util.DemoTrackProvider;
import com.dorvivia.songflip.Util.AppState;
import com.hypermedia.songflip.R;

import java.util.List;

public class PlaylistsAdapter extends ArrayAdapter<Playlist> {
    private Context context;
    /**
     * Playlist titles by list position, copied from AppState.playlists; loadTitles replaces the
     * whole array.
     */
    private String[] titles;

    public PlaylistsAdapter(Context context, List<Playlist> items) {
        super(context, 0, items);
        this.context = context;
        loadTitles(); // pre-load all playlist titles
    }

    // Cache all playlist titles
    private void loadTitles() {
        List<Playlist> playlists = AppState.getInstance().playlists;
        int len = playlists.size();
        titles = new String[len];
        for (int i = 0; i < len; i++) {
            titles[i] = playlists.get(i).title;
        }
    }

    /**
     * One holder per inflated row, reused across positions. position is rewritten on every bind,
     * so callbacks that read it act on the row's current playlist. titleWatcher keeps the last
     * watcher added, so the next bind can remove it.
     */
    static class ViewHolder {
        int position;
        @BindView(R.id.container) RelativeLayout container;
        @BindView(R.id.playlist_image) ImageView albumArtImage;
        @BindView(R.id.playlist_title) TextView playlistTitle;
        @BindView(R.id.playlist_title_edit_text) EditText playlistTitleEditText;
        @BindView(R.id.track_count) TextView trackCount;
        @BindView(R.id.delete_tap_zone) LinearLayout delete;
        TextWatcher titleWatcher;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Determine Playlist
        Playlist playlist = getItem(position);

        // Instantiate Inflater
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Instantiate View Holder
        PlaylistsAdapter.ViewHolder holder;

        // Add View Holder
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.playlist_list_item, parent, false);
            holder = new PlaylistsAdapter.ViewHolder(convertView);

            // These listeners are set once per inflated row and shared by all rows; they find the
            // row they belong to through tags.
            holder.delete.setOnClickListener(deleteClickListener);

            // Format Fonts
            holder.playlistTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/FF_DIN_Condensed_Regular.otf"));
            holder.playlistTitleEditText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/FF_DIN_Condensed_Regular.otf"));
            holder.playlistTitleEditText.setOnKeyListener(titleKeyListener);
            holder.trackCount.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/FF_DIN_Condensed_Regular.otf"));
            convertView.setTag(holder);
        } else {
            holder = (PlaylistsAdapter.ViewHolder) convertView.getTag();
        }

        // Assign Holder Position
        holder.position = position;

        // Determine Animation Length
        int duration = context.getResources().getInteger(android.R.integer.config_longAnimTime);

        // Set Tags
        holder.delete.setTag(R.string.playlist_position, position);
        holder.delete.setTag(R.string.playlist_view_holder, holder);

        // Hide Delete Button
        holder.delete.setAlpha(0f);

        // Set Tag for Playlist Position
        holder.playlistTitleEditText.setTag(R.string.playlist_position, position);

        // Activate Edit Mode or Clear It
        if(AppState.getInstance().playlistEditMode) {
            holder.playlistTitleEditText.setVisibility(View.VISIBLE);
            holder.playlistTitle.setVisibility(View.GONE);
            holder.delete.setVisibility(View.VISIBLE);
            // setListener(null) matters here: animate() returns the same animator each time for
            // this view, so the GONE listener left by an earlier non-edit bind would otherwise run
            // at the end of this fade-in and hide the button.
            holder.delete.animate()
                    .alpha(1f)
                    .setDuration(duration)
                    .setListener(null);
        } else {
            holder.playlistTitleEditText.setVisibility(View.GONE);
            holder.playlistTitle.setVisibility(View.VISIBLE);

            // Fade Out Delete Button
            final LinearLayout delete = holder.delete;
            delete.animate()
                    .alpha(0f)
                    .setDuration(duration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            delete.setVisibility(View.GONE);
                        }
                    });
        }

        // Assign Title
        holder.playlistTitleEditText.setText(titles[position]);

        // Cache final reference to holder
        final PlaylistsAdapter.ViewHolder holder1 = holder;

        // Add Title Change Listener, in place of the one an earlier bind of this row added
        holder.playlistTitleEditText.removeTextChangedListener(holder.titleWatcher);
        holder.titleWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String playlistName = s.toString();
                // For example, typing "Road" into row 2 sets titles[2] and
                // AppState.playlists.get(2).title to "Road". holder1.position is read at the
                // moment the text changes.
                titles[holder1.position] = playlistName; // cache title
                AppState.getInstance().playlists.get(holder1.position).title = playlistName; // store title in AppState
            }
        };
        holder.playlistTitleEditText.addTextChangedListener(holder.titleWatcher);

        // Setup View
        String trackCount = playlist.tracks.size() + " songs";

        // Load Album Art
        if (!AppState.getInstance().isScreenshotMode()) {
            try {
                Glide.with(context)
                        .load(playlist.getArtworkUrl())
                        .a(R.drawable.app_icon_placeholder)
                        .into(holder.albumArtImage);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } else {
            // Overwrites the Playlist object's title and the count text with the demo values for
            // this position; the edit field was already filled from titles and keeps that text.
            DemoTrackProvider.ScreenshotPlaylist screenshotPlaylist = DemoTrackProvider.getPlaylist(position);
            playlist.title = screenshotPlaylist.title;
            trackCount = screenshotPlaylist.trackCount + " songs";

            try {
                Glide.with(context)
                        .load(playlist.getArtworkUrl())
                        .a(new b_2(context, 7.5f))
                        .into(holder.albumArtImage);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        // Set Playlist Title and Track Count
        holder.playlistTitle.setText(playlist.title);
        holder.trackCount.setText(trackCount);

        // Return View
        return convertView;
    }

    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the delete tap zone's ID is handled; a click from any other view falls through
            // the switch with no effect.
            switch (view.getId()) {
                case R.id.delete_tap_zone:
                    // Extract Playlist Position
                    int i = (int) view.getTag(R.string.playlist_position);

                    // Delete Playlist at Position i
                    AppState.getInstance().deletePlaylist(i);

                    // Refresh View
                    refreshPlaylists();

                    // Track Analytics Event
                    Analytics.trackEvent("Playlist Edit", "Playlist Deleted");
                    break;
            }
        }
    };

    View.OnKeyListener titleKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (view.getId() == R.id.playlist_title_edit_text) {
                // Acts only on the key-down of Enter, not the key-up. Returning false leaves the
                // key event unconsumed, so the EditText still gets its own handling.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    // Track Analytics Event
                    Analytics.trackEvent("Playlist Edit", "Playlist Name Edited");
                }
            }
            return false;
        }
    };

    /**
     * loadTitles must run before notifyDataSetChanged, so the rebinds that follow read the updated
     * titles array.
     */
    public void refreshPlaylists() {
        loadTitles(); // Cache playlist titles
        notifyDataSetChanged(); // Notify watchers of data set change
    }

}
