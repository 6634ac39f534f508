/*
 * Base class for ad event callbacks: every method has an empty body, so subclasses override only
 * the events they care about and register through AdEventDispatcher.
 */
package ads;

import android.app.Activity;
import android.graphics.Rect;

public abstract class AdEventListener {

    public void onAdViewVisibilityUpdated(Rect exposedRect) { }

    public void onShouldPauseBannerRefresh() { }

    public void onShouldResumeBannerRefresh() { }

    public void onAdDismissedByApp() { }

    public void onAdDismissedByAd() { }

    public void onHelperActivityFinished() { }

    public void onExpandedAdCollapsedByUser() { }

    public void onExpandedAdCollapsedByAd() { }

    public void onOrientationRulesChanged(boolean orientationLockEnabled, String orientationString) { }

    public void onActivityStackPush(Activity activity) { }

    public void onActivityStackPop(Activity activity) { }

}
