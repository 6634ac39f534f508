/*
 * Tests the playlist page and PlaylistDialogFragment. They cover showing and playing tracks,
 * deleting and dragging while the playing index stays on its track, creating, deleting and picking
 * playlists, the add-track tutorial, and backup and restore through a chosen account. setUp
 * launches the app, adds three tracks and opens page 0. Helpers find the page, lay out its list so
 * view holders exist, open the dialog with a mode and an optional track, press the newest dialog's
 * positive button, and answer the account picker.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.songflip.Activity.MainActivity;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.TestApp;
import com.hypermedia.songflip.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.core.AppState;
import app.core.ItemMoveAdapter;
import dialog.PlaylistDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistPageTest {
    private MainActivity activity;
    private AppState state;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = TestApp.launch();
        state = AppState.getInstance();
        // The three tracks end up in call order, so position 1 is "Second" and position 2 is
        // "Third".
        state.addTrackToPlaylist(TestApp.track("1", "First"), 0);
        state.addTrackToPlaylist(TestApp.track("2", "Second"), 0);
        state.addTrackToPlaylist(TestApp.track("3", "Third"), 0);
        activity.<androidx.viewpager.widget.ViewPager>findViewById(R.id.container).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
    }

    private View page() {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlaylistFragment).findFirst().get().requireView();
    }

    private RecyclerView list() {
        RecyclerView list = page().findViewById(R.id.playlistRecyclerView);
        // A fixed 480 by 2000 layout makes the RecyclerView create view holders, which
        // findViewHolderForAdapterPosition needs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private PlaylistDialogFragment openDialog(int mode, Track toAdd) {
        PlaylistDialogFragment dialog = new PlaylistDialogFragment();
        Bundle args = new Bundle();
        args.putInt("edit_playlist_mode", mode);
        if (toAdd != null) {
            // Only mode 1 needs a track; a null track leaves the argument out.
            args.putString("track_to_add", toAdd.serialize());
        }
        dialog.setArguments(args);
        // commitNow adds the dialog at once, so requireView works as soon as this returns.
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "dialog").commitNow();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void pickAccount(String name) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the pending account request as if the user had picked the given account.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePageShowsThePlaylistAndATapPlaysATrack() {
        assertEquals("Playlist", ((TextView) page().findViewById(R.id.playlist_title)).getText().toString());
        RecyclerView list = list();
        // The adapter shows four items for the three tracks.
        assertEquals(4, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals("Second", state.currentTrack.title);
        // Tapping a row makes its track current and sets playlistTrackIndex to that row's
        // position.
        assertEquals(1, state.playlistTrackIndex);
    }

    @Test
    public void deleteAndDragFollowThePlayingTrack() {
        state.setPlaylistTrackIndex(2);
        // Deleting track 0, below the playing index 2, moves the index down to 1 so it still
        // points at "Third".
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        assertEquals(2, state.getCurrentPlaylist().tracks.size());
        assertEquals(1, state.playlistTrackIndex);

        ((ItemMoveAdapter) list().getAdapter()).moveItem(1, 0);
        assertEquals("Third", state.getCurrentPlaylist().tracks.get(0).title);
        assertEquals(0, state.playlistTrackIndex);
    }

    @Test
    public void theDialogCreatesAndPicksPlaylists() {
        page().findViewById(R.id.playlists_menu).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        PlaylistDialogFragment dialog = (PlaylistDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        View view = dialog.requireView();

        EditText name = view.findViewById(R.id.new_playlist_edittext);
        int before = state.playlists.size();
        name.setText("Top");
        // A plain key press creates no playlist; only the Done action below does.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9));
        assertEquals(before, state.playlists.size());
        name.setText("Road trip");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Road trip", state.playlists.get(0).title);

        ListView playlists = view.findViewById(R.id.playlist_list);
        // In edit mode, row 1's delete zone removes that playlist, which leaves one.
        view.findViewById(R.id.edit).performClick();
        playlists.getAdapter().getView(1, null, playlists).findViewById(R.id.delete_tap_zone).performClick();
        assertEquals(1, state.playlists.size());
        state.createPlaylist("Road trip");
        // A second edit click leaves edit mode, so the item click below picks a playlist instead
        // of deleting it.
        view.findViewById(R.id.edit).performClick();

        playlists.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // Picking row 0 makes it the current playlist, and the page title follows.
        assertEquals("Road trip", state.getCurrentPlaylist().title);
        assertEquals("Road trip", ((TextView) page().findViewById(R.id.playlist_title)).getText().toString());
    }

    @Test
    public void addingATrackShowsTheTutorialOnceThenTheToast() {
        // Mode 1 with a track adds it to the picked playlist as the fourth track, after the three
        // from setUp.
        PlaylistDialogFragment dialog = openDialog(1, TestApp.track("9", "Added"));
        ((ListView) dialog.requireView().findViewById(R.id.playlist_list)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Added", state.getCurrentPlaylist().tracks.get(3).title);
        // The first add sets the TutorialPlaylist flag and shows a dialog; the second add shows
        // only the toast.
        assertTrue(state.prefs.getBoolean("TutorialPlaylist", false));
        assertNotNull(ShadowDialog.getLatestDialog());

        dialog = openDialog(1, TestApp.track("10", "Again"));
        ((ListView) dialog.requireView().findViewById(R.id.playlist_list)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Added to Playlist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDialogClosedBeforeTheStorageAnswersLeavesThePlaylists() {
        // Mode 0 opens the dialog without a track, for backup and restore.
        PlaylistDialogFragment dialog = openDialog(0, null);
        dialog.requireView().findViewById(R.id.backup).performClick();
        confirm();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "closer@example.com"));
        // The dialog is removed before the looper runs, so the storage answer arrives after it has
        // closed; the backup still completes and shows its toast.
        activity.getSupportFragmentManager().beginTransaction().remove(dialog).commitNow();
        ShadowLooper.idleMainLooper();
        assertEquals("Playlists successfully backed up!", ShadowToast.getTextOfLatestToast());

        state.playlists.get(0).tracks.clear();
        dialog = openDialog(0, null);
        dialog.requireView().findViewById(R.id.restore).performClick();
        confirm();
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "closer@example.com"));
        activity.getSupportFragmentManager().beginTransaction().remove(dialog).commitNow();
        ShadowLooper.idleMainLooper();
        // A restore answer that arrives after the dialog has closed changes nothing, so the
        // cleared playlist stays empty.
        assertEquals(0, state.playlists.get(0).tracks.size());
    }

    @Test
    public void aBackupComesBackOnRestore() {
        PlaylistDialogFragment dialog = openDialog(0, null);
        dialog.requireView().findViewById(R.id.backup).performClick();
        confirm();
        pickAccount("listener@example.com");
        assertEquals("Playlists successfully backed up!", ShadowToast.getTextOfLatestToast());

        // The playlist is cleared first, so the count after restore shows that the three tracks
        // came back from the backup.
        state.playlists.get(0).tracks.clear();
        dialog.requireView().findViewById(R.id.restore).performClick();
        confirm();
        pickAccount("listener@example.com");
        // Restore asks for a second confirmation before it replaces the playlists.
        confirm();
        assertEquals("Playlists restored!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, state.playlists.get(0).tracks.size());

        dialog.requireView().findViewById(R.id.restore).performClick();
        confirm();
        pickAccount("nobody@example.com");
        // An account that holds no backup gives the "No playlists found" toast.
        assertEquals("No playlists found", ShadowToast.getTextOfLatestToast());
    }
}
