/*
 * The app's logger: writes each message to android.util.Log under its tag.
 */
package app.reader.ui;

import android.util.Log;

public final class Logger {
    public String tag;

    public final void debug(String message) {
        Log.d(tag, message);
    }

    public final void info(String message) {
        Log.i(tag, message);
    }

    public final void warn(String message) {
        Log.w(tag, message);
    }

    public final void error(String message) {
        Log.e(tag, message);
    }
}
