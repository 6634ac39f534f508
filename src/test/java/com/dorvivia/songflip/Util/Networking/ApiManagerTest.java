package com.dorvivia.songflip.Util.Networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvivia.songflip.Model.BaseModel;
import com.dorvivia.songflip.Model.BrowserCategory;
import com.dorvivia.songflip.Model.LocationData;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.Model.TracksResponse;
import com.dorvivia.songflip.TestApp;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import app.core.AppState;
import app.core.LocationProvider;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
    private StandInServer server;
    /**
     * Every load answers through result::set; tests set it back to null before each further call,
     * or awaitResult would return the previous answer at once.
     */
    private final AtomicReference<TracksResponse> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
        TestApp.restartState();
    }

    private TracksResponse awaitResult() throws InterruptedException {
        TestApp.await(() -> result.get() != null);
        return result.get();
    }

    private static List<String> titles(TracksResponse response) {
        return response.collection.stream().map(t -> t.title).collect(Collectors.toList());
    }

    /**
     * A track with nothing but an id, enough to seed the related-tracks calls.
     */
    private static Track seed(String id) {
        Track track = new Track();
        track.id = id;
        return track;
    }

    @Test
    public void searchReturnsMatchingTracksInPages() throws Exception {
        ApiManager.searchTracks("ivy rae", "1", null, null, result::set);
        // The first page holds one Ivy Rae track and a next link; following it gives one other
        // title and no link, so paging ends after two.
        TracksResponse first = awaitResult();
        assertEquals(1, first.collection.size());
        assertEquals("Ivy Rae", first.collection.get(0).getArtist());
        assertNotNull(first.getNextUrl());

        result.set(null);
        ApiManager.loadNextPage(first.getNextUrl(), result::set);
        TracksResponse second = awaitResult();
        assertEquals(1, second.collection.size());
        assertFalse(titles(first).containsAll(titles(second)));
        assertNull(second.getNextUrl());

        result.set(null);
        // No match still calls back, with an empty collection rather than null.
        ApiManager.searchTracks("no such words", null, null, null, result::set);
        assertTrue(awaitResult().collection.isEmpty());
    }

    @Test
    public void genresPopularAndChartsLoad() throws Exception {
        ApiManager.loadCategoryTracks(new BrowserCategory("country", "Country", "Country"), null, null, result::set);
        assertEquals(3, awaitResult().collection.size());

        result.set(null);
        ApiManager.loadGenreTracks("sctrending", result::set);
        TracksResponse popular = awaitResult();
        assertEquals(2, popular.collection.size());
        // Popular tracks come ordered by playback count, highest first.
        assertTrue(popular.collection.get(0).getPlaybackCount() >= popular.collection.get(1).getPlaybackCount());

        result.set(null);
        ApiManager.loadTopCharts(result::set);
        TracksResponse charts = awaitResult();
        assertEquals(34, charts.collection.size());
        assertEquals(popular.collection.get(0).title, charts.collection.get(0).title);
    }

    @Test
    public void relatedTracksComeByStationAndByTheWebApi() throws Exception {
        ApiManager.loadRelatedTracks(seed("1001"), null, null, null, result::set);
        TracksResponse station = awaitResult();
        assertEquals("Block Poetry", station.collection.get(0).title);
        assertFalse(titles(station).contains("Corner Stories"));

        result.set(null);
        ApiManagerWeb.loadRelatedTracks(seed("1001"), "2", null, null, result::set);
        TracksResponse web = awaitResult();
        assertEquals(2, web.collection.size());
        assertNotNull(web.getNextUrl());
        // The last recorded headers belong to the call just made; x-app-client reads songflip-web
        // for the web client, while the app client's requests carry songflip, as the next test
        // checks.
        Map<String, String> headers = server.requestHeaders().get(server.requestHeaders().size() - 1);
        assertEquals("songflip-web", headers.get("x-app-client"));
    }

    @Test
    public void anEmptyStationFallsBackToTheDefaultTracks() throws Exception {
        ApiManager.loadRelatedTracks(seed("9999"), null, null, null, result::set);
        TracksResponse fallback = awaitResult();
        // Station 9999 has no tracks, so the answer is the 20 default tracks, requested with the
        // app client's header.
        assertEquals(20, fallback.collection.size());
        Map<String, String> headers = server.requestHeaders().get(server.requestHeaders().size() - 1);
        assertEquals("songflip", headers.get("x-app-client"));
    }

    @Test
    public void aTrackInTheEmbeddedShapeFallsBackToItsUserAndItsTranscoding() {
        // The JSON has no artist or stream fields of its own: getArtist falls back to
        // user.username and getAuthenticatedStreamUrl to the url of the hls transcoding.
        Track track = BaseModel.create("{\"id\":\"5\",\"_embedded\":{\"stats\":{}},\"user\":{\"username\":\"Ann\"},"
                + "\"media\":{\"transcodings\":[{\"url\":\"http://localhost/hls\",\"format\":{\"protocol\":\"hls\",\"mime_type\":\"audio/mpeg\"}}]}}", Track.class);

        assertEquals("Ann", track.getArtist());
        assertEquals("http://localhost/hls", track.getAuthenticatedStreamUrl());
    }

    @Test
    public void anHttpErrorNeverReachesTheCommand() throws Exception {
        AtomicBoolean called = new AtomicBoolean();
        // No callback will fire to wait on, so the test waits instead for the request count to
        // grow past this mark.
        int before = server.requestHeaders().size();
        ApiManagerWeb.loadRelatedTracks(seed("9999"), null, null, null, r -> called.set(true));
        TestApp.await(() -> server.requestHeaders().size() > before);
        // A grace period for a late answer to be posted, then one drain, so any callback on its
        // way would already have run.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(called.get());
    }

    @Test
    public void theLocationLookupIsStored() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        LocationProvider.INSTANCE.requestLocation(() -> {
            done.set(true);
            return kotlin.Unit.INSTANCE;
        });
        TestApp.await(done::get);
        LocationData stored = LocationProvider.INSTANCE.getStoredLocation();
        assertEquals(40.7128, stored.t, 1e-9);
        assertEquals("127.0.0.1", stored.p);

        // A stale record whose refresh meets a server error keeps its coordinates.
        stored.lastUpdated = 0;
        // Saved under location so the provider reads the stale copy; commit writes before
        // returning, so it is in place when the refresh starts.
        AppState.getInstance().prefsEditor.putString("location", stored.serialize()).commit();
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        String url = config.getString("dituUrl");
        // Pointing dituUrl at a path the server lacks makes the refresh fail; finally puts the old
        // URL back so the changed default does not outlast this test.
        config.setDefaultsAsync(Map.of("dituUrl", url + "/missing"));
        try {
            done.set(false);
            LocationProvider.INSTANCE.requestLocation(() -> {
                done.set(true);
                return kotlin.Unit.INSTANCE;
            });
            TestApp.await(done::get);
        } finally {
            config.setDefaultsAsync(Map.of("dituUrl", url));
        }
        assertEquals(40.7128, LocationProvider.INSTANCE.getStoredLocation().t, 1e-9);
    }
}
