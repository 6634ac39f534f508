/*
 * Connects a PlayerFragment to its inflated layout: the constructor looks up each required view by
 * id and stores it in the fragment's field. It also forwards clicks on the add/delete, Twitter and
 * Facebook views to the fragment's single onClick. unbind undoes this, nulling the fragment's view
 * fields and detaching the three listeners, and may run only once after construction.
 */
package com.dorvivia.songflip.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hypermedia.songflip.R;

public class PlayerFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here marks the binding as already released.
   */
  private PlayerFragment target;

  /**
   * The clickable views are kept here so unbind can still remove their listeners after the
   * fragment's own fields are nulled.
   */
  private View viewAddDelete;

  private View viewFacebook;

  private View viewTwitter;

   public PlayerFragment_ViewBinding(final PlayerFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at once if the id is absent or the view has another type, and the
    // quoted text names the field in that error.
    target.mNowPlayingImage = Utils.findRequiredViewAsType(source, R.id.now_playing_image, "field 'mNowPlayingImage'", ImageView.class);
    target.mNowPlayingLabel = Utils.findRequiredViewAsType(source, R.id.now_playing_label, "field 'mNowPlayingLabel'", TextView.class);
    target.mNowPlayingTitle = Utils.findRequiredViewAsType(source, R.id.now_playing_title, "field 'mNowPlayingTitle'", TextView.class);
    target.mNowPlayingArtist = Utils.findRequiredViewAsType(source, R.id.now_playing_artist, "field 'mNowPlayingArtist'", TextView.class);
    // One lookup serves both the field and the click listener, and the quoted text names both
    // uses; the cast to ImageView comes after it.
    view = Utils.findRequiredView(source, R.id.add_delete, "field 'mAddDelete' and method 'onClick'");
    target.mAddDelete = Utils.castView(view, R.id.add_delete, "field 'mAddDelete'", ImageView.class);
    viewAddDelete = view;
    // The debouncing listener drops repeat clicks fired in quick succession. All three listeners
    // call the same onClick, which must tell the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.twitter, "field 'mTwitter' and method 'onClick'");
    target.mTwitter = Utils.castView(view, R.id.twitter, "field 'mTwitter'", ImageView.class);
    viewTwitter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.facebook, "field 'mFacebook' and method 'onClick'");
    target.mFacebook = Utils.castView(view, R.id.facebook, "field 'mFacebook'", ImageView.class);
    viewFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
    target.mProgressBarContainer = Utils.findRequiredViewAsType(source, R.id.progress_bar_container, "field 'mProgressBarContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PlayerFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNowPlayingImage = null;
    target.mNowPlayingLabel = null;
    target.mNowPlayingTitle = null;
    target.mNowPlayingArtist = null;
    target.mAddDelete = null;
    target.mTwitter = null;
    target.mFacebook = null;
    target.mListView = null;
    target.mProgressBarContainer = null;

    viewAddDelete.setOnClickListener(null);
    viewAddDelete = null;
    viewTwitter.setOnClickListener(null);
    viewTwitter = null;
    viewFacebook.setOnClickListener(null);
    viewFacebook = null;
  }
}
