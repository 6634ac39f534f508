/*
 * Gives typed access to the views of fragment_playlist. inflate builds that layout and passes its
 * root to bind. bind looks up each of the eight required children in order and either returns a
 * binding or throws an exception naming the first absent ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.hypermedia.songflip.R;

public final class PlaylistFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout editButton;

  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final ImageView leftMenuButton;

  @NonNull
  public final ImageView moreButton;

  @NonNull
  public final RecyclerView playlistRecyclerView;

  @NonNull
  public final TextView playlistTitle;

  @NonNull
  public final LinearLayout playlistsMenu;

  /**
   * Typed as plain View, so any widget class under this ID satisfies the lookup.
   */
  @NonNull
  public final View separator;

  private PlaylistFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout editButton, @NonNull RelativeLayout headerView,
      @NonNull ImageView leftMenuButton, @NonNull ImageView moreButton,
      @NonNull RecyclerView playlistRecyclerView, @NonNull TextView playlistTitle,
      @NonNull LinearLayout playlistsMenu, @NonNull View separator) {
    this.rootView = rootView;
    this.editButton = editButton;
    this.headerView = headerView;
    this.leftMenuButton = leftMenuButton;
    this.moreButton = moreButton;
    this.playlistRecyclerView = playlistRecyclerView;
    this.playlistTitle = playlistTitle;
    this.playlistsMenu = playlistsMenu;
    this.separator = separator;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaylistFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that root is the layout's own root, which bind casts. When
    // attaching, the view is added to the parent explicitly below.
    View root = inflater.inflate(R.layout.fragment_playlist, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaylistFragmentBinding bind(@NonNull View rootView) {
    // Each ID is stored before its lookup so a missing view can be named in the exception.
    int id;
    // Each break leaves this block with id set to the lookup that returned null, so the throw
    // below can name it.
    missingId: {
      id = R.id.edit;
      LinearLayout editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.header_view;
      // Here the header_view child must be a RelativeLayout, or the generic lookup throws
      // ClassCastException on assignment.
      RelativeLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.left_menu;
      ImageView leftMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (leftMenuButton == null) {
        break missingId;
      }

      id = R.id.more;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.playlistRecyclerView;
      RecyclerView playlistRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (playlistRecyclerView == null) {
        break missingId;
      }

      id = R.id.playlist_title;
      TextView playlistTitle = ViewBindings.findChildViewById(rootView, id);
      if (playlistTitle == null) {
        break missingId;
      }

      id = R.id.playlists_menu;
      LinearLayout playlistsMenu = ViewBindings.findChildViewById(rootView, id);
      if (playlistsMenu == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      return new PlaylistFragmentBinding((RelativeLayout) rootView, editButton, headerView,
          leftMenuButton, moreButton, playlistRecyclerView, playlistTitle, playlistsMenu, separator);
    }
    // With edit absent, the first check fails at once and the message ends in ":id/edit", whatever
    // else is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
