/*
 * Builds, once per process, the on-disk media cache, the download manager that writes into it and
 * the notification helper, all sharing one database provider. getDataSourceFactory gives readers a
 * cache-first source with HTTP as its fallback. invalidate clears both the cached bytes and the
 * download record for a media item, each keyed by the item's URI string.
 */
package app.downloads;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * Holds the player's media cache, the download manager that fills it and its notifications; the
 * player reads through it and the play history trims downloads through it.
 */
public class DownloadTracker {
    private static DownloadTracker instance;

    private final StandaloneDatabaseProvider databaseProvider;
    private final Cache cache;
    private final DownloadManager downloadManager;
    private final DownloadNotificationHelper notificationHelper;

    private DownloadTracker(Context context) {
        databaseProvider = new StandaloneDatabaseProvider(context);
        // NoOpCacheEvictor never evicts, so cached media stays in files/media_cache until it is
        // removed through invalidate or the download manager.
        cache = new SimpleCache(new File(context.getFilesDir(), "media_cache"), new NoOpCacheEvictor(), databaseProvider);
        // Runnable::run makes the manager run its tasks on the calling thread instead of a
        // background executor.
        downloadManager = new DownloadManager(context, databaseProvider, cache,
                new DefaultHttpDataSource.Factory(), Runnable::run);
        notificationHelper = new DownloadNotificationHelper(context, "download_channel");
    }

    public static synchronized DownloadTracker getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no activity; later calls
            // ignore their context argument.
            instance = new DownloadTracker(context.getApplicationContext());
        }
        return instance;
    }

    public Cache getCache() {
        return cache;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public DownloadNotificationHelper getNotificationHelper() {
        return notificationHelper;
    }

    /** Reads through the cache, filling it from the network. */
    public CacheDataSource.Factory getDataSourceFactory() {
        // Builds a new factory on each call, but every factory shares the same cache.
        return new CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory());
    }

    /** Drops what the cache holds for the item, so the next play fetches it again. */
    public void invalidate(MediaItem item) {
        if (item != null && item.localConfiguration != null) {
            // The cache and the download are both keyed by the URI string, so both removals target
            // the same media.
            cache.removeResource(item.localConfiguration.uri.toString());
            removeDownload(item);
        }
    }

    /** Downloads are keyed by their stream address. */
    public void removeDownload(MediaItem item) {
        // Unlike invalidate, this needs a non-null item; an item with no local configuration is
        // ignored.
        if (item.localConfiguration != null) {
            downloadManager.removeDownload(item.localConfiguration.uri.toString());
        }
    }
}
