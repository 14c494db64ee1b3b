/*
 * Writes exceptions and errors, with their stack traces, to the Android log under one tag.
 */
package util;

import android.util.Log;

public class ErrorLogger {
    static final String TAG = "ForumApp";

    public static void logException(Exception ex) {
        Log.e(TAG, "Exception", ex);
    }

    public static void logError(Error err) {
        Log.e(TAG, "Error", err);
    }
}
