/*
 * Thin wrapper over android.util.Log with the tag fixed at construction; info, debug and warn each
 * map to one Log level, and warn also passes the throwable.
 */
package app.util;

import android.util.Log;

/**
 * Logs under a fixed tag.
 */
public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void warn(String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
