/*
 * Fills the seven view fields of BrowserTracksAdapter.ViewHolder from a row view and nulls them
 * again on unbind. Only views are bound here: the tap zone's listener and the colour animator are
 * set up in BrowserTracksAdapter.getView. Each lookup throws if its id is missing or of another
 * type, and unbind throws when repeated.
 */
package com.dorvivia.songflip.Adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hypermedia.songflip.R;

public class BrowserTracksAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BrowserTracksAdapter.ViewHolder target;

  /**
   * source must contain every one of the seven ids; BrowserTracksAdapter inflates
   * search_result_item for it.
   */
  public BrowserTracksAdapter$ViewHolder_ViewBinding(BrowserTracksAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.albumArtImage = Utils.findRequiredViewAsType(source, R.id.song_image, "field 'albumArtImage'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'titleTextView'", TextView.class);
    target.artistTextView = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'artistTextView'", TextView.class);
    target.trackData = Utils.findRequiredViewAsType(source, R.id.track_data, "field 'trackData'", LinearLayout.class);
    // The tap zone is bound separately from the icon because the adapter attaches its click
    // listener to the zone, not to the image.
    target.addTapZone = Utils.findRequiredViewAsType(source, R.id.right_control_tap_zone, "field 'addTapZone'", FrameLayout.class);
    target.add = Utils.findRequiredViewAsType(source, R.id.right_control, "field 'add'", ImageView.class);
  }

  @Override
  public void unbind() {
    BrowserTracksAdapter.ViewHolder target = this.target;
    // After the first unbind the target is null, so a second call fails here rather than silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.albumArtImage = null;
    target.titleTextView = null;
    target.artistTextView = null;
    target.trackData = null;
    target.addTapZone = null;
    target.add = null;
  }
}
