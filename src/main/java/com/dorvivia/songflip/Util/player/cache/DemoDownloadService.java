/*
 * Runs ExoPlayer's background download service for cached tracks, taking its DownloadManager and
 * notification helper from DownloadTracker. Each time the manager is requested, a listener is
 * attached to it. On completed and removed downloads that listener adjusts the cache size that
 * TrackUsageDAO records, and after every download change it trims the cache.
 */
package com.dorvivia.songflip.Util.player.cache;

import android.app.Notification;
import android.content.Context;

import com.hypermedia.songflip.R;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.util.Util;
import com.dorvivia.songflip.Model.TrackUsageDAO;

import app.downloads.DownloadTracker;

import logging.Logger;

import java.util.List;

public class DemoDownloadService extends DownloadService {

    public DemoDownloadService() {
        // The arguments are the foreground notification id, a 1000 ms notification update
        // interval, the channel id and the channel name string resource, with 0 for the
        // description resource.
        super(0, 1000L, "download_channel", R.string.exo_download_notification_channel_name, 0);
    }

    @Override
    protected PlatformScheduler getScheduler() {
        // PlatformScheduler relies on JobScheduler, available from API 21; older devices get null,
        // meaning no scheduler, and 1 is the job id.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, 1) : null;
    }

    @Override
    protected DownloadManager getDownloadManager() {
        DownloadManager downloadManager = DownloadTracker.getInstance(this).getDownloadManager();
        DownloadNotificationHelper downloadNotificationHelper = DownloadTracker.getInstance(this).getNotificationHelper();
        // A new DownloadListener is added on each call to this method.
        downloadManager.addListener(new DownloadListener(this, downloadNotificationHelper, 2));
        return downloadManager;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        return DownloadTracker.getInstance(this).getNotificationHelper().buildProgressNotification(
                this,
                com.hypermedia.songflip.R.drawable.play_button,
                null,
                null,
                downloads,
                notMetRequirements);
    }

    private static final class DownloadListener implements DownloadManager.Listener {
        private final Context context;
        private final DownloadNotificationHelper manager;
        private int retryCount;

        public DownloadListener(Context context, DownloadNotificationHelper manager, int retryCount) {
            // Keep the application context for trimming the cache instead of the passed-in Context.
            this.context = context.getApplicationContext();
            this.manager = manager;
            this.retryCount = retryCount;
        }

        @Override
        public void onDownloadChanged(DownloadManager manager, Download download, Exception finalException) {
            int state = download.state;
            // These are numeric ExoPlayer Download states; only these two change the recorded
            // cache size, each by the download's content length.
            if (state == 3) { // completed
                Logger.log("DOWNLOAD COMPLETED, URI: %s", download.request.id);
                TrackUsageDAO.INSTANCE.appendCacheSize(download.contentLength);
            } else if (state == 5) { // removed
                Logger.log("DOWNLOAD REMOVED: URI: %s", download.request.uri);
                TrackUsageDAO.INSTANCE.decrementCacheSize(download.contentLength);
            }

            // This runs after every state change, not only the two above, using the application
            // context kept by the constructor.
            TrackUsageDAO.INSTANCE.trimCacheToSize(context);
        }
    }
}
