/*
 * Drives the related-tracks page of MainActivity under Robolectric against the server that TestApp
 * provides. Each test opens the page for one seed track and waits for its list to fill. It then
 * checks the header, taps on rows and on the share and add buttons, and the state those leave in
 * AppState. Two tests push AppState past its limits, by adding ten playlist entries or by setting
 * total_tracks_played to 20, so that a tap opens the share prompt; shareFromThePrompt completes a
 * share from it and checks the unlock. The last test walks the rate prompt through its high and
 * low branches.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvivia.songflip.Activity.MainActivity;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.TestApp;
import com.hypermedia.songflip.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import app.core.AppState;
import dialog.PlaylistDialogFragment;
import dialog.RatePromptController;
import dialog.ShareDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class RelatedPageTest {
    /**
     * Made fresh by setUp for every test; each helper reads fragments and views through it.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestApp.launch();
    }

    /**
     * The seed every test starts from; its title is the one the page header must show.
     */
    private static Track seed() {
        return TestApp.track("1001", "Corner Stories");
    }

    /**
     * Looked up on each call from the activity's fragment manager; get() throws if no
     * RelatedTracksFragment is attached.
     */
    private View page() {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RelatedTracksFragment).findFirst().get().requireView();
    }

    private void showRelatedPage() throws Exception {
        // Asks for the seed's related tracks, then switches the pager to index 2 so the related
        // page is the one shown.
        activity.onRelatedTrackTapped(seed(), 0);
        activity.<ViewPager>findViewById(R.id.container).setCurrentItem(2);
        RecyclerView list = page().findViewById(R.id.tracks_recycler_view);
        // Waits on a count above one, which means rows from the server's answer are in the
        // adapter.
        TestApp.await(() -> list.getAdapter().getItemCount() > 1);
        // Robolectric runs no layout pass by itself, and without one
        // findViewHolderForAdapterPosition returns null for every row; a 480 by 2000 box is tall
        // enough to bind the first rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
    }

    private RecyclerView list() {
        return page().findViewById(R.id.tracks_recycler_view);
    }

    @Test
    public void theHeaderShowsThePlayingTrackAndItsRelatedTracks() throws Exception {
        showRelatedPage();
        // The header names the seed, while the first queued track comes from the related answer.
        assertEquals("Corner Stories", ((TextView) page().findViewById(R.id.now_playing_title)).getText().toString());
        assertEquals("Block Poetry", AppState.getInstance().queuedTracks.get(0).title);

        // Tapping row 0 plays that related track, which moves currentTrack off the seed.
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Block Poetry", AppState.getInstance().currentTrack.title);

        page().findViewById(R.id.add_delete).performClick();
        // The dialog is added through a fragment transaction, which only takes effect once the
        // pending transactions run.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PlaylistDialogFragment);
    }

    @Test
    public void anAnswerAfterThePageIsGoneIsStillKept() throws Exception {
        // Builds its own activity instead of using the shared one, so that it can be destroyed
        // while the request is still out.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // Baseline request count; the loop below spins until the related-tracks request has
        // reached the server.
        int requests = TestApp.server().requestHeaders().size();
        app.get().onRelatedTrackTapped(seed(), 0);
        app.get().<ViewPager>findViewById(R.id.container).setCurrentItem(2);
        while (TestApp.server().requestHeaders().size() == requests) {
            Thread.sleep(20);
        }
        // The activity is destroyed before the answer is handled; the sleep lets the response
        // arrive, and idling the main looper runs whatever callback it posted.
        app.pause().stop().destroy();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        // The queue is filled even though the page that asked for it no longer exists.
        assertEquals("Block Poetry", AppState.getInstance().queuedTracks.get(0).title);
    }

    @Test
    public void theShareButtonsStartShareIntents() throws Exception {
        showRelatedPage();
        page().findViewById(R.id.twitter).performClick();
        // getNextStartedActivity hands out started intents in order, so each read matches the
        // click just before it.
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        // The share text is URI-encoded into the intent's data, so the encoded form is what is
        // searched for.
        assertTrue(tweet.getDataString().contains(android.net.Uri.encode("I'm listening to Corner Stories on SongFlip")));

        page().findViewById(R.id.facebook).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The second button wraps the real send intent in EXTRA_INTENT, as a chooser intent does,
        // and the text is read from that inner intent.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I'm listening to Corner Stories on SongFlip", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing through these page buttons leaves features locked.
        assertFalse(AppState.getInstance().hasUnlockedFeatures());
    }

    /**
     * Precondition: something has just asked for the prompt under the tag share; pending
     * transactions run first so that the lookup finds it.
     */
    private void shareFromThePrompt() {
        activity.getSupportFragmentManager().executePendingTransactions();
        ShareDialogFragment prompt = (ShareDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share");
        assertNotNull(prompt);
        ListView options = prompt.requireView().findViewById(R.id.list_view);
        // Found by label rather than by position, so the order of the options does not matter; if
        // several rows match, the last one wins.
        int twitter = -1;
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if ("Share on Twitter".equals(((com.dorvivia.songflip.Model.ShareOption) options.getAdapter().getItem(i)).label)) twitter = i;
        }
        // performItemClick accepts a null view and passes the position on to the list's item-click
        // listener.
        options.performItemClick(null, twitter, 0);
        // Runs the work the share posted to the main looper before the unlock is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(AppState.getInstance().hasUnlockedFeatures());
    }

    @Test
    public void pastTheLimitThePromptOpensAndAShareFromItUnlocks() throws Exception {
        showRelatedPage();
        // Ten adds of the seed take the playlist to the count that the next add is checked
        // against.
        for (int i = 0; i < 10; i++) {
            AppState.getInstance().addTrackToPlaylist(seed(), 0);
        }
        // Past the limit, this row's add button opens the share prompt rather than the playlist
        // dialog.
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add).performClick();
        shareFromThePrompt();
        // After the unlock no playlist dialog is open, and tryLoadPendingDialog returns false for
        // the playlist share type.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertFalse(activity.tryLoadPendingDialog("share_type_playlist_tracks"));
    }

    @Test
    public void pastThePlaysLimitATapOpensThePromptUntilAShare() throws Exception {
        showRelatedPage();
        // Setting total_tracks_played to 20 puts the next play tap past the limit.
        AppState.getInstance().prefsEditor.putInt("total_tracks_played", 20).commit();
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap opened the prompt instead of playing, so the seed is still the current track.
        assertEquals("Corner Stories", AppState.getInstance().currentTrack.title);

        shareFromThePrompt();
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Once features are unlocked, the same tap plays the row.
        assertEquals("Block Poetry", AppState.getInstance().currentTrack.title);
    }

    @Test
    public void aHighRatingLeadsToTheStoreAndALowOneToTheFeedbackForm() throws Exception {
        // onRateApp unlocks features before any rating is given.
        activity.onRateApp();
        ShadowLooper.idleMainLooper();
        assertTrue(AppState.getInstance().hasUnlockedFeatures());
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(5);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A high rating opens a market details link.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id="));

        // A second controller, built directly, covers the low branch.
        new RatePromptController(activity).show();
        ShadowLooper.idleMainLooper();
        ((RatingBar) ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ratingBar)).setRating(2);
        ShadowLooper.idleMainLooper();
        activity.getSupportFragmentManager().executePendingTransactions();
        RatePromptController.FeedbackDialogFragment form =
                (RatePromptController.FeedbackDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("feedback");
        View view = form.requireView();
        // Submitting with an empty text leaves the form added.
        view.findViewById(R.id.submit_button).performClick();
        assertTrue(form.isAdded());

        ((EditText) view.findViewById(R.id.feedback_edit_text)).setText("More jazz please");
        view.findViewById(R.id.submit_button).performClick();
        ShadowLooper.idleMainLooper();
        // The feedback is appended as JSON lines under the files directory, and the rating is
        // stored as a float, hence 2.0.
        File stored = new File(activity.getFilesDir(), "firestore/feedback.jsonl");
        String json = new String(Files.readAllBytes(stored.toPath()));
        assertTrue(json.contains("\"content\":\"More jazz please\""));
        assertTrue(json.contains("\"rating\":2.0"));
    }
}
