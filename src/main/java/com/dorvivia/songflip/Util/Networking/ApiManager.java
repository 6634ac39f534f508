/*
 * Builds and sends track, station, chart, search and location requests through Retrofit, handing
 * parsed results to Command or Callback listeners asynchronously through enqueue. Each request
 * method first takes a fresh parameter map from buildCommonParams, then gets an interface from
 * createService, which rebuilds the shared Retrofit instance from the current builder and a new
 * header-adding HTTP client. Station loads fall back to the first browser category's tracks, taken
 * from the cache or fetched by a category request. The base URL and result limits come from
 * AppState and its remote config when the class is first loaded, and setBaseUrl swaps the builder
 * that later requests are built from.
 */
package com.dorvivia.songflip.Util.Networking;

import com.dorvivia.songflip.Model.BrowserCategory;
import com.dorvivia.songflip.Model.CallbackWithCommand;
import com.dorvivia.songflip.Model.Command;
import com.dorvivia.songflip.Model.LocationData;
import com.dorvivia.songflip.Model.StationsResponse;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.Model.TracksResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AppState;
import app.core.CrashReporter;

import app.http.SdkHeaderInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class ApiManager {
    /**
     * These are read once at class load, so later remote config changes do not reach them;
     * searchResultsLimit is the default page size for searchTracks and genreResultsLimit for
     * loadCategoryTracks.
     */
    public static long searchResultsLimit = AppState.getInstance().remoteConfig.getLong("scSearchResultsLimit");
    public static long genreResultsLimit = AppState.getInstance().remoteConfig.getLong("scGenreResultsLimit");
    public static String baseUrl = AppState.getInstance().getApiUrl();
    /**
     * Replaced on every createService call, so it always holds the instance built for the most
     * recent request.
     */
    private static Retrofit retrofit;
    private static Retrofit.Builder retrofitBuilder;

    static {
        // The builder has no client here; createService attaches one before each build.
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create());
        retrofit = retrofitBuilder.build();
    }


    // Method to set base URL dynamically
    public static void setBaseUrl(String scBaseUrl) {
        baseUrl = scBaseUrl; // Update the base URL
        // Recreate the builder with the new base URL; createService() builds from it
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create());
    }

    /**
     * Returns a new mutable map on each call, so callers can add their own keys without affecting
     * other requests. Against the dev server the map is empty; against the prod server it holds
     * only client_id from remote config.
     */
    public static HashMap<String, String> buildCommonParams() {
        HashMap<String, String> params = new HashMap<>();
        if (AppState.getInstance().useProdServer) {
            params.put("client_id", AppState.getInstance().remoteConfig.getString("scClientId"));
        }
        return params;
    }

    // Falls back to the default tracks when the station is empty or the request fails
    public static void loadStationTracks(final Track track, final Command<TracksResponse> listener) {
        Map<String, String> options = ApiManager.buildCommonParams();

        SCService api = createService();
        Call<StationsResponse> call = api.createStation(track.getStationUrn(), options);
        call.enqueue(new Callback<StationsResponse>() {
            @Override
            public void onResponse(Call<StationsResponse> call, Response<StationsResponse> response) {
                // An exception thrown by the listener itself is also caught here, so it is logged
                // and followed by a default-tracks load.
                try {
                    // A null body, null tracks, null collection or empty collection all count as
                    // no usable station and trigger the fallback.
                    if (response.body() != null && response.body().tracks != null && response.body().tracks.collection != null && !response.body().tracks.collection.isEmpty()) {
                        if (listener != null) {
                            listener.execute(response.body().tracks);
                        }
                    } else {
                        loadDefaultTracks(listener);
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                    e.printStackTrace();
                    loadDefaultTracks(listener);
                }
            }

            @Override
            public void onFailure(Call<StationsResponse> call, Throwable t) {
                // Network or conversion failures never reach the listener as an error; it receives
                // the default tracks instead.
                loadDefaultTracks(listener);
            }
        });
    }

    public static void loadGenreTracks(String genre, Command<TracksResponse> listener) {
        // genre must not be null. With useTopCharts on, "sctrending" goes to charts; with it off,
        // "sctrending" goes to the popular-music endpoint and any other genre to the category
        // endpoint.
        if (AppState.getInstance().remoteConfig.getBoolean("useTopCharts") && genre.equals("sctrending")) {
            loadTopCharts(listener);
        } else {
            SCService api = createService();
            Map<String, String> options = ApiManager.buildCommonParams();
            // This path asks for two tracks, unlike loadCategoryTracks, which defaults to
            // genreResultsLimit.
            options.put("limit", "2");
            options.put("tracking_tag", AppState.getInstance().remoteConfig.getString("scTrackingTag"));

            Call<TracksResponse> call;
            if (genre.equals("sctrending")) {
                call = api.popularMusic(options);
            } else {
                call = api.searchGenre(genre, options);
            }
            call.enqueue(new CallbackWithCommand<>(listener));
        }
    }

    public static void loadDefaultTracks(Command<TracksResponse> listener) {
        // Requires at least one browser category; the one at index 0 serves as the default.
        BrowserCategory category = AppState.getInstance().browserCategories.get(0);
        if (AppState.getInstance().trackResponseCache.containsKey(category.cacheKey)) {
            // The cached tracks are copied into a new response's list, so the listener gets a list
            // separate from the cache entry's.
            TracksResponse result = new TracksResponse();
            result.collection.addAll(AppState.getInstance().trackResponseCache.get(category.cacheKey).collection);
            if (listener != null) {
                listener.execute(result);
            }
        } else {
            // A null limit and null nextPage mean the first page at genreResultsLimit; the result
            // is passed on but not stored in the cache here.
            ApiManager.loadCategoryTracks(category, null, null, new Command<TracksResponse>() {
                @Override
                public void execute(TracksResponse data) {
                    if (listener != null) {
                        listener.execute(data);
                    }
                }
            });
        }
    }

    private static OkHttpClient buildHttpClient() {
        // A new client is built on each call, each with its own SdkHeaderInterceptor.
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.addInterceptor(new SdkHeaderInterceptor());
        return okHttpBuilder.build();
    }

    public static void fetchLocation(Callback<LocationData> listener) {
        SCService api = createService();
        // With @Url this absolute URL from remote config replaces the base URL; the caller's
        // Callback receives the raw Retrofit response or failure.
        Call<LocationData> call = api.getLocation(AppState.getInstance().remoteConfig.getString("dituUrl"));
        call.enqueue(listener);
    }

    public static void loadRelatedTracks(Track track, String limit, String offset, String queryUrn, Command<TracksResponse> listener) {
        // 0 builds a station from the track; any other value uses the web API
        int endpointVersion = (int) AppState.getInstance().remoteConfig.getLong("relatedEndpointMethod");
        switch (endpointVersion) {
            case 0:
                loadStationTracks(track, listener);
                break;

            case 1:
                ApiManagerWeb.loadRelatedTracks(track, limit, offset, queryUrn, listener);
                break;

            default:
                ApiManagerWeb.loadRelatedTracks(track, limit, offset, queryUrn, listener);
        }
    }

    private static SCService createService() {
        // Attaching the client here means a builder replaced by setBaseUrl still gets the
        // interceptor, and rebuilding here is where a new base URL takes effect.
        retrofitBuilder.client(buildHttpClient());
        retrofit = retrofitBuilder.build();
        return retrofit.create(SCService.class);
    }

    public static void loadTopCharts(Command<TracksResponse> listener) {
        Map<String, String> options = ApiManager.buildCommonParams();
        // Requests the top chart across all music; region is added only when tcRegion is a
        // non-empty string.
        options.put("type", "top");
        options.put("genre", "all-music");

        String region = AppState.getInstance().remoteConfig.getString("tcRegion");
        if (region != null && region.length() > 0) {
            options.put("region", region);
        }

        SCService api = createService();
        Call<StationsResponse> call = api.getCharts(options);
        call.enqueue(new Callback<StationsResponse>() {
            @Override
            public void onResponse(Call<StationsResponse> call, Response<StationsResponse> response) {
                // The listener runs only when the response has a body, and gets body().tracks as
                // is, even if null; failures and empty bodies produce no callback.
                if (listener != null) {
                    if (response != null && response.body() != null) {
                        listener.execute(response.body().tracks);
                    }
                }
            }

            @Override
            public void onFailure(Call<StationsResponse> call, Throwable t) {}
        });
    }

    public interface SCService {
        @GET("/suggestions/tracks/categories/{genre}")
        Call<TracksResponse> searchGenre(@Path("genre") String genre, @QueryMap Map<String, String> options);

        @GET("/suggestions/tracks/popular/music")
        Call<TracksResponse> popularMusic(@QueryMap Map<String, String> options);

        @GET("/search/tracks")
        Call<TracksResponse> searchTrack(@QueryMap Map<String, String> options);

        @GET
        Call<LocationData> getLocation(@Url String fullUrl);

        @GET("/tracks.json")
        Call<List<Track>> search(@QueryMap Map<String, String> options);

        @GET("/stations/{urn}/station_and_tracks")
        Call<StationsResponse> createStation(@Path("urn") String stationUrn, @QueryMap Map<String, String> options);

        @GET
        Call<TracksResponse> tracksResponsePaginate(@Url String fullUrl, @QueryMap Map<String, String> options);

        @GET("/charts")
        Call<StationsResponse> getCharts(@QueryMap Map<String, String> options);
    }

    public static void loadCategoryTracks(BrowserCategory category, String limit, String nextPage, Command<TracksResponse> listener) {
        // Same routing as loadGenreTracks, keyed by category.categoryKey.
        if (AppState.getInstance().remoteConfig.getBoolean("useTopCharts") && category.categoryKey.equals("sctrending")) {
            loadTopCharts(listener);
        } else {
            SCService api = createService();
            Map<String, String> options = ApiManager.buildCommonParams();
            // A null limit uses genreResultsLimit; for example a config value of 20 sends
            // limit=20.
            options.put("limit", limit == null ? Long.toString(genreResultsLimit) : limit);
            options.put("tracking_tag", AppState.getInstance().remoteConfig.getString("scTrackingTag"));
            //Paginate
            if (nextPage != null) {
                // nextPage is sent as the next query value to fetch the following page.
                options.put("next", nextPage);
            }

            Call<TracksResponse> call;
            if (category.categoryKey.equals("sctrending")) {
                call = api.popularMusic(options);
            } else {
                call = api.searchGenre(category.categoryKey, options);
            }
            call.enqueue(new CallbackWithCommand<>(listener));
        }
    }

    public static void searchTracks(String query, String limit, String offset, String queryUrn, Command<TracksResponse> listener) {
        Map<String, String> options = ApiManager.buildCommonParams();
        options.put("q", query);
        // A null limit uses searchResultsLimit; offset and query_urn are sent only when given.
        options.put("limit", limit == null ? Long.toString(searchResultsLimit) : limit);
        if (offset != null) {
            options.put("offset", offset);
        }
        if (queryUrn != null) {
            options.put("query_urn", queryUrn);
        }

        SCService api = createService();
        Call<TracksResponse> call = api.searchTrack(options);
        call.enqueue(new CallbackWithCommand<>(listener));
    }

    //Paginate
    public static void loadNextPage(String url, Command<TracksResponse> listener) {
        SCService api = createService();
        // url is a full page URL that replaces the base URL, and the common params are added to
        // its query.
        Call<TracksResponse> call = api.tracksResponsePaginate(url, ApiManager.buildCommonParams());
        call.enqueue(new CallbackWithCommand<>(listener));
    }
}
