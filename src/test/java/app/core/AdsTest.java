/*
 * Robolectric tests of the app's ads: the banner, interstitials with their play count and retry
 * limit, app-open ads around the loading screen, native ad rows in the playlist list, and the
 * consent form. Remote-config defaults and StandInAds.loadsFail steer each case, and tearDown puts
 * them back so no test inherits another's settings. ShadowLooper.idleMainLooper runs posted work
 * before each assertion.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.songflip.Activity.MainActivity;
import com.dorvivia.songflip.Activity.SettingsActivity;
import com.dorvivia.songflip.Activity.TermsActivity;
import com.dorvivia.songflip.AppController;
import com.dorvivia.songflip.Util.AppOpenManager;
import com.dorvivia.songflip.Model.MessageEvent;
import com.dorvivia.songflip.Model.MessageEventType;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.TestApp;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.StandInAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.hypermedia.songflip.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Records each "show" value from loading-screen events in order, so a test can check the first
     * and last.
     */
    private final List<Boolean> loadingScreen = new ArrayList<>();

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if (event.eventType == MessageEventType.UpdateLoadingScreen) {
            loadingScreen.add(event.bundle.getBoolean("show"));
        }
    }

    @After
    public void tearDown() {
        // Static and config values outlast a single test, so they are reset to the values the
        // other tests expect.
        StandInAds.loadsFail = false;
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
                java.util.Map.of("hideBanner", "false", "interstitialInterval", "5", "numLaunchesBeforeAppOpenAds", "2"));
        // Guarded because only one test registers this object with EventBus.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * Counts the log lines under the tag whose text contains the given text; a line that holds the
     * text twice still counts once.
     */
    private static int logged(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) count++;
        }
        return count;
    }

    @Test
    public void launchShowsTheBannerUnlessItIsHidden() throws Exception {
        MainActivity activity = TestApp.launch();
        LinearLayout container = activity.findViewById(R.id.adViewContainer);
        assertEquals(1, container.getChildCount());
        assertEquals("Ad", ((AdView) container.getChildAt(0)).getText().toString());

        // The new default is only seen by a new launch, so a second activity is started to check
        // that the banner is hidden.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("hideBanner", "true"));
        activity = TestApp.launch();
        assertEquals(0, activity.<LinearLayout>findViewById(R.id.adViewContainer).getChildCount());
    }

    @Test
    public void anInterstitialShowsWhenDueAndAFailedLoadRetriesUpToTheLimit() throws Exception {
        // With interval 3, the first tap leaves the count at 1 and the second tap shows the ad,
        // which resets the count to 0 and stamps the last-shown time.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("interstitialInterval", "3"));
        MainActivity activity = TestApp.launch();
        Track track = TestApp.track("1001", "Corner Stories");

        activity.onRelatedTrackTapped(track, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, AppState.getInstance().getInterstitialPlayCount());
        activity.onRelatedTrackTapped(track, 0);
        assertEquals(0, AppState.getInstance().getInterstitialPlayCount());
        assertTrue(AppState.getInstance().getInterstitialLastShown() > 0);

        // The shown ad is dismissed and the next one loads: this time every load fails.
        StandInAds.loadsFail = true;
        // Idling runs the dismissal and the reload; with every load failing, exactly three retry
        // events are logged and loading then stops, so the retry limit is three.
        ShadowLooper.idleMainLooper();
        assertEquals(3, logged(com.google.firebase.analytics.FirebaseAnalytics.TAG, "interstitial_fail_retry"));
        assertFalse(AdManager.INSTANCE.getInterstitialLoading());
    }

    @Test
    public void returningAfterEnoughLaunchesShowsAnAppOpenAdAroundTheLoadingScreen() throws Exception {
        // A threshold of 0 launches makes the first start eligible for an app-open ad.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("numLaunchesBeforeAppOpenAds", "0"));
        EventBus.getDefault().register(this);
        TestApp.restartState();
        AppOpenManager appOpen = new AppOpenManager(AppController.getInstance());
        TestApp.launch();
        appOpen.onStart();
        ShadowLooper.idleMainLooper();
        // The loading screen is shown first and hidden last, with the ad shown in between.
        assertEquals(Boolean.TRUE, loadingScreen.get(0));
        assertEquals(Boolean.FALSE, loadingScreen.get(loadingScreen.size() - 1));
        assertTrue(AppOpenManager.Companion.getLastShownTime() > 0);

        // One shown two hours ago keeps the next one back for the 4-hour interval.
        long twoHoursAgo = System.currentTimeMillis() - 2 * 3_600_000L;
        AppOpenManager.Companion.setLastShownTime(twoHoursAgo);
        appOpen.onStart();
        ShadowLooper.idleMainLooper();
        // The stamp is still the backdated one, which shows that no ad appeared.
        assertEquals(twoHoursAgo, AppOpenManager.Companion.getLastShownTime());
    }

    @Test
    public void anAppOpenAdShowsOnTheScreenStillOpenAndOneThatFailsIsDropped() throws Exception {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("numLaunchesBeforeAppOpenAds", "0"));
        TestApp.server();
        TestApp.restartState();
        AppOpenManager appOpen = new AppOpenManager(AppController.getInstance());
        // Two screens are opened so that one is still running after the first is destroyed.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<TermsActivity> second = Robolectric.buildActivity(TermsActivity.class).setup();
        appOpen.fetchAd();
        ShadowLooper.idleMainLooper();
        // Zeroing the last-shown time makes the loaded ad due at once.
        AppOpenManager.Companion.setLastShownTime(0);
        first.pause().stop().destroy();

        appOpen.onStart();
        ShadowLooper.idleMainLooper();
        // The ad still shows while only the second screen is open.
        assertTrue(AppOpenManager.Companion.getLastShownTime() > 0);

        second.pause().stop().destroy();
        // Five hours back is past the interval, so this start tries to show an ad with no screen
        // left open; afterwards isAdAvailable reports none kept.
        AppOpenManager.Companion.setLastShownTime(System.currentTimeMillis() - 5 * 3_600_000L);
        appOpen.onStart();
        ShadowLooper.idleMainLooper();
        assertFalse(appOpen.isAdAvailable());
    }

    /**
     * Adds 22 tracks to the current playlist; the counts below show 23 tracks, so one track was
     * there already.
     */
    private static void fillPlaylist() {
        for (int i = 0; i < 22; i++) {
            AppState.getInstance().addTrackToPlaylist(TestApp.track(Integer.toString(i), "Track " + i), 0);
        }
    }

    @Test
    public void listsShowNativeAdRowsAtTheirSlotsUnlessTheLoadsFail() throws Exception {
        MainActivity activity = TestApp.launch();
        fillPlaylist();
        View page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.search.PlaylistFragment).findFirst().get().requireView();
        adapter.NativeAdAdapter rows = (adapter.NativeAdAdapter) ((RecyclerView) page.findViewById(R.id.playlistRecyclerView)).getAdapter();
        rows.notifyDataSetChanged();
        rows.loadAds();
        ShadowLooper.idleMainLooper();
        // Ads sit at positions 3, 13 and 23, so 23 tracks plus 3 ad rows give 26 items.
        assertEquals(adapter.NativeAdAdapter.AD_VIEW_TYPE, rows.getItemViewType(3));
        assertEquals(adapter.NativeAdAdapter.AD_VIEW_TYPE, rows.getItemViewType(13));
        assertEquals(adapter.NativeAdAdapter.AD_VIEW_TYPE, rows.getItemViewType(23));
        assertEquals(23 + 3, rows.getItemCount());

        // A refresh of the list keeps its ads within playlistNativeAdsRefreshInterval, and drops
        // them for new ones after it.
        EventBus.getDefault().post(new MessageEvent(MessageEventType.RefreshPlaylist));
        assertEquals(23 + 3, rows.getItemCount());
        // Backdating the stored PLAYLIST time by 600,001 ms puts it past the refresh interval, so
        // the next refresh drops the ads and leaves the 23 tracks.
        AppState.getInstance().prefsEditor.putLong("PLAYLIST", System.currentTimeMillis() - 600_001).commit();
        EventBus.getDefault().post(new MessageEvent(MessageEventType.RefreshPlaylist));
        assertEquals(23, rows.getItemCount());

        // With loads failing, the new list gets no ad rows and counts only its 23 tracks.
        StandInAds.loadsFail = true;
        activity = TestApp.launch();
        fillPlaylist();
        page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.search.PlaylistFragment).findFirst().get().requireView();
        rows = (adapter.NativeAdAdapter) ((RecyclerView) page.findViewById(R.id.playlistRecyclerView)).getAdapter();
        rows.loadAds();
        ShadowLooper.idleMainLooper();
        assertEquals(23, rows.getItemCount());
    }

    @Test
    public void requiredConsentShowsTheFormAndTheAnswerReachesTheNetworks() throws Exception {
        // Turning useUnity on brings in the network whose consent is logged below; the launch then
        // shows the privacy form.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("useUnity", "true"));
        TestApp.launch();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog form = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Privacy choices", org.robolectric.Shadows.shadowOf(form).getTitle().toString());

        form.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting the form logs the unity consent once, with gdpr.consent set to true.
        assertEquals(1, logged("AdConsent", "unity {gdpr.consent=true}"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        android.webkit.WebView web = settings.findViewById(R.id.web_view);
        Object bridge = org.robolectric.Shadows.shadowOf(web).getJavascriptInterface("Android");
        // Calls showConsentForm on the web page's "Android" JavaScript bridge through reflection,
        // as the settings page would, and expects a new form to be showing.
        bridge.getClass().getMethod("showConsentForm").invoke(bridge);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() != form && ShadowDialog.getLatestDialog().isShowing());
    }
}
