/*
 * Gives typed access to the announcement layout's banner, close button, loading overlay, progress
 * bar and web view. inflate builds the layout and hands it to bind. bind looks each view up in a
 * fixed order and throws a NullPointerException naming the first one that is absent, so a
 * half-built binding never reaches the caller.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.mopub.mobileads.MoPubView;

import com.hypermedia.songflip.R;

/**
 * Typed references to the views of the announcement screen layout.
 */
public final class ActivityWebNotificationBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as MoPubView, so the view under banner_view must be of that type.
   */
  @NonNull
  public final MoPubView bannerView;

  @NonNull
  public final TextView closeButton;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final WebView webView;

  private ActivityWebNotificationBinding(@NonNull RelativeLayout rootView,
      @NonNull MoPubView bannerView,
      @NonNull TextView closeButton,
      @NonNull LinearLayout loadingLayout,
      @NonNull ProgressBar progressBar,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.bannerView = bannerView;
    this.closeButton = closeButton;
    this.loadingLayout = loadingLayout;
    this.progressBar = progressBar;
    this.webView = webView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached layout; the caller adds getRoot to a window or a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_web_notification, parent, false);
    if (attachToParent) {
      // Runs only after inflation with attach false, which gives the root the parent's layout
      // parameters without attaching it twice.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebNotificationBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run banner, close button, loading layout, progress bar, web view; id always holds
    // the last ID tried, so a break reports exactly the one that failed, e.g. loading_layout when
    // the first two were found.
    missingId: {
      id = R.id.banner_view;
      MoPubView bannerView = ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }

      id = R.id.close_button;
      TextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the root must be a RelativeLayout for the
      // cast.
      return new ActivityWebNotificationBinding((RelativeLayout) rootView, bannerView, closeButton, loadingLayout, progressBar, webView);
    }
    // getResourceName turns the numeric ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
