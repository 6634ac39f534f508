/*
 * Runs the app's main screen: it builds the three-page pager and the player controls fragment, and
 * binds PlayerService2 so playback commands reach the service. On each launch it updates launch
 * counters, consent, ads and scheduled notifications. Pages and dialogs call back through the
 * listener methods, which play tracks, gate actions behind the share prompt, count plays toward
 * interstitials and handle account picking. EventBus events arrive only between onStart and
 * onStop. A one-second main-thread tick refreshes the controls only between onResume and onPause.
 */
package com.dorvivia.songflip.Activity;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dorvivia.songflip.Fragment.PlayerControlsFragment;
import com.dorvivia.songflip.Model.BaseModel;
import com.dorvivia.songflip.Model.MessageEvent;
import com.dorvivia.songflip.Model.MessageEventType;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.Model.NotificationData;
import com.dorvivia.songflip.Model.TutorialMessageType;
import com.dorvivia.songflip.Service.PlayerService2;
import com.dorvivia.songflip.Util.Networking.ApiManager;
import com.hypermedia.songflip.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import com.google.android.gms.ads.AdView;

import kotlin.Unit;

import adapter.MainPagerAdapter;
import app.core.AdManager;
import app.core.AnalyticsLogger;
import app.core.ConsentManager;
import app.core.AppState;
import app.core.Base64Utils;
import app.core.NotificationHelper;
import app.core.TopSongAlarmScheduler;
import app.core.ShareHelper;
import app.search.PlaylistFragment;
import app.search.RelatedTracksFragment;
import app.search.SearchFragment;
import dialog.PlaylistDialogFragment;
import dialog.RatePromptController;
import dialog.ShareDialogFragment;

/**
 * The launcher: hosts the pager (0 playlist, 1 search, 2 related), the notification bar, the
 * banner container and the loading screen, and answers its pages and dialogs.
 */
public class MainActivity extends AppCompatActivity implements PlaylistFragment.PlaylistListener,
        PlaylistDialogFragment.PlaylistDialogListener, SearchFragment.SearchFragmentListener,
        RelatedTracksFragment.PlaybackListener, ShareDialogFragment.ShareListener,
        PlayerControlsFragment.PlaybackListener {
    /**
     * Request codes passed to requestAccount and matched in onActivityResult to choose between the
     * save and restore events.
     */
    public static final int REQUEST_ACCOUNT_BACKUP = 801;
    public static final int REQUEST_ACCOUNT_RESTORE = 802;

    RelativeLayout mActivityContainer;
    TextView mNotification;
    ViewPager mViewPager;
    LinearLayout adViewContainer;
    ImageView mLoadingScreen;
    /**
     * Holds at most one dialog; showProgress replaces it and hideProgress clears it.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until the service connects and null again after it disconnects, so every use checks for
     * null.
     */
    private PlayerService2 playerService;
    private final Handler controlsHandler = new Handler(Looper.getMainLooper());
    /** The player bar's time, seek bars and play/pause icon follow the service once a second. */
    private final Runnable controlsTick = new Runnable() {
        @Override
        public void run() {
            // Looked up on each tick, since the fragment may be absent or have no view yet; the
            // tick keeps rescheduling either way.
            PlayerControlsFragment controls = (PlayerControlsFragment) getSupportFragmentManager().findFragmentById(R.id.player_controls);
            if (controls != null && controls.getView() != null) {
                controls.scheduleSeekBarUpdate();
                controls.updatePlayPauseIcon();
            }
            // Reposts itself; the chain stops only when onPause removes it.
            controlsHandler.postDelayed(this, 1000);
        }
    };

    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            playerService = ((PlayerService2.LocalBinder) binder).getService();
            // The controls refresh as soon as the service is known, without waiting for the next
            // tick.
            EventBus.getDefault().post(new MessageEvent(MessageEventType.PlayerControlsRefresh));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivityContainer = findViewById(R.id.activity_container);
        mNotification = findViewById(R.id.notification);
        mViewPager = findViewById(R.id.container);
        adViewContainer = findViewById(R.id.adViewContainer);
        mLoadingScreen = findViewById(R.id.loadingScreen);
        mNotification.setOnClickListener(v -> openNotificationUrl());

        // A limit of 2 keeps all three pages alive whichever page shows, e.g. page 2 stays alive
        // while page 0 is current.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(1);
        // On recreation the fragment manager restores the controls fragment itself, so adding it
        // again would duplicate it; commitNow makes it findable before the first tick.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.player_controls, new PlayerControlsFragment()).commitNow();
        }
        // BIND_AUTO_CREATE creates the service if needed; the binding lasts until onDestroy
        // unbinds it.
        bindService(new Intent(this, PlayerService2.class), playerConnection, BIND_AUTO_CREATE);

        AppState state = AppState.getInstance();
        state.recordFirstInstall();
        state.setNumLaunches(state.getNumLaunches() + 1);
        // Read before recordAppLaunch, so the decision uses the state from before this launch is
        // recorded.
        boolean interstitialOnLaunch = state.shouldShowInterstitialOnLaunch();
        state.recordAppLaunch();
        ConsentManager.INSTANCE.requestConsentUpdate(this);
        ConsentManager.INSTANCE.initConsent();
        // Banner and interstitial work waits for ad initialization to finish; each is skipped when
        // AppState hides it.
        AdManager.INSTANCE.initializeAds(this, false, status -> {
            if (!AppState.getInstance().isBannerHidden()) {
                // The banner added here becomes the container's last child, which is the one the
                // next line loads.
                adViewContainer.addView(AdManager.INSTANCE.createBannerAd(this));
                ((AdView) adViewContainer.getChildAt(adViewContainer.getChildCount() - 1)).loadAd(AdManager.INSTANCE.buildAdRequest());
            }
            if (!AppState.getInstance().isInterstitialHidden()) {
                // On a flagged launch the interstitial shows right away; otherwise one is only
                // preloaded for later.
                if (interstitialOnLaunch) {
                    AdManager.INSTANCE.showInterstitial(this, () -> Unit.INSTANCE);
                } else {
                    AdManager.INSTANCE.loadInterstitial(this);
                }
            }
            return Unit.INSTANCE;
        });
        NotificationHelper.getInstance().scheduleRetentionPush();
        TopSongAlarmScheduler.getInstance().scheduleTopSongAlarm();
        ApiManager.loadTopCharts(tracks -> {
            // Null or empty charts leave the stored top song unchanged; otherwise the first chart
            // entry is kept.
            if (tracks != null && !tracks.collection.isEmpty()) {
                AppState.getInstance().setTopSongLastActive(tracks.collection.get(0));
            }
        });
        // Handles a launch from a retention notification; a plain launch has no extra and changes
        // nothing.
        openNotificationTab(getIntent());
        refreshNotificationBar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from now on.
        setIntent(intent);
        openNotificationTab(intent);
    }

    /** A retention notification opens the app on the page that it names. */
    private void openNotificationTab(Intent intent) {
        String json = intent.getStringExtra(NotificationHelper.NOTIFICATION_EXTRA);
        if (json != null) {
            // tabToOpen is used directly as the pager index.
            NotificationData data = BaseModel.create(json, NotificationData.class);
            AnalyticsLogger.getInstance().logRetentionPushOpened(data.key);
            mViewPager.setCurrentItem(data.tabToOpen);
        }
    }

    /**
     * The bar shows the remote config's announcement (key, text, url, allowClose) until the user
     * has closed it on its web screen.
     */
    private void refreshNotificationBar() {
        JSONObject announcement = AppState.getInstance().getRemoteJson("announcement");
        String key = announcement.optString("key");
        // The closed flag is stored per key, so a config with a new key shows the bar again; e.g.
        // closing key a hides the bar, and a later key b shows it.
        boolean closed = AppState.getInstance().prefs.getBoolean(AppState.getInstance().getAnnouncementKey(key), false);
        if (key.isEmpty() || closed) {
            mNotification.setVisibility(View.GONE);
        } else {
            mNotification.setText(announcement.optString("text"));
            mNotification.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate.
        unbindService(playerConnection);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the screen is stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshNotificationBar();
        // Starts the one-second controls tick; onPause removes it, so repeated resumes do not
        // stack chains.
        controlsHandler.post(controlsTick);
    }

    @Override
    protected void onPause() {
        controlsHandler.removeCallbacks(controlsTick);
        // Playlists are saved every time the screen leaves the foreground.
        AppState.getInstance().savePlaylists();
        super.onPause();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if (event.eventType == MessageEventType.RefreshMainActivity) {
            refreshNotificationBar();
        }
        // A missing "show" value reads as false and hides the loading screen; an event with no
        // bundle is ignored.
        if (event.eventType == MessageEventType.UpdateLoadingScreen && event.bundle != null) {
            mLoadingScreen.setVisibility(event.bundle.getBoolean("show") ? View.VISIBLE : View.GONE);
        }
    }

    void openNotificationUrl() {
        JSONObject announcement = AppState.getInstance().getRemoteJson("announcement");
        String key = announcement.optString("key");
        // Uses the same gate as refreshNotificationBar, so a tap does nothing once the
        // announcement is closed or absent.
        if (key.isEmpty() || AppState.getInstance().prefs.getBoolean(AppState.getInstance().getAnnouncementKey(key), false)) {
            return;
        }
        Intent intent = new Intent(this, WebNotificationActivity.class);
        intent.putExtra("url", announcement.optString("url"));
        intent.putExtra("key", key);
        // allowClose defaults to true when the config leaves it out.
        intent.putExtra("allowClose", announcement.optBoolean("allowClose", true));
        startActivity(intent);
    }

    /** The page that shows: 0 playlist, 1 search, 2 related. */
    @Override
    public int getState() {
        return mViewPager.getCurrentItem();
    }

    @Override
    public boolean onRelatedTrackTapped(Track track, int position) {
        // Past the share limit the share prompt shows instead, nothing plays, and false is
        // returned.
        if (tryLoadPendingDialog("share_type_total_plays")) {
            return false;
        }
        AppState state = AppState.getInstance();
        // With the service bound, the item goes straight to it; before binding, AppState plays the
        // track instead.
        if (playerService != null) {
            playerService.playMediaItem(track.getMediaItem());
        } else {
            state.playTrack(track);
        }
        if (!state.isInterstitialHidden()) {
            // Each play counts toward the interstitial only while interstitials are not hidden;
            // isInterstitialDue then decides whether one shows now.
            state.setInterstitialPlayCount(state.getInterstitialPlayCount() + 1);
            if (state.isInterstitialDue()) {
                AdManager.INSTANCE.showInterstitial(this, () -> Unit.INSTANCE);
            }
        }
        // Posted after every successful play, whichever path played it.
        EventBus.getDefault().post(new MessageEvent(MessageEventType.RefreshPlaylist));
        return true;
    }

    @Override
    public PlayerService2 getService() {
        return playerService;
    }

    @Override
    public void play() {
        // Playback commands are dropped silently while the service is not bound.
        if (playerService != null) playerService.startPlayback();
    }

    @Override
    public void pause() {
        if (playerService != null) playerService.pausePlayback();
    }

    @Override
    public void next() {
        if (playerService != null) playerService.skipToNext();
    }

    @Override
    public void previous() {
        if (playerService != null) playerService.skipToPrevious();
    }

    @Override
    public void seekTo(int time) {
        if (playerService != null) playerService.seekTo(time);
    }

    /** The search page hides the bottom bar while the keyboard is up. */
    @Override
    public void setMenuVisibility(int visibility) {
        // visibility is a View constant such as View.GONE, applied to both the banner container
        // and the player controls.
        adViewContainer.setVisibility(visibility);
        findViewById(R.id.player_controls).setVisibility(visibility);
    }

    /**
     * A search result was tapped: it plays, and the related-tracks tip is due if it never showed.
     */
    @Override
    public boolean shouldShowRelatedTip(Track track) {
        if (track != null) {
            // Plays through the same path as a related tap, at position 0, so the share gate and
            // the interstitial count apply too.
            onRelatedTrackTapped(track, 0);
        }
        // True until showTutorialMessage has stored the flag for TutorialRelated, whether or not
        // the track played.
        return !AppState.getInstance().prefs.getBoolean(TutorialMessageType.TutorialRelated.toString(), false);
    }

    @Override
    public void showTutorialTip(String title, String message, String buttonText, TutorialMessageType type) {
        showTutorialMessage(title, message, buttonText, type);
    }

    /** The share gate: past the configured limit the share prompt shows instead. */
    public boolean tryLoadPendingDialog(String shareType) {
        // Creates a new helper on each call; the limit check is keyed by shareType, e.g.
        // share_type_total_plays from a related tap.
        ShareHelper shareHelper = new ShareHelper(this);
        if (shareHelper.isShareLimitReached(shareType)) {
            shareHelper.showShareDialog(shareType);
            return true;
        }
        return false;
    }

    public FragmentManager getDialogManager() {
        return getSupportFragmentManager();
    }

    /** A share from the share prompt (fromPrompt) unlocks the app's features. */
    private void onShared(String channel, boolean fromPrompt) {
        if (fromPrompt) {
            // The flag is stored per channel, e.g. shared_twitter; shares outside the prompt are
            // only logged, and only when a track is current.
            AppState.getInstance().prefsEditor.putBoolean("shared_" + channel, true).apply();
            AnalyticsLogger.getInstance().logForcedSocialShare(channel);
            dismissSharePrompt();
        } else if (AppState.getInstance().currentTrack != null) {
            AnalyticsLogger.getInstance().logShare(AppState.getInstance().currentTrack, channel, false);
        }
    }

    @Override
    public void onTwitterShare(boolean fromPrompt) {
        new ShareHelper(this).shareOnTwitter(fromPrompt);
        onShared("twitter", fromPrompt);
    }

    @Override
    public void onFacebookShare(boolean fromPrompt) {
        // No package is set, so the share text goes to any app the chooser offers.
        sendShareIntent(null, new ShareHelper(this).getShareMessage(false));
        onShared("facebook", fromPrompt);
    }

    @Override
    public void onInstagramShare(boolean fromPrompt) {
        // Restricted to a single package, so the chooser offers only that app.
        sendShareIntent("com.instagram.android", new ShareHelper(this).getShareMessage(false));
        onShared("instagram", fromPrompt);
    }

    private void sendShareIntent(String targetPackage, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (targetPackage != null) {
            intent.setPackage(targetPackage);
        }
        startActivity(Intent.createChooser(intent, null));
    }

    /** Rate, from the share prompt: opens the rate prompt and unlocks like a share. */
    @Override
    public void onRateApp() {
        // The reviewed flag is set before the rate prompt shows, whether or not the user rates.
        AppState.getInstance().prefsEditor.putBoolean("reviewed_app", true).apply();
        dismissSharePrompt();
        new RatePromptController(this).show();
    }

    private void dismissSharePrompt() {
        Fragment prompt = getSupportFragmentManager().findFragmentByTag("share");
        // dismissAllowingStateLoss lets the prompt close even after the activity state was saved;
        // any other kind of fragment under the tag is left alone.
        if (prompt instanceof DialogFragment) {
            ((DialogFragment) prompt).dismissAllowingStateLoss();
        }
    }

    /** Shown once for each type; its button goes to the related page or the playlist page. */
    public void showTutorialMessage(String title, String message, String buttonText, TutorialMessageType type) {
        if (AppState.getInstance().prefs.getBoolean(type.toString(), false)) {
            return;
        }
        // The flag is set before the dialog shows, so dismissing it without the button still
        // counts as shown.
        AppState.getInstance().prefsEditor.putBoolean(type.toString(), true).apply();
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, (dialog, which) ->
                        mViewPager.setCurrentItem(type == TutorialMessageType.TutorialRelated ? 2 : 0))
                .show();
    }

    /** Lets the user pick an account with Android's account chooser, to back up or to restore. */
    @Override
    public void requestAccount(int code) {
        // Only accounts of type com.google are offered.
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                null, null, null, null);
        startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, missing data and unrelated request codes are ignored.
        if (resultCode != RESULT_OK || data == null
                || (requestCode != REQUEST_ACCOUNT_BACKUP && requestCode != REQUEST_ACCOUNT_RESTORE)) {
            return;
        }
        String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        Bundle bundle = new Bundle();
        // The account name goes out through Base64Utils.encode; a null name stays null in the
        // bundle.
        bundle.putString("encodedEmail", accountName == null ? null : Base64Utils.encode(accountName));
        // The request code decides the event: backup posts PickAccountsSave, and restore posts
        // PickAccountsRestore.
        EventBus.getDefault().post(new MessageEvent(requestCode == REQUEST_ACCOUNT_BACKUP
                ? MessageEventType.PickAccountsSave : MessageEventType.PickAccountsRestore, bundle));
    }

    @Override
    public void showProgress(String title, String message) {
        // Any earlier dialog closes first, so two never stack.
        hideProgress();
        // The true argument makes the dialog indeterminate.
        progressDialog = ProgressDialog.show(this, title, message, true);
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so a second hideProgress call does nothing.
            progressDialog = null;
        }
    }
}
