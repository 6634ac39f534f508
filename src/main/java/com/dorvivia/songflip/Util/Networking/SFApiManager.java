/*
 * Builds one Retrofit instance in a static initializer, pairing a Gson converter with an OkHttp
 * client that carries a single header interceptor. It then creates one SFService proxy, which
 * getService hands to every caller. The service declares three calls: a form-encoded playlist
 * save, a playlist fetch by id, and a form-encoded rating post whose fields come from a map.
 */
package com.dorvivia.songflip.Util.Networking;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import com.dorvivia.songflip.AppController;
import app.http.SdkHeaderInterceptor;
import com.dorvivia.songflip.Model.Playlists;
import com.dorvivia.songflip.Model.SavePlaylistsResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit setup for the playlist and rating service.
 */
public class SFApiManager {


    public interface SFService {
        /**
         * Interface fields are implicitly public static final, so this is one shared value, taken
         * from the AppController singleton when the interface is initialized.
         */
        Context appContext = AppController.getInstance().getApplicationContext();
    
        
        @FormUrlEncoded
        @POST("/v1/playlists")
        Call<SavePlaylistsResponse> savePlaylists(@Field("id") String id,
                                                  @Field("data") String jsonString);
    
        @GET("/v1/playlists/{playlists_id}")
        Call<Playlists> getPlaylists(@Path("playlists_id") String playlistId);
        
        /**
         * Each map entry is sent as its own form field, with its Integer value written as text.
         */
        @FormUrlEncoded
        @POST("/v1/rating")
        Call<ResponseBody> logRating(@FieldMap Map<String, Integer> stringMap);
    }
    

    private static final Retrofit retrofit;
    private static final SFService sfService;

    static
    {

        // The endpoint paths begin with a slash, so they resolve against the root of this host.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api-host.example")

                .addConverterFactory(GsonConverterFactory.create())

                .client(createHttpClient())

                .build();

        sfService = retrofit.create(SFService.class);
    }

    public static SFService getService() {
        return sfService;
    }

    private static OkHttpClient createHttpClient() {

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();

        // Every call made through sfService passes through SdkHeaderInterceptor.
        httpBuilder.addInterceptor(new SdkHeaderInterceptor());

        return httpBuilder.build();
    }

}
