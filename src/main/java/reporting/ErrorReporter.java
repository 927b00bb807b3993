/*
 * Cannot be instantiated; report writes at error level under one fixed tag, so filtering logcat by
 * that tag shows every report.
 */
package reporting;

import android.util.Log;

/**
 * Reports an error by logging it with its stack trace; nothing is thrown.
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "Reported error", throwable);
    }
}
