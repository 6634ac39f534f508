/*
 * Gives typed access to the views of fragment_player: header texts and an image, several image
 * buttons, a progress bar container, a label and a RecyclerView. inflate builds the layout and
 * passes its root to bind. bind checks each required child in turn and either returns a binding or
 * throws an exception naming the first absent ID. The root RelativeLayout is also exposed as
 * container.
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

public final class PlayerFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView addDeleteButton;

  /**
   * Refers to the same RelativeLayout as rootView. bind assigns it by casting the root, not by
   * looking it up.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView facebookButton;

  @NonNull
  public final TextView nowPlayingArtist;

  @NonNull
  public final ImageView nowPlayingImage;

  @NonNull
  public final TextView nowPlayingLabel;

  @NonNull
  public final TextView nowPlayingTitle;

  @NonNull
  public final LinearLayout progressBarContainer;

  @NonNull
  public final TextView relatedTracksLabel;

  @NonNull
  public final RecyclerView tracksRecyclerView;

  @NonNull
  public final ImageView twitterButton;

  private PlayerFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView addDeleteButton, @NonNull RelativeLayout container,
      @NonNull ImageView facebookButton, @NonNull TextView nowPlayingArtist,
      @NonNull ImageView nowPlayingImage, @NonNull TextView nowPlayingLabel,
      @NonNull TextView nowPlayingTitle, @NonNull LinearLayout progressBarContainer,
      @NonNull TextView relatedTracksLabel, @NonNull RecyclerView tracksRecyclerView,
      @NonNull ImageView twitterButton) {
    this.rootView = rootView;
    this.addDeleteButton = addDeleteButton;
    this.container = container;
    this.facebookButton = facebookButton;
    this.nowPlayingArtist = nowPlayingArtist;
    this.nowPlayingImage = nowPlayingImage;
    this.nowPlayingLabel = nowPlayingLabel;
    this.nowPlayingTitle = nowPlayingTitle;
    this.progressBarContainer = progressBarContainer;
    this.relatedTracksLabel = relatedTracksLabel;
    this.tracksRecyclerView = tracksRecyclerView;
    this.twitterButton = twitterButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout's root rather than the parent.
    // That root is what bind must receive to cast.
    View root = inflater.inflate(R.layout.fragment_player, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerFragmentBinding bind(@NonNull View rootView) {
    // Each ID is stored before its lookup so a missing view can be named in the exception.
    int id;
    // A null lookup jumps past the return to the throw, where id still names the child that
    // failed.
    missingId: {
      id = R.id.add_delete;
      ImageView addDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (addDeleteButton == null) {
        break missingId;
      }

      // This step does no lookup and leaves id unchanged, so it never reaches the missing-ID path.
      // A non-RelativeLayout root throws ClassCastException here, before the remaining children
      // are checked.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.facebook;
      ImageView facebookButton = ViewBindings.findChildViewById(rootView, id);
      if (facebookButton == null) {
        break missingId;
      }

      id = R.id.now_playing_artist;
      TextView nowPlayingArtist = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingArtist == null) {
        break missingId;
      }

      id = R.id.now_playing_image;
      ImageView nowPlayingImage = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingImage == null) {
        break missingId;
      }

      id = R.id.now_playing_label;
      TextView nowPlayingLabel = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingLabel == null) {
        break missingId;
      }

      id = R.id.now_playing_title;
      TextView nowPlayingTitle = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingTitle == null) {
        break missingId;
      }

      id = R.id.progress_bar_container;
      LinearLayout progressBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressBarContainer == null) {
        break missingId;
      }

      id = R.id.related_tracks_label;
      TextView relatedTracksLabel = ViewBindings.findChildViewById(rootView, id);
      if (relatedTracksLabel == null) {
        break missingId;
      }

      id = R.id.tracks_recycler_view;
      // The generic lookup is cast to RecyclerView. A view of another class under this ID throws
      // ClassCastException instead of being reported as missing.
      RecyclerView tracksRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (tracksRecyclerView == null) {
        break missingId;
      }

      id = R.id.twitter;
      ImageView twitterButton = ViewBindings.findChildViewById(rootView, id);
      if (twitterButton == null) {
        break missingId;
      }

      return new PlayerFragmentBinding((RelativeLayout) rootView, addDeleteButton, container,
          facebookButton, nowPlayingArtist, nowPlayingImage, nowPlayingLabel, nowPlayingTitle,
          progressBarContainer, relatedTracksLabel, tracksRecyclerView, twitterButton);
    }
    // For example, if only twitter is absent, all earlier lookups succeed, id holds R.id.twitter,
    // and the message ends in ":id/twitter".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
