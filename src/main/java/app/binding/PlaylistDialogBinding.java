/*
 * Holds typed references to the playlists dialog's views: the playlist ListView, the new-playlist
 * field and its layout, and the backup, restore, edit, close, terms and title views. inflate
 * inflates playlist_dialog and passes its root to bind. bind checks each required child in a fixed
 * order and builds the binding only when all nine are found. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.hypermedia.songflip.R;

/**
 * Typed references to the views of the playlists dialog layout.
 */
public final class PlaylistDialogBinding {
  /**
   * Returned by getRoot, which callers use as the dialog content.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView backupButton;

  @NonNull
  public final TextView closeButton;

  @NonNull
  public final TextView editButton;

  @NonNull
  public final EditText newPlaylistEdittext;

  /**
   * A ListView, so it takes an ArrayAdapter-style adapter such as the playlist one, not a
   * RecyclerView adapter.
   */
  @NonNull
  public final ListView playlistList;

  @NonNull
  public final TextView restoreButton;

  @NonNull
  public final LinearLayout savePlaylistLayout;

  @NonNull
  public final TextView termsButton;

  @NonNull
  public final TextView titleText;

  private PlaylistDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView backupButton,
      @NonNull TextView closeButton,
      @NonNull TextView editButton,
      @NonNull EditText newPlaylistEdittext,
      @NonNull ListView playlistList,
      @NonNull TextView restoreButton,
      @NonNull LinearLayout savePlaylistLayout,
      @NonNull TextView termsButton,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backupButton = backupButton;
    this.closeButton = closeButton;
    this.editButton = editButton;
    this.newPlaylistEdittext = newPlaylistEdittext;
    this.playlistList = playlistList;
    this.restoreButton = restoreButton;
    this.savePlaylistLayout = savePlaylistLayout;
    this.termsButton = termsButton;
    this.titleText = titleText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaylistDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflating, so bind always receives the dialog's own
    // root rather than the parent that inflate would return when attaching.
    View root = inflater.inflate(R.layout.playlist_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaylistDialogBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so the id in the exception is exactly the first one not found.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first null. Later views are not checked once one
      // is missing.
      id = R.id.backup;
      TextView backupButton = ViewBindings.findChildViewById(rootView, id);
      if (backupButton == null) {
        break missingId;
      }

      id = R.id.close;
      TextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.edit;
      TextView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.new_playlist_edittext;
      EditText newPlaylistEdittext = ViewBindings.findChildViewById(rootView, id);
      if (newPlaylistEdittext == null) {
        break missingId;
      }

      id = R.id.playlist_list;
      ListView playlistList = ViewBindings.findChildViewById(rootView, id);
      if (playlistList == null) {
        break missingId;
      }

      id = R.id.restore;
      TextView restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.save_playlist_layout;
      LinearLayout savePlaylistLayout = ViewBindings.findChildViewById(rootView, id);
      if (savePlaylistLayout == null) {
        break missingId;
      }

      id = R.id.terms;
      TextView termsButton = ViewBindings.findChildViewById(rootView, id);
      if (termsButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws.
      return new PlaylistDialogBinding((RelativeLayout) rootView, backupButton, closeButton, editButton, newPlaylistEdittext, playlistList, restoreButton, savePlaylistLayout, termsButton, titleText);
    }
    // Turns the numeric id into its resource name, so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
