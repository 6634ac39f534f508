/*
 * Binds each track of the current playlist to a list row with artwork, title, artist, a drag grip
 * and a delete button. getView reads the AppState singleton on every bind: trackEditMode chooses
 * between the grip and the delete button, currentTrackIndex together with currentTrack's ID
 * chooses the row whose background pulses, and screenshot mode swaps in demo titles and artists.
 * Each row stores its position in a tag on its delete button; the shared click listener reads it
 * back, calls a(pos), passes b() to AppState, calls refreshTracks and posts two EventBus messages.
 */
package com.dorvivia.songflip.Adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.a.a.a.a.b_2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.dorvivia.songflip.Model.MessageEvent;
import com.dorvivia.songflip.Model.MessageEventType;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.Util.Analytics;
import com.dorvivia.songflip.Util.DemoTrackProvider;
import com.dorvivia.songflip.Util.AppState;
import com.hypermedia.songflip.R;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlaylistTrackAdapter extends ArrayAdapter<Track> {
    private Context context;

    public PlaylistTrackAdapter(Context context, List<Track> items) {
        this.context = context;
        a(items);
    }

    /**
     * Holder of the row being bound. getView nulls and reassigns it at the start of each call, so
     * between calls it refers to the last row bound.
     */
    private ViewHolder currentHolder;

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Because hasStableIds returns true, the list treats this value as the row's identity across
     * data changes such as reordering; it comes from the Track's hashCode, not from the position.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Clear Current Holder
        currentHolder = null;

        // Determine Track
        Track track = getItem(position);

        // Instantiate Inflater
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Add View Holder
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_result_item, parent, false);
            // The setup from here to setTag runs once per inflated row. Recycled rows keep their
            // fonts, click listener and animator, so anything that depends on the position is set
            // after this branch, on every bind.
            currentHolder = new ViewHolder(convertView);

            // Format Fonts
            currentHolder.titleTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/FF_DIN_Condensed_Regular.otf"));
            currentHolder.artistTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/FF_DIN_Condensed_Regular.otf"));

            // Format Delete Button
            currentHolder.delete.setVisibility(View.GONE);
            currentHolder.delete.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.delete));
            currentHolder.delete.setOnClickListener(deleteClickListener);

            // Format Grip View
            currentHolder.gripView.setVisibility(View.VISIBLE);
            currentHolder.gripView.setDotSizeRadiusPx(5);

            // Setup Playing Track Animator
            int colorFrom = ContextCompat.getColor(context, R.color.active_color_from);
            int colorTo = ContextCompat.getColor(context, R.color.active_color_to);
            // Pulses the container background from colorFrom to colorTo in 2000 ms and back again,
            // without end, so one full cycle takes 4000 ms; ArgbEvaluator blends each color
            // channel separately.
            currentHolder.colorAnimator = ObjectAnimator.ofInt(currentHolder.container, "backgroundColor", colorFrom, colorTo);
            currentHolder.colorAnimator.setDuration(2000);
            currentHolder.colorAnimator.setEvaluator(new ArgbEvaluator());
            currentHolder.colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
            currentHolder.colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (ViewHolder) convertView.getTag();
        }

        // Clear Alpha
        currentHolder.container.setAlpha(1);

        // Store Position for Delete Button
        currentHolder.delete.setTag(R.string.playlist_track_added_position, position);

        // Store View Holder for Delete Button
        currentHolder.delete.setTag(R.string.playlist_view_holder, currentHolder);

        // Toggle Edit Controls
        int duration = context.getResources().getInteger(android.R.integer.config_longAnimTime);
        if(AppState.getInstance().trackEditMode) {
            // Starts the fade only while the grip is fully shown, so binding the same row again
            // during edit mode does not restart a fade that is already running or finished.
            if(currentHolder.gripView.getAlpha() == 1 && currentHolder.gripView.getVisibility() == View.VISIBLE) {
                final View gripView = currentHolder.gripView;
                currentHolder.gripView.animate()
                        .alpha(0f)
                        .setDuration(duration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The grip becomes GONE only after the fade ends, so the layout
                                // doesn't jump mid-animation. The view that faded is the one hidden.
                                gripView.setVisibility(View.GONE);
                            }
                        });
            }
            // Fades the button in from alpha 0 whenever it is hidden or transparent.
            // setListener(null) clears any listener left on this view's animator, because
            // animate() returns the same animator object for the view each time.
            if(currentHolder.delete.getAlpha() == 0 || currentHolder.delete.getVisibility() == View.GONE) {
                currentHolder.delete.setAlpha(0f);
                currentHolder.delete.setVisibility(View.VISIBLE);
                currentHolder.delete.animate()
                        .alpha(1f)
                        .setDuration(duration)
                        .setListener(null);
            }
        } else {
            currentHolder.gripView.setAlpha(1f);
            currentHolder.gripView.setVisibility(View.VISIBLE);
            currentHolder.delete.setVisibility(View.GONE);
        }

        // Indicate Currently Playing
        if (AppState.getInstance().currentTrackIndex == position) {
            if(AppState.getInstance().currentTrack != null && track.getId().equals(AppState.getInstance().currentTrack.getId())) {
                if (!currentHolder.colorAnimator.isStarted()) {
                    currentHolder.colorAnimator.start();
                }
            } else {
                // Stops the pulse and makes the background transparent, so a recycled row that was
                // pulsing carries no highlight into its new position.
                currentHolder.colorAnimator.end();
                currentHolder.colorAnimator.cancel();
                currentHolder.container.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            }
        } else {
            currentHolder.colorAnimator.end();
            currentHolder.colorAnimator.cancel();
            currentHolder.container.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }

        // Load Album Art
        if(!AppState.getInstance().isScreenshotMode()) {
            // Any exception from the artwork load is logged to Crashlytics and swallowed, so the
            // title and artist are still set below.
            try {
                Glide.with(context)
                        .load(track.getArtworkUrlSmall())
                        .a(R.drawable.app_icon_placeholder)
                        .a()
                        .into(currentHolder.albumArtImage);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } else {
            // Writes the demo title and artist for this position into the Track object itself, so
            // the change stays on the adapter's item after this bind.
            DemoTrackProvider.DemoTrack screenshotTrack = DemoTrackProvider.getTrack(position);
            track.title = screenshotTrack.title;
            track._embedded.user.username = screenshotTrack.artist;
            try {
                Glide.with(context)
                        .load(track.getArtworkUrlSmall())
                        .a(new b_2(context, 7.5f))
                        .into(currentHolder.albumArtImage);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        // Set Title and Artist
        currentHolder.titleTextView.setText(track.title);
        currentHolder.artistTextView.setText(track.getArtist());

        // Return View
        return convertView;
    }

    /**
     * ButterKnife.bind fills the annotated fields from the row's view IDs. colorAnimator is not
     * bound; getView creates it once per inflated row.
     */
    static class ViewHolder {
        @BindView(R.id.container) RelativeLayout container;
        @BindView(R.id.song_image) ImageView albumArtImage;
        @BindView(R.id.song_title) TextView titleTextView;
        @BindView(R.id.song_artist) TextView artistTextView;
        @BindView(R.id.right_control_tap_zone) FrameLayout deleteTapZone;
        @BindView(R.id.right_control) ImageView delete;
        @BindView(R.id.list_row_draganddrop_touchview) GripView gripView;
        ValueAnimator colorAnimator;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are ignored unless edit mode is on.
            if(AppState.getInstance().trackEditMode) {
                try {
                    Log.i("BUTTON", "TAPPED");

                    // Extract Track Position
                    int pos = (int) view.getTag(R.string.playlist_track_added_position);

                    // Delete Track
                    a(pos);

                    // Update State
                    AppState.getInstance().setCurrentPlaylistTracks(b());

                    // Refresh Track List
                    refreshTracks();

                    // Send Message
                    EventBus.getDefault().post(new MessageEvent(MessageEventType.RefreshSearch));
                    EventBus.getDefault().post(new MessageEvent(MessageEventType.RelatedTracksUpdate));

                    // Logging
                    Log.i("DELETED", Integer.toString(pos));

                    // Track Analytics Event
                    Analytics.trackEvent("Playlist", "Track Deleted");
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Resyncs the adapter with AppState by calling c() and then a() with the current playlist's
     * tracks; the delete listener calls it after updating AppState.
     */
    public void refreshTracks() {
        c();
        a(AppState.getInstance().getCurrentPlaylist().tracks);
    }

}
