/*
 * Shows the app-wide playlists in a ListView. Each row has artwork, a title and a song count. In
 * editing mode the title becomes an EditText and a delete zone fades in. Titles are cached in a
 * parallel titles array built from AppState.playlists. A title edit writes both that array and the
 * playlist model. A delete removes the playlist from AppState, then calls refresh to rebuild the
 * array. The row count comes from AppState, while getItem reads the list given to the constructor,
 * so both must hold the same playlists.
 */
package adapter;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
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

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.dorvivia.songflip.Model.Playlist;
import com.hypermedia.songflip.R;

import java.util.List;

import androidx.core.content.res.ResourcesCompat;
import app.core.AppState;
import app.core.CrashReporter;
import app.core.MessageLog;
import app.core.PlaylistPresets;

public class PlaylistAdapter extends ArrayAdapter<Playlist> {

    /**
     * Indexed by row position, parallel to AppState.playlists. Its length is fixed at each
     * loadTitles, so refresh must follow any change in playlist count before rows are drawn again.
     */
    private String titles[];
    private Context context;

    public PlaylistAdapter(Context context, List<Playlist> objects) {
        super(context, 0, objects);
        this.context = context;
        loadTitles();
    }

    private void loadTitles() {
        List<Playlist> playlists = AppState.getInstance().playlists;
        int playlistCount = playlists.size();
        titles = new String[playlistCount];
        for (int i = 0;i < playlistCount; i++) {
            titles[i] = playlists.get(i).title;
        }
    }

    public void refresh() {
        loadTitles();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return AppState.getInstance().playlists.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Playlist playlist = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        PlaylistViewHolder holder;
        // A final copy of the holder, which the anonymous TextWatcher below can capture.
        final PlaylistViewHolder finalHolder;
        // Listeners are attached only once per inflated row. Both listener objects read the row's
        // position from view tags, so recycled rows need no new listeners.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.playlist_list_item, parent, false);
            holder = new PlaylistViewHolder(convertView);
            finalHolder = holder;

            // Delete option.
            holder.deleteTapZone.setOnClickListener(deleteListener);

            // Title editor.
            holder.titleEdit.setOnKeyListener(titleKeyListener);

            convertView.setTag(holder);
        } else {
            holder = (PlaylistViewHolder)convertView.getTag();
            finalHolder = holder;
        }

        // The title watcher reads this field when text changes, so edits in a recycled row go to
        // the playlist the row shows now.
        holder.position = position;

        // Animation duration.
        int duration = context.getResources().getInteger(android.R.integer.config_longAnimTime);

        // Update DeleteTapZone.
        holder.deleteTapZone.setTag(R.string.playlist_position, position);
        // Keyed tags need resource ids as keys; R.string ids serve here.
        holder.deleteTapZone.setTag(R.string.playlist_view_holder, finalHolder);
        // Resets alpha each bind, so the fade-in in editing mode always starts from transparent.
        holder.deleteTapZone.setAlpha(0);

        // Configure edit box.
        holder.titleEdit.setTag(R.string.playlist_position, position);

        // Highlight the currently playing playlist.
        if (position == AppState.getInstance().playlistsIndex) {
            holder.titleView.setTypeface(ResourcesCompat.getFont(context, R.font.proxima_nova_extra_condensed_semibold));
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.now_playing_title));
        } else {
            holder.titleView.setTypeface(ResourcesCompat.getFont(context, R.font.proxima_nova_extra_condensed_regular));
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        }

        // Animation.
        if (AppState.getInstance().isEditingPlaylists) {
            holder.titleEdit.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.GONE);
            holder.deleteTapZone.setVisibility(View.VISIBLE);
            // Clears the end listener a previous fade-out may have left. Without this, that
            // listener would set the zone to GONE after this fade-in.
            holder.deleteTapZone.animate().alpha(1.0f).setDuration(duration).setListener(null);
        } else {
            holder.titleEdit.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.VISIBLE);
            final LinearLayout view = holder.deleteTapZone;
            // The zone stays in layout while fading and becomes GONE only when the fade ends.
            holder.deleteTapZone.animate().alpha(0.0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    view.setVisibility(View.GONE);
                }
            });
        }

        // Title
        holder.titleEdit.setText(titles[position]);
        // A recycled row drops the watcher that its earlier bind added.
        holder.titleEdit.removeTextChangedListener(holder.titleWatcher);
        holder.titleWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String title = editable.toString();
                titles[finalHolder.position] = title;
                AppState.getInstance().playlists.get(finalHolder.position).title = title;
            }
        };
        holder.titleEdit.addTextChangedListener(holder.titleWatcher);

        String trackCount = playlist.tracks.size() + " songs";

        // In legacy mode the preset for this position replaces the model's title and supplies the
        // song count. Artwork loads without the placeholder or cross-fade.
        if (!AppState.getInstance().isLegacyMode()) {
            try {
                Glide.with(context).load(playlist.getArtworkUrl()).placeholder(R.drawable.app_icon_placeholder).transition(DrawableTransitionOptions.withCrossFade()).into(holder.playlistImage);
            } catch (Exception e) {
                // A failing artwork load is reported and the row is still returned, just without
                // new artwork.
                CrashReporter.logException(e);
            }
        } else {
            final PlaylistPresets.PlaylistPreset preset = PlaylistPresets.getPreset(position);
            playlist.title = preset.name;
            trackCount = preset.trackCount + " songs";
            try {
                Glide.with(context).load(playlist.getArtworkUrl()).into(holder.playlistImage);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }


        holder.titleView.setText(playlist.title);
        holder.trackCountView.setText(trackCount);

        return convertView;
    }

    /**
     * Returning false always leaves the key event unconsumed, so the EditText's own handling still
     * runs.
     */
    View.OnKeyListener titleKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

            // Hide keyboard on return key press.
            if (view.getId() == R.id.playlist_title_edit_text) {
                // Only ACTION_DOWN is matched, so one Enter press hides the keyboard and logs
                // once, not again on key up.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    MessageLog.log("Playlist Edit", "Playlist Name Edited");
                }
            }

            return false;
        }
    };

    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.delete_tap_zone) {
                // The tag is rewritten on every bind, so it holds the row's current position. The
                // cast unboxes the stored Integer.
                int position = (int)view.getTag(R.string.playlist_position);

                // Update Model.
                AppState.getInstance().removePlaylist(position);

                // Update View.
                refresh();
                MessageLog.log("Playlist Edit", "Playlist Deleted");
            }
        }
    };

    /**
     * Stored as the row view's tag, so getView finds it again when the view is recycled.
     */
    static class PlaylistViewHolder {

        public int position;

        public RelativeLayout container;
        public ImageView playlistImage;
        public TextView titleView;
        public EditText titleEdit;
        public TextView trackCountView;
        public LinearLayout deleteTapZone;
        public TextWatcher titleWatcher;

        public PlaylistViewHolder(View v) {
            container = v.findViewById(R.id.container);
            playlistImage = v.findViewById(R.id.playlist_image);
            titleView = v.findViewById(R.id.playlist_title);
            titleEdit = v.findViewById(R.id.playlist_title_edit_text);
            trackCountView = v.findViewById(R.id.track_count);
            deleteTapZone = v.findViewById(R.id.delete_tap_zone);
        }
    }
}
