/*
 * Shows a list of Track items as search_result_item rows with artwork, title, artist and an add
 * control, and opens a playlist dialog when that control is tapped. getView inflates or recycles
 * each row and stores the row's current position on its tap zone. The shared onAddClickListener
 * reads that position back to find the Track and opens EditPlaylistsDialogFragment with the
 * serialized track. When the dialog is dismissed the list is refreshed, so the plus or checkmark
 * icon reflects AppState.addedTrackIds. The context must be a MainActivity, because the listener
 * casts it.
 */
package com.dorvivia.songflip.Adapter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.dorvivia.songflip.Activity.MainActivity;
import com.dorvivia.songflip.Fragment.Dialog.EditPlaylistsDialogFragment;
import com.dorvivia.songflip.Fragment.PlayerFragment;
import com.dorvivia.songflip.Fragment.SearchFragment;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.Util.Analytics;
import com.dorvivia.songflip.Util.DemoTrackProvider;
import com.dorvivia.songflip.Util.AppState;
import com.hypermedia.songflip.R;

import java.util.List;

public class BrowserTracksAdapter extends ArrayAdapter<Track> {

    private Context context;
    /**
     * Only used to choose which analytics event an add logs; fragments other than SearchFragment
     * or PlayerFragment log nothing.
     */
    private Fragment fragment;

    /**
     * One listener is shared by every row, so it tells rows apart solely through the position tag
     * written in getView.
     */
    View.OnClickListener onAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // When requiresShare returns true for this share type, the tap stops here and no
                // dialog opens.
                if (((MainActivity) context).requiresShare("share_type_playlist_tracks")) return;
                // getView rewrites this tag on every bind, so a recycled row reports its current
                // position; for example, a row first shown for 2 and reused for 9 yields 9.
                int position = (Integer) v.getTag(R.string.playlist_track_added_position);
                final Track track = getItem(position);

                EditPlaylistsDialogFragment dialog = new EditPlaylistsDialogFragment();
                Bundle args = new Bundle();
                args.putInt("edit_playlist_mode", 1);
                // The dialog receives the track as a serialized string in its arguments, together
                // with mode 1.
                args.putString("track_to_add", track.serialize());
                dialog.setArguments(args);
                // Redrawing all rows on dismiss lets a track that was just added switch from plus
                // to checkmark, since getView checks addedTrackIds.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        BrowserTracksAdapter.this.notifyDataSetChanged();
                    }
                });
                ((MainActivity) context).getSupportFragmentManager().beginTransaction().add(dialog, "dialog").commit();
                // Analytics errors are caught on their own after the dialog transaction has been
                // committed, so they are logged without reaching the outer handler.
                try {
                    if (fragment instanceof SearchFragment) {
                        Analytics.logEvent("Search", "Added To Playlist", track.title);
                    } else if (fragment instanceof PlayerFragment) {
                        Analytics.logEvent("Player", "Added Related Track To Playlist", track.title);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    };

    public BrowserTracksAdapter(Context context, List<Track> tracks, Fragment fragment) {
        // Resource id 0 because getView inflates rows itself.
        super(context, 0, tracks);
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //get data item for position
        final Track track = getItem(position);
        //check if using a recycled view, if not inflate the layout
        ViewHolder mViewHolder;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_result_item, parent, false);
            mViewHolder = new ViewHolder(convertView);

            // Attached only on inflation; recycled rows keep the same shared listener.
            mViewHolder.addTapZone.setOnClickListener(onAddClickListener);
            mViewHolder.titleTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/FF_DIN_Condensed_Regular.otf"));
            mViewHolder.artistTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/FF_DIN_Condensed_Regular.otf"));

            int colorFrom = ContextCompat.getColor(context, R.color.active_color_from);
            int colorTo = ContextCompat.getColor(context, R.color.active_color_to);

            // Built once per inflated row. It fades the container background from
            // active_color_from to active_color_to over 2000 ms and back, repeating forever.
            // ArgbEvaluator blends each colour channel separately, because stepping the packed int
            // directly would pass through unrelated colours.
            mViewHolder.colorAnimator = ObjectAnimator.ofInt(mViewHolder.container, "backgroundColor", colorFrom, colorTo);
            mViewHolder.colorAnimator.setDuration(2000);
            mViewHolder.colorAnimator.setEvaluator(new ArgbEvaluator());
            mViewHolder.colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mViewHolder.colorAnimator.setRepeatMode(ValueAnimator.REVERSE);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Alpha is reset to fully opaque on every bind, so whatever alpha a recycled row had
        // before does not carry over.
        mViewHolder.trackData.setAlpha((float) 1.0);

        mViewHolder.addTapZone.setTag(R.string.playlist_track_added_position, position);
        // The holder is stored under a second key beside the position, so code holding the tap
        // zone can reach the row's views.
        mViewHolder.addTapZone.setTag(R.string.playlist_view_holder, mViewHolder);
        // Checkmark for tracks already added, plus sign otherwise
        if (AppState.getInstance().addedTrackIds.contains(track.getId())) {
            mViewHolder.add.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.checkmark));
        } else {
            mViewHolder.add.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.plus));
        }

        // Outside screenshot mode, small artwork is loaded with the app icon as placeholder.
        if (!AppState.getInstance().isScreenshotMode()) {
            try {
                Glide.with(context)
                        .load(track.getArtworkUrlSmall())
                        .a(R.drawable.app_icon_placeholder)
                        .b()
                        .a(mViewHolder.albumArtImage);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        } else {
            // In screenshot mode the demo title and artist for this position are written onto the
            // Track itself, so they stay in the list's data. This requires track._embedded.user to
            // be non-null.
            DemoTrackProvider.DemoTrack demoTrack = DemoTrackProvider.getTrack(position);
            track.title = demoTrack.title;
            track._embedded.user.username = demoTrack.artist;
            try {
                Glide.with(context)
                        .load(track.getArtworkUrlSmall())
                        .a(new b.a.a.a.a.b_2(context, 7.5f))
                        .a(mViewHolder.albumArtImage);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        // Text is set after the screenshot branch so it shows any demo title written there.
        mViewHolder.titleTextView.setText(track.title);
        mViewHolder.artistTextView.setText(track.getArtist());

        return convertView;
    }

    /**
     * Holds one row's views plus its colour animator; the views are bound through
     * BrowserTracksAdapter$ViewHolder_ViewBinding and the Unbinder is not kept.
     */
    static class ViewHolder {
        @BindView(R.id.container)
        RelativeLayout container;
        @BindView(R.id.song_image)
        ImageView albumArtImage;
        @BindView(R.id.song_title)
        TextView titleTextView;
        @BindView(R.id.song_artist)
        TextView artistTextView;
        @BindView(R.id.track_data)
        LinearLayout trackData;
        @BindView(R.id.right_control_tap_zone)
        FrameLayout addTapZone;
        @BindView(R.id.right_control)
        ImageView add;

        /**
         * Not bound by ButterKnife; getView creates it once when the row is inflated.
         */
        ValueAnimator colorAnimator;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }


}
