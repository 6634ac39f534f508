/*
 * Requests tracks related to a given track from a second API whose base URL and client id come
 * from remote config. One Retrofit instance and SCWebService are built when the class loads, using
 * an OkHttp client with WebHeaderInterceptor, and every call shares them. loadRelatedTracks merges
 * optional settings from the relatedQueryParams JSON with the caller's limit, offset and query
 * urn, then enqueues the request. A track without an id instead falls back to
 * ApiManager.loadDefaultTracks.
 */
package com.dorvivia.songflip.Util.Networking;

import com.dorvivia.songflip.Model.CallbackWithCommand;
import com.dorvivia.songflip.Model.Command;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.Model.TracksResponse;

import java.util.HashMap;
import java.util.Map;

import app.core.AppState;
import app.core.CrashReporter;

import app.http.WebHeaderInterceptor;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class ApiManagerWeb {
    private static final Retrofit webRetrofit;
    private static final SCWebService webService;

    static {
        // scV2ApiUrl is read only here, so a later config change does not alter the base URL of
        // this service.
        webRetrofit = new Retrofit.Builder()
                .baseUrl(AppState.getInstance().remoteConfig.getString("scV2ApiUrl"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildHttpClient())
                .build();
        webService = webRetrofit.create(ApiManagerWeb.SCWebService.class);
    }

    public interface SCWebService {
        @GET("/tracks/{track_id}/related")
        Call<TracksResponse> related(@Path("track_id") String id, @QueryMap Map<String, String> options);

        @GET
        Call<TracksResponse> relatedPaginate(@Url String fullUrl);
    }

    /**
     * Unlike ApiManager.buildCommonParams, client_id is always included; a new mutable map is
     * returned on each call.
     */
    public static HashMap<String, String> buildClientParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", AppState.getInstance().remoteConfig.getString("scV2ClientId"));
        return params;
    }

    private static OkHttpClient buildHttpClient() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.addInterceptor(new WebHeaderInterceptor());
        return okHttpBuilder.build();
    }

    public static SCWebService getWebService() {
        return webService;
    }

    public static void loadRelatedTracks(Track track, String limit, String offset, String queryUrn, Command<TracksResponse> listener) {
        if (track.getId() == null) {
            ApiManager.loadDefaultTracks(listener);
            return;
        }
        Map<String, String> options = buildClientParams();

        // relatedQueryParams must parse to a non-null object; an empty object skips all three
        // settings and keeps the default limit of 30.
        JSONObject relatedQueryParams = AppState.parseJsonObject(AppState.getInstance().remoteConfig.getString("relatedQueryParams"));
        String anonUserId = null;
        String appVersion = null;
        String limitDefault = "30";
        if (relatedQueryParams.length() > 0) {
            boolean anonUsed = false;
            // Each key is read in its own try block, so a missing or mistyped key is logged and
            // only that setting is skipped.
            try {
                if (relatedQueryParams.getBoolean("anon_user_id")) {
                    anonUsed = true;
                }
            } catch (JSONException e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }

            try {
                if (relatedQueryParams.getString("app_version").length() > 0) {
                    appVersion =  relatedQueryParams.getString("app_version");
                    options.put("app_version", relatedQueryParams.getString("app_version"));
                }
            } catch (JSONException e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }

            try {
                // For example {"limit":50} makes the default "50", but a limit passed by the
                // caller still wins below.
                limitDefault = Integer.toString(relatedQueryParams.getInt("limit"));
            } catch (JSONException e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }

            if (anonUsed) {
                anonUserId = AppState.getInstance().sessionId;
            }
        }

        // Sent only when the anon_user_id flag was true and the session id is non-null.
        if (anonUserId != null) {
            options.put("anon_user_id", AppState.getInstance().sessionId);
        }

        limit = limit == null ? limitDefault : limit;
        options.put("limit", limit);
        // Offset defaults to "0", and linked_partitioning is always "1".
        options.put("offset", offset == null ? "0" : offset);
        options.put("linked_partitioning", "1");

        if (appVersion != null) {
            options.put("app_version", appVersion);
        }
        if (queryUrn != null) {
            options.put("query_urn", queryUrn);
        }

        getWebService().related(track.getId(), options).enqueue(new CallbackWithCommand<>(listener));

    }

}
