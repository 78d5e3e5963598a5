/*
 * A library job's step on the background thread: finds the new books whose fingerprint the
 * database already holds. A book whose stored copy's file is still there is a duplicate; a stored
 * record whose file is gone is outdated. Wakes the job through lockObj when done.
 */
package processing;

import android.content.Context;

import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.db.LibraryDatabase;
import io.gitlab.solvelia.project_s.library.LibraryProcessingService;

import java.io.File;
import java.util.ArrayList;

public final class DuplicateCheckTask implements Runnable {
    public final ArrayList<BookInfo> newBooks;
    public final Context ctx;
    public final Object lockObj;
    public final ArrayList<BookInfo> duplicates;
    public final ArrayList<BookInfo> outdatedBooks;
    public final int mode;

    public DuplicateCheckTask(ArrayList<BookInfo> newBooks, Context ctx, Object lockObj,
                              ArrayList<BookInfo> duplicates, ArrayList<BookInfo> outdatedBooks,
                              int mode) {
        this.newBooks = newBooks;
        this.ctx = ctx;
        this.lockObj = lockObj;
        this.duplicates = duplicates;
        this.outdatedBooks = outdatedBooks;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            LibraryDatabase db = LibraryDatabase.get(ctx);
            for (BookInfo book : newBooks) {
                String fp = book.getFileInfo().getFingerprint();
                if (fp == null) {
                    continue;
                }
                boolean duplicate = false;
                for (BookInfo stored : db.findByFingerprint(fp)) {
                    if (new File(stored.getFileInfo().getPathName()).exists()) {
                        duplicate = true;
                    } else if (!outdatedBooks.contains(stored)) {
                        outdatedBooks.add(stored);
                    }
                }
                if (duplicate) {
                    duplicates.add(book);
                }
            }
        } catch (Exception e) {
            LibraryProcessingService.log.error("duplicate check failed: " + e);
        } finally {
            synchronized (lockObj) {
                lockObj.notify();
            }
        }
    }
}
