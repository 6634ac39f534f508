/*
 * Binds the web notification screen's web view, ad view, close button and progress views into
 * WebNotificationActivity. Taps on the close button call closeWebView. Every lookup is required
 * and throws if the id is absent or the type differs. unbind nulls the five fields, detaches the
 * close listener, and throws on a second call.
 */
package com.dorvivia.songflip.Activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hypermedia.songflip.R;
import com.mopub.mobileads.MoPubView;

public class WebNotificationActivity_ViewBinding implements Unbinder {
  private WebNotificationActivity target;

  /**
   * Retained only so unbind can detach the click listener.
   */
  private View closeButtonView;

  public WebNotificationActivity_ViewBinding(final WebNotificationActivity target, View source) {
    this.target = target;

    View view;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.mMopubView = Utils.findRequiredViewAsType(source, R.id.mopub_adview, "field 'mMopubView'", MoPubView.class);
    // The close button serves both as a field and as the click source, so it is found as a View
    // before being cast.
    view = Utils.findRequiredView(source, R.id.close_button, "field 'mCloseButton' and method 'closeWebView'");
    target.mCloseButton = Utils.castView(view, R.id.close_button, "field 'mCloseButton'", Button.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeWebView();
      }
    });
    // Each progress lookup also fails fast if the layout lacks the id.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressBarContainer = Utils.findRequiredViewAsType(source, R.id.progress_bar_container, "field 'progressBarContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WebNotificationActivity target = this.target;
    // Guards against double unbinding, since the target reference is gone after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mMopubView = null;
    target.mCloseButton = null;
    target.progressBar = null;
    target.progressBarContainer = null;

    // Clearing the listener releases the anonymous class's reference to the activity.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
