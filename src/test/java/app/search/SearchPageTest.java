/*
 * Exercises the search page of MainActivity under Robolectric. setUp finds the SearchFragment's
 * view once, and the tests type queries, tap genre and track rows, and check the intents started,
 * the dialogs shown and the tracks AppState caches. search and row hold the shared steps: a query
 * is submitted through the editor action, the test waits for results, and the list is laid out so
 * that view holders exist when rows are looked up. One test checks that a late answer for a genre
 * the user has left does not replace the selected genre's tracks.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.songflip.Activity.MainActivity;
import com.dorvivia.songflip.Activity.SettingsActivity;
import com.dorvivia.songflip.Activity.TermsActivity;
import com.dorvivia.songflip.TestApp;
import com.hypermedia.songflip.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.stream.Collectors;

import app.core.AppState;
import dialog.PlaylistDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {
    private MainActivity activity;
    /**
     * Cached by setUp; the fragment's view stays the same for the whole test.
     */
    private View page;

    @Before
    public void setUp() throws Exception {
        activity = TestApp.launch();
        page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchFragment).findFirst().get().requireView();
    }

    private RecyclerView tracks() {
        return page.findViewById(R.id.tracks_recycler_view);
    }

    private void search(String query) throws Exception {
        EditText field = page.findViewById(R.id.search_query);
        field.setText(query);
        // Sends the keyboard's search action, as pressing search on the keyboard would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A count above one means results are in; after the search icon clears the field, the list
        // drops back to one item.
        TestApp.await(() -> tracks().getAdapter().getItemCount() > 1);
        // Without a layout pass no rows are bound, and row() would fail.
        tracks().measure(0, 0);
        tracks().layout(0, 0, 480, 2000);
    }

    /**
     * Fails the test at once when the row is not bound, rather than with a null pointer later.
     */
    private View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    @Test
    public void theWelcomeOverlayStartsOnceAndLinksTheTerms() {
        View welcome = page.findViewById(R.id.welcome_tutorial);
        // The welcome overlay is visible on this first launch.
        assertEquals(View.VISIBLE, welcome.getVisibility());

        page.findViewById(R.id.terms).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());

        // Dismissing the overlay hides it and records the acceptance in AppState.
        page.findViewById(R.id.start_button).performClick();
        assertEquals(View.GONE, welcome.getVisibility());
        assertTrue(AppState.getInstance().hasAcceptedTutorial());
    }

    @Test
    public void theMoreButtonOpensSettingsWithTheConsentFlag() {
        page.findViewById(R.id.more).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        // Replays the intent from the more button into a real SettingsActivity to check that the
        // consent flag reaches the page URL.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        android.webkit.WebView web = settings.findViewById(R.id.web_view);
        assertEquals("http://localhost:8089/pages/settings.html?gdpr=true", shadowOf(web).getLastLoadedUrl());
        // Back finishes the settings activity.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aGenreLoadsItsTracksFromTheServer() throws Exception {
        RecyclerView genres = page.findViewById(R.id.browser_recycler_view);
        genres.measure(0, 0);
        genres.layout(0, 0, 480, 2000);
        // Row 4 is the genre whose key the asserts below expect; the server answers it with three
        // tracks.
        row(genres, 4).performClick();
        TestApp.await(() -> tracks().getAdapter().getItemCount() > 1);
        assertEquals("Country", AppState.getInstance().selectedCategory.categoryKey);
        assertEquals(3, AppState.getInstance().cachedTracks.size());
    }

    @Test
    public void aLateAnswerForAnEarlierGenreLeavesTheSelectedOnesTracks() throws Exception {
        RecyclerView genres = page.findViewById(R.id.browser_recycler_view);
        genres.measure(0, 0);
        genres.layout(0, 0, 480, 2000);
        // Both rows are taken before any click, so the same bound views are clicked later.
        View selectedGenre = row(genres, 3);
        View otherGenre = row(genres, 4);
        selectedGenre.performClick();
        TestApp.await(() -> tracks().getAdapter().getItemCount() > 1);
        List<String> selected = titles();

        // Baseline request count; the loop below spins until the other genre's request reaches the
        // server.
        int requests = TestApp.server().requestHeaders().size();
        otherGenre.performClick();
        while (TestApp.server().requestHeaders().size() == requests) {
            Thread.sleep(20);
        }
        // Gives the late answer time to arrive, while its callback waits for the main looper.
        Thread.sleep(300);
        // The first genre is selected again before the looper runs, so the other genre's answer is
        // handled once it is no longer selected.
        selectedGenre.performClick();
        ShadowLooper.idleMainLooper();

        // The cached tracks are still the selected genre's, in the same order.
        assertEquals(selected, titles());
    }

    private static List<String> titles() {
        // Titles of AppState's cached tracks in order, so a comparison also checks their order.
        return AppState.getInstance().cachedTracks.stream().map(t -> t.title).collect(Collectors.toList());
    }

    @Test
    public void aSearchShowsResultsAndATapPlaysOne() throws Exception {
        search("ivy rae");
        TextView title = row(tracks(), 0).findViewById(R.id.title);
        assertTrue(title.getText().toString().length() > 0);

        row(tracks(), 0).performClick();
        assertEquals(title.getText().toString(), AppState.getInstance().currentTrack.title);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, activity.getState());
    }

    @Test
    public void typingThreeLettersSearchesAndTheSearchIconClears() throws Exception {
        EditText field = page.findViewById(R.id.search_query);
        // Only text is set and no editor action is sent; three letters are enough to start a
        // search.
        field.setText("ivy");
        TestApp.await(() -> tracks().getAdapter().getItemCount() > 1);

        // The icon clears the field and empties the list back to its single item.
        page.findViewById(R.id.search_icon_tap_zone).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(1, tracks().getAdapter().getItemCount());
    }

    @Test
    public void plusOpensTheAddToPlaylistDialog() throws Exception {
        search("hank marlow");
        row(tracks(), 0).findViewById(R.id.add).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        PlaylistDialogFragment dialog = (PlaylistDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        // The plus on a search row opens the playlist dialog with edit_playlist_mode set to 1.
        assertEquals(1, dialog.requireArguments().getInt("edit_playlist_mode"));
    }
}
