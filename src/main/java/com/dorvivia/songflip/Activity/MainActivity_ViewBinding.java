/*
 * Binds the main screen's views into MainActivity fields and routes taps on the notification view
 * to openNotificationUrl. The constructor looks up each view by id under source and throws if one
 * is missing or has the wrong type. It keeps the notification view in its own field so unbind can
 * detach the listener after the activity's fields are nulled. unbind works once; a second call
 * throws.
 */
package com.dorvivia.songflip.Activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aerserv.sdk.AerServBanner;
import com.hypermedia.songflip.R;
import com.mopub.mobileads.MoPubView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private MainActivity target;

  /**
   * Held separately because target.mNotification is nulled before the listener is removed.
   */
  private View notificationView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mActivityContainer = Utils.findRequiredViewAsType(source, R.id.activity_container, "field 'mActivityContainer'", RelativeLayout.class);
    // Fetched as a plain View first so the same instance can be cast for the field and also
    // receive the click listener.
    view = Utils.findRequiredView(source, R.id.notification, "field 'mNotification' and method 'openNotificationUrl'");
    target.mNotification = Utils.castView(view, R.id.notification, "field 'mNotification'", TextView.class);
    notificationView = view;
    // ButterKnife's debouncing listener collapses rapid repeat taps, so openNotificationUrl is not
    // fired several times by one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openNotificationUrl();
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewPager'", ViewPager.class);
    target.adViewContainer = Utils.findRequiredViewAsType(source, R.id.adViewContainer, "field 'adViewContainer'", LinearLayout.class);
    target.mMoPubView = Utils.findRequiredViewAsType(source, R.id.mopub_adview, "field 'mMoPubView'", MoPubView.class);
    target.mAerServBanner = Utils.findRequiredViewAsType(source, R.id.aerservBanner, "field 'mAerServBanner'", AerServBanner.class);
    target.mLoadingScreen = Utils.findRequiredViewAsType(source, R.id.loadingScreen, "field 'mLoadingScreen'", ImageView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Copying to a local and nulling the field first makes any second unbind throw instead of
    // clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActivityContainer = null;
    target.mNotification = null;
    target.mViewPager = null;
    target.adViewContainer = null;
    target.mMoPubView = null;
    target.mAerServBanner = null;
    target.mLoadingScreen = null;

    // Removing the listener drops the anonymous class's hold on the activity.
    notificationView.setOnClickListener(null);
    notificationView = null;
  }
}
