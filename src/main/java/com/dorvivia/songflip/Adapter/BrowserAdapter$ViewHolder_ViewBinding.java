/*
 * Fills the four view fields of BrowserAdapter.ViewHolder from a row view and nulls them on
 * unbind. No listeners are attached here, so unbinding only clears fields. A missing or mistyped
 * id makes construction throw.
 */
package com.dorvivia.songflip.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hypermedia.songflip.R;

public class BrowserAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BrowserAdapter.ViewHolder target;

  /**
   * source must contain all four ids; BrowserAdapter passes a row inflated from
   * search_result_item.
   */
  public BrowserAdapter$ViewHolder_ViewBinding(BrowserAdapter.ViewHolder target, View source) {
    this.target = target;

    target.albumArtImage = Utils.findRequiredViewAsType(source, R.id.song_image, "field 'albumArtImage'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'titleTextView'", TextView.class);
    target.artistTextView = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'artistTextView'", TextView.class);
    target.add = Utils.findRequiredViewAsType(source, R.id.right_control, "field 'add'", ImageView.class);
  }

  @Override
  public void unbind() {
    BrowserAdapter.ViewHolder target = this.target;
    // The target reference is nulled before the fields, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumArtImage = null;
    target.titleTextView = null;
    target.artistTextView = null;
    target.add = null;
  }
}
