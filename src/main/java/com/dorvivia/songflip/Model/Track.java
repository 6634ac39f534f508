/*
 * JSON model of a track that works out its id, artwork, artist, stream address and creation time
 * from whichever fields a response filled in. getViableStream picks a progressive or HLS URL, and
 * getAuthenticatedStreamUrl adds a client id when needed. getMediaItem and getMediaSource turn
 * that URL into ExoPlayer media, choosing HLS handling whenever it contains hls. compareTo orders
 * tracks by litFactor, freshFactor and playback count, while isLit and isFresh test thresholds
 * read from remote config.
 */
package com.dorvivia.songflip.Model;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.core.AppState;
import app.core.RemoteConfigManager;

import util.ToastUtil;

public class Track extends BaseModel implements Comparable<Track> {
    /**
     * Size names passed to getArtworkUrl. They only matter when artwork_url is absent.
     */
    public static final String LARGE = "large";
    public static final String PLAYER = "t300x300";

    public String id;
    public String urn;
    public String title;
    public String duration;
    public String artwork_url;
    public String uri;
    public User user;
    public String stream_url;
    private String created_at;
    public Embedded _embedded;
    public List<String> station_urns;
    public int playback_count;
    public Media media;

    /**
     * Sort keys read by compareTo, where higher values sort first.
     */
    public int litFactor;
    public int freshFactor;

    public String getArtworkUrlSmall() {
        return getArtworkUrl(LARGE);
    }

    public String getArtworkUrlPlayer() {
        if (artwork_url != null) {
            // Swaps the large.jpg suffix for the 300 by 300 variant. A URL without that text comes
            // back unchanged.
            return artwork_url.replace("large.jpg", "t300x300.jpg");
        }

        return getArtworkUrl(PLAYER);
    }

    /**
     * Returns artwork_url as is whenever it is set, ignoring size. Otherwise it builds an image
     * address from the provider name, getId() and size, plus a client id from remote config.
     */
    public String getArtworkUrl(String size) {
        if (artwork_url != null) {
            return artwork_url;
        }

        return String.format("https://api-mobile.%s.com/images/%s:tracks:%s/%s?client_id=%s", ToastUtil.getProviderName(), ToastUtil.getProviderName(), getId(), size, AppState.getInstance().remoteConfig.getString("scArtClientId"));
    }

    public String getArtist() {
        // _embedded wins over user when both are present and it has a user.
        if (_embedded != null && _embedded.user != null) {
            return _embedded.user.username;
        } else if (user != null) {
            return user.username;

        }
        return null;
    }

    /**
     * Tries three sources in order, and an id of 0 counts as missing. From stream_url it takes the
     * text after name:tracks: up to the next slash, where name is the provider name, so
     * name:tracks:42/stream gives 42. From urn it takes the third colon-separated part, so
     * x:tracks:42 gives 42.
     */
    public String getId() {
        if (id != null && !id.equals("0")) {
            return id;

        } else if (stream_url != null) {
            return stream_url.split(String.format("%s:tracks:", ToastUtil.getProviderName()))[1].split("/")[0];

        } else if (urn != null) {
            return urn.split(":")[2];
        }
        return null;
    }

    /**
     * True when any transcoding uses the progressive protocol.
     */
    private boolean hasProgressive() {
        if (media != null && !media.transcodings.isEmpty()) {
            for (Transcoding transcoding: media.transcodings) {
                if (transcoding.format.protocol.equals("progressive")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the URL of the first transcoding whose MIME type is audio/mpeg, whatever its
     * protocol.
     */
    private String getHlsStream() {
        if (media != null && ! media.transcodings.isEmpty()) {
            for (Transcoding transcoding: media.transcodings) {
                if (transcoding.format.mime_type.equals("audio/mpeg")) {
                    return transcoding.url;
                }
            }
        }

        return null;
    }

    /**
     * Prefers stream_url. Otherwise it derives a stream endpoint from uri, with a client id read
     * from remote config.
     */
    private String getProgressiveStream() {
        if (stream_url != null) {
            return stream_url;
        } else if (uri != null) {
            return uri + "/stream?client_id=" + AppState.getInstance().remoteConfig.getString("relatedStreamClientId");
        }
        return null;
    }

    /**
     * When a progressive transcoding exists, it uses the track's own stream fields; otherwise it
     * uses the first audio/mpeg transcoding. If that gives null, it falls back to the stream
     * fields, so a track with only stream_url or uri still gets a URL.
     */
    private String getViableStream() {
        String viableUrl = null;
        if (hasProgressive()) {
            viableUrl = getProgressiveStream();
        } else {
            viableUrl = getHlsStream();
        }
        if (viableUrl == null) {
            viableUrl = getProgressiveStream();
        }

        return viableUrl;
    }

    /**
     * Appends the scClientId query only when the URL has no client_id yet. The suffix is non-empty
     * only when the production server is in use or stream_url contains the provider name.
     */
    public String getAuthenticatedStreamUrl() {
        String streamUrl = getViableStream();

        String scClientId = "";

        if (AppState.getInstance().useProdServer || stream_url != null && stream_url.contains(ToastUtil.getProviderName())) {
            scClientId = "?client_id=" + AppState.getInstance().remoteConfig.getString("scClientId") + "&skip_logging=true";
        }

        if (!streamUrl.contains("client_id")) {
            streamUrl += scClientId;
        }

        return streamUrl;
    }

    /**
     * Returns epoch milliseconds. A null created_at gives 0, and a parse failure also gives 0,
     * after being reported to Crashlytics.
     */
    public long getCreatedAt() {
        if (created_at == null) {
            return 0;
        }
        long createdAt = 0;

        try {
            String format = "yyyy/MM/dd HH:mm:ss Z";

            String dateString = created_at;
            // A dash marks the ISO layout. A trailing Z is rewritten as +0000 because the Z
            // pattern letter expects a numeric offset, so ...T03:04:05Z parses as
            // ...T03:04:05+0000.
            if (dateString.contains("-")) {
                format = "yyyy-MM-dd'T'HH:mm:ssZ";
                dateString = dateString.replaceAll("Z$", "+0000");
            }

            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
            Date parsedDate = formatter.parse(dateString);
            createdAt = parsedDate.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }

        return createdAt;
    }

    /**
     * Uses the first listed station URN if there is one. Otherwise it builds one from the provider
     * name and getId(), or returns null when there is no id.
     */
    public String getStationUrn() {
        if (station_urns != null && station_urns.isEmpty() == false) {
            return station_urns.get(0);

        } else if (getId() != null) {
            return String.format("%s:track-stations:%s", ToastUtil.getProviderName(), getId());

        } else {
            return null;
        }
    }

    /**
     * Tags the item with this Track, so the Track can be read back from the built MediaItem. The
     * HLS playlist MIME type is set only when the URL contains hls; otherwise the type is left
     * unset.
     */
    public MediaItem getMediaItem() {
        String mediaUrl = getAuthenticatedStreamUrl();

        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setTag(this);
        builder.setMediaMetadata(
                new MediaMetadata.Builder()
                        .setTitle(title)
                        .build()
        );
        builder.setUri(mediaUrl);

        if (mediaUrl.contains("hls")) {
            builder.setMimeType("application/x-mpegURL");
        }

        return builder.build();
    }

    /**
     * Computes the stream URL separately from getMediaItem, but both use the same hls test, so the
     * source type matches the MIME type set on the item.
     */
    public MediaSource getMediaSource(Context context) {
        String streamUrl = getAuthenticatedStreamUrl();
        String userAgent = AppState.getInstance().getUserAgent();

        MediaSource source;
        MediaItem mediaItem = getMediaItem();

        if (streamUrl.contains("hls")) {
            // Chunkless preparation lets the HLS source prepare from the playlist alone where it
            // can.
            source = new HlsMediaSource.Factory(new DefaultDataSourceFactory(context, userAgent)).setAllowChunklessPreparation(true).createMediaSource(mediaItem);

        } else {
            source = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context, userAgent), new DefaultExtractorsFactory()).createMediaSource(mediaItem);
        }

        return source;
    }

    /**
     * Uses the top-level count when it is positive, then the embedded stats count, and 0 when
     * neither is available.
     */
    public int getPlaybackCount() {
        if (playback_count > 0) {
            return playback_count;

        } else if (_embedded != null && _embedded.stats != null) {
            return _embedded.stats.playback_count;

        }
        return 0;
    }

    public boolean isLit() {
        // The comparison is strict, so a count equal to the recLitFactor value is not lit.
        return getPlaybackCount() > RemoteConfigManager.INSTANCE.getValue("recLitFactor").asLong();
    }

    public boolean isFresh(long currentTime) {
        // With recTrackMaxAge 7, a track is fresh when it is younger than 604800000 ms. A track
        // without a parsable created_at has creation time 0, so it reads as very old.
        return (currentTime - getCreatedAt()) < TimeUnit.DAYS.toMillis(RemoteConfigManager.INSTANCE.getValue("recTrackMaxAge").asLong());
    }

    /**
     * Orders tracks in descending order: higher litFactor first, then higher freshFactor, then
     * higher playback count. With equal factors and counts 500 and 200, the 500 track comes first,
     * since 200 - 500 is negative.
     */
    @Override
    public int compareTo(Track o) {
        int litDiff = o.litFactor - this.litFactor;
        if (litDiff != 0) {
            return litDiff;
        }

        int freshDiff = o.freshFactor - this.freshFactor;
        if (freshDiff != 0) {
            return freshDiff;
        }

        return o.getPlaybackCount() - this.getPlaybackCount();
    }

    /**
     * These nested classes mirror the media, transcoding and format objects in the JSON.
     */
    class Media {
        public List<Transcoding> transcodings;
    }

    class Transcoding {
        public String url;
        public Format format;
    }

    class Format {
        public String protocol;
        public String mime_type;
    }
}
