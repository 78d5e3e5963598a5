/*
 * The host's part that Robolectric leaves out: creates the app's services and registers their
 * binders, so that bindService connects the app's screens to them.
 */
package app.reader.ui;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import catalog.BookCatalog;
import io.gitlab.solvelia.project_s.ReaderController;
import io.gitlab.solvelia.project_s.db.DBService;
import io.gitlab.solvelia.project_s.db.LibraryDatabase;
import io.gitlab.solvelia.project_s.library.LibraryProcessingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

public final class TestHost {
    public static DBService dbService;
    public static LibraryProcessingService libraryService;

    public static void registerServices() {
        // An earlier test's delayed position saves run first, into that test's database.
        AtomicBoolean drained = new AtomicBoolean();
        BackgroundThread.instance().postBackground(() -> drained.set(true), ReaderController.SAVE_DELAY);
        waitFor(drained::get);
        // Each test brings a new app: the catalog and the database must not keep an earlier one's.
        BookCatalog.instance = null;
        if (LibraryDatabase.instance != null) {
            LibraryDatabase.instance.close();
            LibraryDatabase.instance = null;
        }
        dbService = register(DBService.class);
        libraryService = register(LibraryProcessingService.class);
    }

    private static <T extends Service> T register(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        T service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service.onBind(intent));
        return service;
    }

    // Runs the UI thread's queued work until the condition holds, while background threads work.
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
