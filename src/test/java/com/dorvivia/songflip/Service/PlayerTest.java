package com.dorvivia.songflip.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.songflip.Activity.MainActivity;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.TestApp;
import com.dorvivia.songflip.Util.MediaButtonIntentReceiver;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hypermedia.songflip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.core.AppState;
import standin.StandInServer;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Test
    public void aTappedTrackStreamsFromTheServerAndTheBarShowsIt() throws Exception {
        MainActivity activity = TestApp.launch();
        PlayerService2 service = activity.getService();
        assertNotNull(service);

        activity.onRelatedTrackTapped(TestApp.track("1001", "Corner Stories"), 0);
        TestApp.await(() -> service.getDuration() > 1000);
        assertEquals("Corner Stories", service.getCurrentTrack().title);
        assertEquals("Corner Stories", AppState.getInstance().currentTrack.title);
        assertTrue("duration " + service.getDuration() + " playing " + service.isPlaying(), service.getDuration() > 100_000);

        ShadowLooper.idleMainLooper();
        TextView title = activity.findViewById(R.id.track_title);
        assertEquals("Corner Stories", title.getText().toString());

        activity.pause();
        assertFalse(service.isPlaying());
    }

    @Test
    public void nextAndPreviousFollowThePlaylist() throws Exception {
        MainActivity activity = TestApp.launch();
        AppState state = AppState.getInstance();
        state.playMode = 0;
        state.setPlayMode(0);
        state.addTrackToPlaylist(TestApp.track("1001", "Corner Stories"), 0);
        state.addTrackToPlaylist(TestApp.track("1002", "Gold Chain Morning"), 0);
        state.setTrackSource(com.dorvivia.songflip.Model.TrackSourceType.TrackSourcePlaylist);
        state.setPlaylistTrackIndex(0);

        activity.next();
        assertEquals(1, state.playlistTrackIndex);
        assertEquals("Gold Chain Morning", state.currentTrack.title);
        activity.next();
        assertEquals(0, state.playlistTrackIndex);
        activity.previous();
        assertEquals(1, state.playlistTrackIndex);
        assertEquals("Gold Chain Morning", activity.getService().getCurrentTrack().title);
    }

    @Test
    public void aForbiddenStreamIsRetriedUpToTheLimit() throws Exception {
        MainActivity activity = TestApp.launch();
        PlayerService2 service = activity.getService();
        Track track = TestApp.track("1001", "Corner Stories");
        track.stream_url = "http://localhost:" + StandInServer.PORT + "/media/other:tracks:1001/stream";

        activity.onRelatedTrackTapped(track, 0);
        // ExoPlayer retries a failed load after delays of the (Robolectric) clock before it reports it.
        for (int i = 0; i < 120 && service.getRetryCount() < service.getMaxRetries403(); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(2, service.getRetryCount());
    }

    @Test
    public void thePlayModeButtonCyclesWithItsToast() throws Exception {
        MainActivity activity = TestApp.launch();
        AppState.getInstance().playMode = 0;
        View button = activity.findViewById(R.id.repeat_shuffle_tap_zone);

        button.performClick();
        assertEquals("Repeat On", ShadowToast.getTextOfLatestToast());
        button.performClick();
        assertEquals("Shuffle On", ShadowToast.getTextOfLatestToast());
        button.performClick();
        assertEquals("Shuffle Off", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppState.getInstance().playMode);
    }

    @Test
    public void unpluggedHeadphonesAreLogged() {
        new MediaButtonIntentReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        boolean logged = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).stream()
                .anyMatch(item -> item.msg.contains("Headphone Unplug"));
        assertTrue(logged);
    }
}
