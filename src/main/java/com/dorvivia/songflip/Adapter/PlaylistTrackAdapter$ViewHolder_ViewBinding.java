/*
 * Attaches the views of one playlist-track row to a PlaylistTrackAdapter.ViewHolder and later
 * detaches them. The constructor looks up seven views under the row root by ID and stores each
 * one, cast to its expected class, in the matching holder field; unbind drops the holder reference
 * and nulls those fields.
 */
package com.dorvivia.songflip.Adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hypermedia.songflip.R;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

public class PlaylistTrackAdapter$ViewHolder_ViewBinding implements Unbinder {
    private PlaylistTrackAdapter.ViewHolder target;

    public PlaylistTrackAdapter$ViewHolder_ViewBinding(PlaylistTrackAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup is required: an absent ID or a view of another class makes the call throw,
        // and the quoted field description goes into the error message.
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        target.albumArtImage = Utils.findRequiredViewAsType(source, R.id.song_image, "field 'albumArtImage'", ImageView.class);
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'titleTextView'", TextView.class);
        target.artistTextView = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'artistTextView'", TextView.class);
        target.deleteTapZone = Utils.findRequiredViewAsType(source, R.id.right_control_tap_zone, "field 'deleteTapZone'", FrameLayout.class);
        target.delete = Utils.findRequiredViewAsType(source, R.id.right_control, "field 'delete'", ImageView.class);
        target.gripView = Utils.findRequiredViewAsType(source, R.id.list_row_draganddrop_touchview, "field 'gripView'", GripView.class);
    }

    @Override
    public void unbind() {
        PlaylistTrackAdapter.ViewHolder target = this.target;
        // target is cleared before the fields, so a second call to unbind finds null here and
        // throws instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.albumArtImage = null;
        target.titleTextView = null;
        target.artistTextView = null;
        target.deleteTapZone = null;
        target.delete = null;
        target.gripView = null;
    }
}
