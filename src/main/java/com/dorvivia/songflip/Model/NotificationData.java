/*
 * JSON model of a scheduled notification, with the logic that decides whether it should be
 * scheduled or sent. The sent state is read from preferences: per id when the key is new_top_song,
 * and per key otherwise. The delay switches to subsequentDelay once the notification has been sent
 * and that value is positive. After the first send, it can go out again only when shouldRepeat is
 * set.
 */
package com.dorvivia.songflip.Model;

import app.core.AppState;
import app.core.MessageLog;

public class NotificationData extends BaseModel {
    public String text;
    public String title;
    public String key;
    public long delay;
    public int id;
    public long scheduledTime;
    @com.google.gson.annotations.SerializedName("should_repeat")
    public boolean shouldRepeat;
    @com.google.gson.annotations.SerializedName("subsequent_delay")
    public long subsequentDelay;
    @com.google.gson.annotations.SerializedName("tab_to_open")
    public int tabToOpen;

    public boolean hasSent() {
        if (this.key.equals("new_top_song")) {
            // With key new_top_song and id 7, the flag read is new_top_song_7_has_sent.
            return AppState.getInstance().prefs.getBoolean(String.format("%s_%s_has_sent", this.key, this.id), false);
        }

        return AppState.getInstance().prefs.getBoolean(this.key + "_has_sent", false);
    }

    public boolean shouldSend() {
        boolean hasSent = hasSent();
        // A zero or negative delay blocks sending. Otherwise the time since the last launch must
        // reach the delay: with a delay of 100 and 150 elapsed, this is true.
        boolean timeHasElapsed = getPushDelay() > 0 && AppState.getInstance().getTimeSinceLastLaunch() >= getPushDelay();
        boolean shouldSendNotification = timeHasElapsed && (this.shouldRepeat || !hasSent);
        // Logging failures are caught and reported to Crashlytics, so they cannot change the
        // returned decision.
        try {
            MessageLog.logDetailed("Debug",
                    String.format("%s: %s", key, shouldSendNotification ? "Should send" : "Should Not Send"),
                    String.format("Has sent: %b, Time has elapsed: %b, Should repeat: %b",
                            hasSent,
                            timeHasElapsed,
                            shouldRepeat));
        } catch (Exception e) {
            e.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }

        return shouldSendNotification;
    }

    public long getPushDelay() {
        // With delay 100 and subsequentDelay 500, this gives 100 before the first send and 500
        // after it. With subsequentDelay 0 it stays 100.
        if (hasSent() && this.subsequentDelay > 0) {
            return this.subsequentDelay;
        }

        return this.delay;
    }

    public boolean shouldShowTrackInfo() {
        return this.text.contains("TRACK_TITLE");
    }

    public boolean shouldSchedule() {
        // Applies the same rule as shouldSend, but without the elapsed-time check.
        return getPushDelay() > 0 && (this.shouldRepeat || !hasSent());
    }
}
