/*
 * Writes Android debug-level log lines. The static log uses the default tag, and tag returns a
 * small holder that keeps a chosen tag for its own log calls.
 */
package logging;

import android.util.Log;

/**
 * The app's debug log: a format string with its arguments, under the default tag or a given one.
 */
public final class Logger {
    private static final String DEFAULT_TAG = "SongFlip";

    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static void log(String format, Object... args) {
        tag(DEFAULT_TAG).log(format, args);
    }

    public static final class Tagged {
        private final String tag;

        private Tagged(String tag) {
            this.tag = tag;
        }

        public void log(String format, Object... args) {
            // With no arguments the text is logged as is, so a lone "%" is never parsed; with
            // arguments, e.g. ("n=%d", 3), it logs "n=3".
            Log.d(tag, args.length == 0 ? format : String.format(format, args));
        }
    }
}
