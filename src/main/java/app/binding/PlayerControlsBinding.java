/*
 * Gives typed, null-checked access to every control of the fragment_player_controls layout.
 * inflate builds the layout and hands its root to bind. bind looks up each required child in a
 * fixed order and stops at the first one that is absent. It then either constructs the binding or
 * throws an exception naming that ID. The constructor is private, so these two factories are the
 * only way to get an instance. Each instance only stores the views it was given.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.hypermedia.songflip.R;

public final class PlayerControlsBinding {
  /**
   * Kept private and handed out through getRoot(), which returns it already typed as
   * RelativeLayout so callers can use it as the fragment's view without a cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView addButton;

  @NonNull
  public final LinearLayout addTapZone;

  @NonNull
  public final TextView elapsedLabel;

  @NonNull
  public final ImageView forwardButton;

  @NonNull
  public final LinearLayout forwardTapZone;

  @NonNull
  public final ImageView playPauseButton;

  @NonNull
  public final LinearLayout playPauseTapZone;

  @NonNull
  public final LinearLayout playerControlsButtons;

  /**
   * Same object as rootView: bind fills it by casting the root rather than by a lookup, so this
   * field can never be the missing view.
   */
  @NonNull
  public final RelativeLayout playerControlsRoot;

  @NonNull
  public final SeekBar playerSeekbar;

  @NonNull
  public final SeekBar playerSeekbarWithThumb;

  @NonNull
  public final LinearLayout previousTapZone;

  @NonNull
  public final TextView remainingLabel;

  @NonNull
  public final ImageView repeatShuffleButton;

  @NonNull
  public final LinearLayout repeatShuffleTapZone;

  @NonNull
  public final ImageView rewindButton;

  @NonNull
  public final TextView trackTitle;

  private PlayerControlsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView addButton,
      @NonNull LinearLayout addTapZone, @NonNull TextView elapsedLabel,
      @NonNull ImageView forwardButton, @NonNull LinearLayout forwardTapZone,
      @NonNull ImageView playPauseButton, @NonNull LinearLayout playPauseTapZone,
      @NonNull LinearLayout playerControlsButtons, @NonNull RelativeLayout playerControlsRoot,
      @NonNull SeekBar playerSeekbar, @NonNull SeekBar playerSeekbarWithThumb,
      @NonNull LinearLayout previousTapZone, @NonNull TextView remainingLabel,
      @NonNull ImageView repeatShuffleButton, @NonNull LinearLayout repeatShuffleTapZone,
      @NonNull ImageView rewindButton, @NonNull TextView trackTitle) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.addTapZone = addTapZone;
    this.elapsedLabel = elapsedLabel;
    this.forwardButton = forwardButton;
    this.forwardTapZone = forwardTapZone;
    this.playPauseButton = playPauseButton;
    this.playPauseTapZone = playPauseTapZone;
    this.playerControlsButtons = playerControlsButtons;
    this.playerControlsRoot = playerControlsRoot;
    this.playerSeekbar = playerSeekbar;
    this.playerSeekbarWithThumb = playerSeekbarWithThumb;
    this.previousTapZone = previousTapZone;
    this.remainingLabel = remainingLabel;
    this.repeatShuffleButton = repeatShuffleButton;
    this.repeatShuffleTapZone = repeatShuffleTapZone;
    this.rewindButton = rewindButton;
    this.trackTitle = trackTitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, because a true flag makes
    // LayoutInflater return the parent instead of the layout's own root, and bind needs the real
    // root to cast. Passing parent still lets the root get layout params that suit that parent.
    View root = inflater.inflate(R.layout.fragment_player_controls, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerControlsBinding bind(@NonNull View rootView) {
    // Each ID is stored before its lookup so a missing view can be named in the exception.
    int id;
    // Every failed lookup breaks out of this labelled block, skips the constructor call and lands
    // on the throw below, with id still holding the failing ID. Because checks stop at the first
    // gap, a layout lacking both elapsed and remaining reports only elapsed.
    missingId: {
      id = R.id.add_button;
      // findChildViewById searches below rootView, and its generic result is cast to the declared
      // type. A child whose class does not match therefore throws ClassCastException at this
      // assignment.
      ImageView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.add_tap_zone;
      LinearLayout addTapZone = ViewBindings.findChildViewById(rootView, id);
      if (addTapZone == null) {
        break missingId;
      }

      id = R.id.elapsed;
      TextView elapsedLabel = ViewBindings.findChildViewById(rootView, id);
      if (elapsedLabel == null) {
        break missingId;
      }

      id = R.id.forward_button;
      ImageView forwardButton = ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.forward_tap_zone;
      LinearLayout forwardTapZone = ViewBindings.findChildViewById(rootView, id);
      if (forwardTapZone == null) {
        break missingId;
      }

      id = R.id.play_pause_button;
      ImageView playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.play_pause_tap_zone;
      LinearLayout playPauseTapZone = ViewBindings.findChildViewById(rootView, id);
      if (playPauseTapZone == null) {
        break missingId;
      }

      id = R.id.player_controls_buttons;
      LinearLayout playerControlsButtons = ViewBindings.findChildViewById(rootView, id);
      if (playerControlsButtons == null) {
        break missingId;
      }

      // No lookup here, so id keeps the previous value. This step cannot take the missing-ID path,
      // though it throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout playerControlsRoot = (RelativeLayout) rootView;

      id = R.id.player_seekbar;
      SeekBar playerSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (playerSeekbar == null) {
        break missingId;
      }

      id = R.id.player_seekbar_with_thumb;
      SeekBar playerSeekbarWithThumb = ViewBindings.findChildViewById(rootView, id);
      if (playerSeekbarWithThumb == null) {
        break missingId;
      }

      id = R.id.previous_tap_zone;
      LinearLayout previousTapZone = ViewBindings.findChildViewById(rootView, id);
      if (previousTapZone == null) {
        break missingId;
      }

      id = R.id.remaining;
      TextView remainingLabel = ViewBindings.findChildViewById(rootView, id);
      if (remainingLabel == null) {
        break missingId;
      }

      id = R.id.repeat_shuffle_button;
      ImageView repeatShuffleButton = ViewBindings.findChildViewById(rootView, id);
      if (repeatShuffleButton == null) {
        break missingId;
      }

      id = R.id.repeat_shuffle_tap_zone;
      LinearLayout repeatShuffleTapZone = ViewBindings.findChildViewById(rootView, id);
      if (repeatShuffleTapZone == null) {
        break missingId;
      }

      id = R.id.rewind_button;
      ImageView rewindButton = ViewBindings.findChildViewById(rootView, id);
      if (rewindButton == null) {
        break missingId;
      }

      id = R.id.track_title;
      TextView trackTitle = ViewBindings.findChildViewById(rootView, id);
      if (trackTitle == null) {
        break missingId;
      }

      return new PlayerControlsBinding((RelativeLayout) rootView, addButton, addTapZone,
          elapsedLabel, forwardButton, forwardTapZone, playPauseButton, playPauseTapZone,
          playerControlsButtons, playerControlsRoot, playerSeekbar, playerSeekbarWithThumb,
          previousTapZone, remainingLabel, repeatShuffleButton, repeatShuffleTapZone, rewindButton,
          trackTitle);
    }
    // getResourceName returns the qualified package:type/entry form, so a missing track_title
    // yields a message ending in ":id/track_title".
    String missingId = rootView.getResources().getResourceName(id);
    // Signals a layout that lacks a required child; no partially filled binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
