/*
 * Connects a PlayerControlsFragment to its inflated layout. The constructor looks up nine child
 * views by id and stores them in the fragment's fields. It then attaches a debouncing click
 * listener to each of five tap-zone views, and each listener forwards the tap to the fragment's
 * single onClick(View). unbind() reverses this: it nulls those fields and detaches and drops the
 * listeners, so the fragment stops holding views once its layout is gone. The constructor must run
 * before unbind(), and unbind() may be called only once per instance.
 */
package com.dorvivia.songflip.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hypermedia.songflip.R;

public class PlayerControlsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind() sets it to null, and that null is how a second unbind() call is
   * detected.
   */
  private PlayerControlsFragment target;

  /**
   * The tap-zone views are kept only so unbind() can remove the listeners attached to them.
   */
  private View viewRepeatTapZone;

  private View viewPreviousTapZone;

  private View viewPlayPauseTapZone;

  private View viewForwardTapZone;

  private View viewShuffleTapZone;

  public PlayerControlsFragment_ViewBinding(final PlayerControlsFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required and typed. If the layout lacks one of these ids, or holds a view of
    // another class there, binding fails now instead of leaving a null or mistyped field for
    // later.
    target.controlsContainer = Utils.findRequiredViewAsType(source, R.id.player_controls_container, "field 'controlsContainer'", RelativeLayout.class);
    target.repeatButton = Utils.findRequiredViewAsType(source, R.id.repeat_button, "field 'repeatButton'", ImageView.class);
    target.shuffleButton = Utils.findRequiredViewAsType(source, R.id.shuffle_button, "field 'shuffleButton'", ImageView.class);
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.play_pause_button, "field 'playPauseButton'", ImageView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.player_seekbar, "field 'seekBar'", SeekBar.class);
    target.seekBarWithThumb = Utils.findRequiredViewAsType(source, R.id.player_seekbar_with_thumb, "field 'seekBarWithThumb'", SeekBar.class);
    target.elapsed = Utils.findRequiredViewAsType(source, R.id.elapsed, "field 'elapsed'", TextView.class);
    target.remaining = Utils.findRequiredViewAsType(source, R.id.remaining, "field 'remaining'", TextView.class);
    target.trackTitle = Utils.findRequiredViewAsType(source, R.id.track_title, "field 'trackTitle'", TextView.class);
    // The tap zones are plain Views, and all five call the same target.onClick(v), so the fragment
    // must tell them apart by v's id.
    view = Utils.findRequiredView(source, R.id.repeat_tap_zone, "method 'onClick'");
    viewRepeatTapZone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.previous_tap_zone, "method 'onClick'");
    viewPreviousTapZone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_pause_tap_zone, "method 'onClick'");
    viewPlayPauseTapZone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.forward_tap_zone, "method 'onClick'");
    viewForwardTapZone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.shuffle_tap_zone, "method 'onClick'");
    viewShuffleTapZone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PlayerControlsFragment target = this.target;
    // A second call throws rather than passing silently, because the first call already dropped
    // the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.controlsContainer = null;
    target.repeatButton = null;
    target.shuffleButton = null;
    target.playPauseButton = null;
    target.seekBar = null;
    target.seekBarWithThumb = null;
    target.elapsed = null;
    target.remaining = null;
    target.trackTitle = null;

    // Clearing each listener releases the anonymous class that captures target, so the views no
    // longer keep the fragment reachable through it.
    viewRepeatTapZone.setOnClickListener(null);
    viewRepeatTapZone = null;
    viewPreviousTapZone.setOnClickListener(null);
    viewPreviousTapZone = null;
    viewPlayPauseTapZone.setOnClickListener(null);
    viewPlayPauseTapZone = null;
    viewForwardTapZone.setOnClickListener(null);
    viewForwardTapZone = null;
    viewShuffleTapZone.setOnClickListener(null);
    viewShuffleTapZone = null;
  }
}
