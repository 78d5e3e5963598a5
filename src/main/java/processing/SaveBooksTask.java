/*
 * A library job's step on the background thread: saves the new books, each with its raw data
 * (the cover image), into the database. Wakes the job through lockObj when done.
 */
package processing;

import android.content.Context;

import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.db.LibraryDatabase;
import io.gitlab.solvelia.project_s.library.LibraryProcessingService;

import java.util.ArrayList;
import java.util.HashMap;

public final class SaveBooksTask implements Runnable {
    public final Context ctx;
    public final ArrayList<BookInfo> newBooks;
    public final HashMap<BookInfo, byte[]> rawData;
    public final Object lockObj;
    public final int mode;

    public SaveBooksTask(Context ctx, ArrayList<BookInfo> newBooks, HashMap<BookInfo, byte[]> rawData,
                         Object lockObj, int mode) {
        this.ctx = ctx;
        this.newBooks = newBooks;
        this.rawData = rawData;
        this.lockObj = lockObj;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            LibraryDatabase db = LibraryDatabase.get(ctx);
            for (BookInfo book : newBooks) {
                db.saveBook(book, rawData.get(book));
            }
        } catch (Exception e) {
            LibraryProcessingService.log.error("saving books failed: " + e);
        } finally {
            synchronized (lockObj) {
                lockObj.notify();
            }
        }
    }
}
