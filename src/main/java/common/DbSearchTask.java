/*
 * The folder indexing job's step on the background thread: counts how many of the found items'
 * paths the database already holds, into result. Wakes the job through lock when done.
 */
package common;

import android.content.Context;

import io.gitlab.solvelia.project_s.db.LibraryDatabase;
import io.gitlab.solvelia.project_s.library.LibraryProcessingService;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

import processing.PathItem;

public final class DbSearchTask implements Runnable {
    public final Context ctx;
    public final ArrayList<PathItem> items;
    public final Ref.IntRef result;
    public final Object lock;
    public final int mode;

    public DbSearchTask(Context ctx, ArrayList<PathItem> items, Ref.IntRef result, Object lock, int mode) {
        this.ctx = ctx;
        this.items = items;
        this.result = result;
        this.lock = lock;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            // asked in parts, as a query takes a limited number of parameters
            LibraryDatabase db = LibraryDatabase.get(ctx);
            ArrayList<String> paths = new ArrayList<>();
            int count = 0;
            for (PathItem item : items) {
                paths.add(item.path);
                if (paths.size() == 500) {
                    count += db.countByPaths(paths);
                    paths.clear();
                }
            }
            result.element = count + db.countByPaths(paths);
        } catch (Exception e) {
            LibraryProcessingService.log.error("search in DB failed: " + e);
        } finally {
            synchronized (lock) {
                lock.notify();
            }
        }
    }
}
