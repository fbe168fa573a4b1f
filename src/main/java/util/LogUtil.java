/*
 * Wraps android.util.Log for callers that pass a tag and pieces of a message. The pieces are
 * concatenated with no separator, through StringBuilder.append, so a null piece shows as the text
 * null and the parts "id=" and 5 give id=5. The result is written at debug, info or warning level.
 */
package util;

import android.util.Log;

/** Tagged logging: a message and the values after it, joined. */
public final class LogUtil {
    private LogUtil() {
    }

    private static String join(Object... parts) {
        StringBuilder message = new StringBuilder();
        for (Object part : parts) {
            message.append(part);
        }
        return message.toString();
    }

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void info(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void warn(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void log(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logParts(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }
}
