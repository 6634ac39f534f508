/*
 * Connects the six views of one playlist row to a PlaylistsAdapter.ViewHolder and releases them
 * again. The constructor finds each required view under the row root by ID, casts it, and stores
 * it in the matching holder field; unbind clears its own target reference first and then every
 * field.
 */
package com.dorvivia.songflip.Adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hypermedia.songflip.R;

public class PlaylistsAdapter$ViewHolder_ViewBinding implements Unbinder {
    private PlaylistsAdapter.ViewHolder target;

    public PlaylistsAdapter$ViewHolder_ViewBinding(PlaylistsAdapter.ViewHolder target, View source) {
        this.target = target;

        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        target.albumArtImage = Utils.findRequiredViewAsType(source, R.id.playlist_image, "field 'albumArtImage'", ImageView.class);
        target.playlistTitle = Utils.findRequiredViewAsType(source, R.id.playlist_title, "field 'playlistTitle'", TextView.class);
        target.playlistTitleEditText = Utils.findRequiredViewAsType(source, R.id.playlist_title_edit_text, "field 'playlistTitleEditText'", EditText.class);
        target.trackCount = Utils.findRequiredViewAsType(source, R.id.track_count, "field 'trackCount'", TextView.class);
        // The delete field is the LinearLayout tap zone at delete_tap_zone; the adapter's click
        // listener switches on this same ID.
        target.delete = Utils.findRequiredViewAsType(source, R.id.delete_tap_zone, "field 'delete'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PlaylistsAdapter.ViewHolder target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.albumArtImage = null;
        target.playlistTitle = null;
        target.playlistTitleEditText = null;
        target.trackCount = null;
        target.delete = null;
    }
}
