/*
 * A library job's step on the background thread: deletes the outdated book records (their files
 * are gone) from the database. Wakes the job through lockObj when done.
 */
package processing;

import android.content.Context;

import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.db.LibraryDatabase;
import io.gitlab.solvelia.project_s.library.LibraryProcessingService;

import java.util.ArrayList;

public final class RemoveDuplicatesTask implements Runnable {
    public final Context ctx;
    public final ArrayList<BookInfo> outdatedBooks;
    public final Object lockObj;
    public final int mode;

    public RemoveDuplicatesTask(Context ctx, ArrayList<BookInfo> outdatedBooks, Object lockObj, int mode) {
        this.ctx = ctx;
        this.outdatedBooks = outdatedBooks;
        this.lockObj = lockObj;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            LibraryDatabase db = LibraryDatabase.get(ctx);
            for (BookInfo book : outdatedBooks) {
                db.deleteBook(book);
            }
        } catch (Exception e) {
            LibraryProcessingService.log.error("removing outdated books failed: " + e);
        } finally {
            synchronized (lockObj) {
                lockObj.notify();
            }
        }
    }
}
