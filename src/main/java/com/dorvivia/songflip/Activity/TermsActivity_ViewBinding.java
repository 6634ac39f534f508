/*
 * Binds the terms screen's web view and close button into TermsActivity and sends close-button
 * taps to closeView. unbind clears both fields and the listener, and throws if it is called twice.
 */
package com.dorvivia.songflip.Activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hypermedia.songflip.R;

public class TermsActivity_ViewBinding implements Unbinder {
  private TermsActivity target;

  /**
   * Kept so unbind can remove the listener after target.closeButton is nulled.
   */
  private View closeButtonView;

  public TermsActivity_ViewBinding(final TermsActivity target, View source) {
    this.target = target;

    View view;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.terms_webview, "field 'mWebView'", WebView.class);
    // Looked up once as a View, then cast, so the field and the listener share one instance.
    view = Utils.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'closeView'");
    target.closeButton = Utils.castView(view, R.id.close_button, "field 'closeButton'", Button.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeView();
      }
    });
  }

  @Override
  public void unbind() {
    TermsActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.closeButton = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
