/*
 * Tests how AppState starts and persists: preferences and remote config applied at start, a
 * playlist saved through the dialog surviving a restart, the preferences fallback when loading
 * playlists, and the track and word filters. AsyncTask work runs inline, and every EventBus event
 * is recorded, so startup effects can be checked right after the main looper is idled.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvivia.songflip.Activity.MainActivity;
import com.dorvivia.songflip.Model.MessageEvent;
import com.dorvivia.songflip.Model.MessageEventType;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.TestApp;
import com.dorvivia.songflip.Util.Networking.ApiManager;
import com.hypermedia.songflip.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dialog.PlaylistDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {
    private final List<MessageEventType> events = new ArrayList<>();

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.eventType);
    }

    @Before
    public void setUp() {
        // Runs AsyncTask work on the calling thread, so its results exist by the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void startsWithPreferencesPlaylistsAndTheConfigApplied() throws Exception {
        AppState state = TestApp.restartState();
        ShadowLooper.idleMainLooper();

        // The test build points the API at a local server with useProdServer off; 5 is the
        // interval in effect when no test overrides it.
        assertEquals("http://localhost:8089/api/", ApiManager.baseUrl);
        assertFalse(state.useProdServer);
        assertEquals(5, state.interstitialInterval);
        assertTrue(state.playlistsLoaded);
        assertEquals("Playlist", state.getCurrentPlaylist().title);
        assertTrue(events.contains(MessageEventType.RefreshMainActivity));
        assertTrue(events.contains(MessageEventType.RefreshPlaylist));
    }

    @Test
    public void playlistsChangedInTheAppSurviveARestart() throws Exception {
        TestApp.server();
        TestApp.restartState();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        PlaylistDialogFragment dialog = new PlaylistDialogFragment();
        Bundle args = new Bundle();
        // Mode 1 opens the dialog to add the given track, passed as a serialized string.
        args.putInt("edit_playlist_mode", 1);
        args.putString("track_to_add", TestApp.track("42", "Night Drive").serialize());
        dialog.setArguments(args);
        app.get().getSupportFragmentManager().beginTransaction().add(dialog, "dialog").commitNow();
        EditText name = dialog.requireView().findViewById(R.id.new_playlist_edittext);
        name.setText("Road trip");
        // Done on the name field creates "Road trip" as playlist 0; clicking row 0 then adds the
        // track to it.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialog.requireView().<ListView>findViewById(R.id.playlist_list).performItemClick(null, 0, 0);
        // The activity is paused and stopped before the restart, and the assertions show that the
        // playlists were written by then.
        app.pause().stop();

        AppState restarted = TestApp.restartState();
        ShadowLooper.idleMainLooper();

        // Two playlists come back: the new one first, then the default.
        assertEquals(2, restarted.playlists.size());
        assertEquals("Road trip", restarted.playlists.get(0).title);
        assertEquals("Night Drive", restarted.playlists.get(0).tracks.get(0).title);
    }

    @Test
    public void playlistsFallBackToPreferencesWithoutPaper() throws Exception {
        AppState state = TestApp.restartState();
        // Puts playlists as JSON in preferences, the form loadPlaylists reads when Paper has none.
        state.prefsEditor.putString("playlists",
                "{\"playlists\":[{\"title\":\"Old\",\"tracks\":[{\"id\":\"7\",\"title\":\"Kept\"}]}]}").commit();

        state.loadPlaylists();

        assertEquals("Old", state.playlists.get(0).title);
        // currentTrackIds follows the loaded current playlist, here its single track with id 7.
        assertEquals(Arrays.asList("7"), state.currentTrackIds);
    }

    @Test
    public void blockedSongsAndBadWordsAreFilteredOut() throws Exception {
        AppState state = TestApp.restartState();
        List<Track> tracks = Arrays.asList(TestApp.track("1", "Blocked Demo Song (remix)"), TestApp.track("2", "Sunny Day"));

        // The first title is expected to be dropped; the other track stays.
        List<Track> filtered = state.filterBlockedTracks(tracks);

        assertEquals(1, filtered.size());
        assertEquals("Sunny Day", filtered.get(0).title);
        // isClean is false for text containing a listed word and true for text without one.
        assertFalse(state.isClean("What the FUCK"));
        assertTrue(state.isClean("Sunny Day"));
    }
}
