/*
 * Connects the fragment's annotated fields to views found by id in the inflated layout, and routes
 * clicks on the close and more tap zones to the fragment's onClick through debouncing listeners.
 * unbind clears those fields and listeners; target is nulled on the first call, so a second call
 * throws IllegalStateException.
 */
package com.dorvivia.songflip.Fragment.Dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hypermedia.songflip.R;

public class EditPlaylistsDialogFragment_ViewBinding implements Unbinder {
  private EditPlaylistsDialogFragment target;

  /**
   * The tap-zone views are kept only so unbind can remove their click listeners.
   */
  private View closeTapZoneView;

  private View moreTapZoneView;

  public EditPlaylistsDialogFragment_ViewBinding(final EditPlaylistsDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup requires the view to exist with the given type, and the quoted text names the
    // field or method in the error it raises.
    target.title = Utils.findRequiredViewAsType(source, R.id.playlist_title_edit_text, "field 'title'", TextView.class);
    target.newPlaylistEditText = Utils.findRequiredViewAsType(source, R.id.new_playlist_edittext, "field 'newPlaylistEditText'", EditText.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.playlists_list_view, "field 'mListView'", ListView.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", TextView.class);
    target.restore = Utils.findRequiredViewAsType(source, R.id.restore, "field 'restore'", TextView.class);
    target.savePlaylistsContainer = Utils.findRequiredViewAsType(source, R.id.save_playlists, "field 'savePlaylistsContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.close_tap_zone, "method 'onClick'");
    closeTapZoneView = view;
    // DebouncingOnClickListener ignores clicks arriving in quick succession, so a fast double tap
    // runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_tap_zone, "method 'onClick'");
    moreTapZoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditPlaylistsDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing makes any later unbind hit the exception above.
    this.target = null;

    target.title = null;
    target.newPlaylistEditText = null;
    target.mListView = null;
    target.save = null;
    target.restore = null;
    target.savePlaylistsContainer = null;

    closeTapZoneView.setOnClickListener(null);
    closeTapZoneView = null;
    moreTapZoneView.setOnClickListener(null);
    moreTapZoneView = null;
  }
}
