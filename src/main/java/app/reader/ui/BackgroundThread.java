/*
 * The app's one background worker: runs posted tasks in order on a single background thread, and
 * posts tasks to the UI thread through a main-looper Handler.
 */
package app.reader.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class BackgroundThread {
    private static BackgroundThread instance;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static synchronized BackgroundThread instance() {
        if (instance == null) {
            instance = new BackgroundThread();
        }
        return instance;
    }

    public final void postBackground(Runnable task, long delayMillis) {
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    public final void postOnUiThread(Runnable task, long delayMillis) {
        uiHandler.postDelayed(task, delayMillis);
    }
}
