/*
 * Gives typed access to the views of one playlist_track_item row. inflate builds the row and hands
 * its root to bind. bind checks the five required children in order and returns a binding, or
 * throws an exception naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.hypermedia.songflip.R;

public final class PlaylistTrackItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView artistText;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final ImageView handleIcon;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances exist only after bind has found every child.
   */
  private PlaylistTrackItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView artistText, @NonNull ImageView deleteButton,
      @NonNull ImageView handleIcon, @NonNull ImageView iconImage, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.artistText = artistText;
    this.deleteButton = deleteButton;
    this.handleIcon = handleIcon;
    this.iconImage = iconImage;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaylistTrackItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The fully qualified R here is the same class as the imported R.
    View root = inflater.inflate(com.hypermedia.songflip.R.layout.playlist_track_item, parent,
        false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaylistTrackItemBinding bind(@NonNull View rootView) {
    // Each ID is stored before its lookup so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks to the throw with id naming the child that was not found; later
    // children are never checked.
    missingId: {
      id = R.id.artist;
      TextView artistText = ViewBindings.findChildViewById(rootView, id);
      if (artistText == null) {
        break missingId;
      }

      id = com.hypermedia.songflip.R.id.delete;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = com.hypermedia.songflip.R.id.handle;
      ImageView handleIcon = ViewBindings.findChildViewById(rootView, id);
      if (handleIcon == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new PlaylistTrackItemBinding((ConstraintLayout) rootView, artistText, deleteButton,
          handleIcon, iconImage, titleText);
    }
    // For a row lacking handle, id is R.id.handle here and the message ends in ":id/handle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
