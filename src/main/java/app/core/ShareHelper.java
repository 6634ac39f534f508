package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dorvivia.songflip.Activity.MainActivity;

import dialog.ShareDialogFragment;

import com.hypermedia.songflip.R;

public class ShareHelper {

    private Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    private String getTruncatedTrackTitle() {
        String title = AppState.getInstance().getCurrentTrackTitle();
        if (title != null && title.length() > 0) {
            int limit = (int)AppState.getInstance().remoteConfig.getLong("shareTrackTitleLimit");
            if (title.length() > limit) {
                title = title.substring(0, limit) + "...";
            }
        }
        return title;
    }

    private String replacePlaceholders(String str) {
        if (str.contains("TRACK_TITLE")) {
            String title = getTruncatedTrackTitle();
            if (title != null) {
                str = str.replace("TRACK_TITLE", title);
            }
        }
        if (str.contains("APP_NAME")) {
            str = str.replace("APP_NAME", context.getString(R.string.app_name));
        }
        return str;
    }

    public static boolean isInstagramShareAvailable() {
        AppState state = AppState.getInstance();
        FirebaseRemoteConfig config = state.remoteConfig;
        String imgUrl = config.getString("igShareImg");
        return (imgUrl != null &&
                imgUrl.length() > 0 &&
                config.getBoolean("enableIgOption") &&
                state.isPackageEnabled("com.instagram.android"));
    }

    public String getShareMessage(boolean forceTweet) {
        FirebaseRemoteConfig config = AppState.getInstance().remoteConfig;
        String defaultMsg = config.getString("socialShareTrackMessage");
        String msg = forceTweet
                ? AppState.getInstance().remoteConfig.getString("socialShareForceTweetMessage")
                : defaultMsg;

        msg = replacePlaceholders(msg);
        if (msg == null || msg.length() <= 0) {
            String title = getTruncatedTrackTitle();
            msg = String.format("I'm listening to %s on %s", title != null ? title : "music", context.getString(R.string.app_name));
        }
        return msg;
    }

    public boolean isShareLimitReached(String shareType) {
        final AppState state = AppState.getInstance();
        if (state.hasUnlockedFeatures()) {
            return false;
        }
        FirebaseRemoteConfig config = state.remoteConfig;
        return ((shareType.equals("share_type_total_plays") &&
                    state.getTotalTracksPlayed() >= config.getLong("totalPlaysLimit")) ||
                (shareType.equals("share_type_playlist_tracks") &&
                    state.getTotalPlaylistTracks() >= config.getLong("totalPlaylistTracksLimit")));
    }

    public ShareDialogFragment showShareDialog(String shareType) {
        Bundle args = new Bundle();
        args.putString("shareType", shareType);
        ShareDialogFragment shareDialog = new ShareDialogFragment();
        shareDialog.setArguments(args);
        shareDialog.setCancelable(false);
        shareDialog.show(((MainActivity)context).getDialogManager(), "share");

        String shareTypeStr = null;
        if (shareType.equals("share_type_total_plays")) {
            shareTypeStr = "Total Plays";
        }
        else if (shareType.equals("share_type_playlist_tracks")) {
            shareTypeStr = "Playlist Tracks";
        }
        MessageLog.logDetailed("Social Share", "Dialog Prompted", shareTypeStr);

        AnalyticsLogger.getInstance().logSeenForcedShare();
        return shareDialog;
    }

    public void shareOnTwitter(boolean forceTweet) {
        String msg = getShareMessage(forceTweet);
        String url = "http://www.twitter.com/intent/tweet?url=" + Uri.encode(AppState.getInstance().remoteConfig.getString("twShareUrl"))
                + "&text=" + Uri.encode(msg);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }
}
