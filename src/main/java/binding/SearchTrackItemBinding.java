/*
 * Binds one search result row: its add button, artist and title text and icon image, found once
 * per row so they can be filled without further lookups. inflate always creates the row and then
 * defers to bind. bind throws a NullPointerException naming the first view it cannot find.
 */
package binding;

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

/**
 * Typed references to the views of a search result row.
 */
public final class SearchTrackItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addButton;

  @NonNull
  public final TextView artistText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView titleText;

  private SearchTrackItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addButton,
      @NonNull TextView artistText,
      @NonNull ImageView iconImage,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.artistText = artistText;
    this.iconImage = iconImage;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchTrackItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchTrackItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still uses the parent for layout parameters; the row is attached
    // by addView only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.search_track_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchTrackItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run add, artist, icon, title; id tracks the current lookup, so a break reports that
    // view, e.g. a row lacking the artist text reports artist even if title is also missing.
    missingId: {
      id = R.id.add;
      ImageView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.artist;
      TextView artistText = ViewBindings.findChildViewById(rootView, id);
      if (artistText == null) {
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

      // All four views exist here; the root must be a ConstraintLayout for the cast.
      return new SearchTrackItemBinding((ConstraintLayout) rootView, addButton, artistText, iconImage, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Every missing view raises the same NullPointerException type, whatever its kind; only the
    // resource name in the message differs.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
