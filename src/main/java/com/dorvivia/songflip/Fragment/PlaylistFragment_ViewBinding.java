/*
 * Fills PlaylistFragment's list, title and header fields from the inflated layout and forwards
 * clicks on the edit and playlists-menu views to its onClick. unbind clears both, and may run only
 * once.
 */
package com.dorvivia.songflip.Fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hypermedia.songflip.R;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

public class PlaylistFragment_ViewBinding implements Unbinder {
  private PlaylistFragment target;

  /**
   * The edit and menu views have no field in the fragment, so these references are the only way
   * unbind can reach them to remove their listeners.
   */
  private View viewEdit;

  private View viewPlaylistsMenu;

  public PlaylistFragment_ViewBinding(final PlaylistFragment target, View source) {
    this.target = target;

    View view;
    target.mDynamicListView = Utils.findRequiredViewAsType(source, R.id.dynamiclistview, "field 'mDynamicListView'", DynamicListView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header_view, "field 'headerView'", RelativeLayout.class);
    // A missing edit or menu view fails the binding, even though only its click is wired.
    view = Utils.findRequiredView(source, R.id.edit, "method 'onClick'");
    viewEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.playlists_menu, "method 'onClick'");
    viewPlaylistsMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PlaylistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDynamicListView = null;
    target.title = null;
    target.headerView = null;

    // The listeners are removed so these views stop calling back into the released fragment.
    viewEdit.setOnClickListener(null);
    viewEdit = null;
    viewPlaylistsMenu.setOnClickListener(null);
    viewPlaylistsMenu = null;
  }
}
