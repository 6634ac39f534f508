/*
 * Gates log output by level. Each method passes its tag and message to the printer only when
 * AdConfig.getLogLevel() is at least that method's fixed level: verbose 1, error 2, debug 3, info
 * 4, warn 5, trace 10.
 */
package ads.util;

public class Logger {
    /**
     * While this is null every method drops its message, whatever the level.
     */
    private static LogPrinter printer;

    public static void info(String tag, String msg) {
        if (AdConfig.getLogLevel() >= 4 && null != printer) {
            printer.log(4, tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (AdConfig.getLogLevel() >= 1 && null != printer) {
            printer.log(1, tag, msg);
        }
    }

    public static void trace(String tag, String msg) {
        if (AdConfig.getLogLevel() >= 10 && null != printer) {
            printer.log(10, tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (AdConfig.getLogLevel() >= 3 && null != printer) {
            printer.log(3, tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (AdConfig.getLogLevel() >= 5 && null != printer) {
            printer.log(5, tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (AdConfig.getLogLevel() >= 2 && null != printer) {
            printer.log(2, tag, msg);
        }
    }

    public interface LogPrinter {
        void log(int level, String tag, String msg);
    }
}
