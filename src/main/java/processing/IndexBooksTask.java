/*
 * The folder indexing job's step on the background thread for one batch of ten found items (files,
 * or "archive.zip@/entry"): skips ignored names and paths the catalog already holds, loads each book
 * in place into the shared document view (opened on first use), and gives the job each readable
 * book with its fingerprint, properties and cover. Stops at a cancel request. Keeps the service's
 * state, the progress notification and the listener's item messages current, and wakes the job
 * through lockObj when done. Its static helpers serve CopyBooksTask too.
 */
package processing;

import android.os.Handler;

import callbacks.ProgressListener;

import catalog.BookCatalog;

import io.gitlab.solvelia.project_s.BookFiles;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.FileInfo;
import io.gitlab.solvelia.project_s.LVDocViewWrapper;
import io.gitlab.solvelia.project_s.library.LibraryProcessingService;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.jvm.internal.Ref;

/**
 * The Ref fields are mutable holders that the task writes through, so the caller still sees the
 * counters, the opened document view and the cancel state after the task ends; newBooks and
 * bookRaw are filled the same way.
 */
public final class IndexBooksTask implements Runnable {
    /**
     * The number of the batch this task handles: it covers items from index*10 up to, but not
     * including, index*10+10.
     */
    public final int index;
    public final ArrayList<PathItem> items;
    public final LibraryProcessingService ctx;
    public final Ref.BooleanRef cancelFlag;
    public final ArrayList<Pattern> ignoredPatterns;
    public final Ref.ObjectRef<LVDocViewWrapper> docView;
    public final Ref.IntRef filesAdded;
    public final BookCatalog cat;
    public final ArrayList<BookInfo> newBooks;
    public final Ref.IntRef filesSkipped;
    public final boolean canPostNotification;
    public final String folderPath;
    public final Object lockObj;
    public final HashMap<BookInfo, byte[]> bookRaw;

    public IndexBooksTask(int index, ArrayList<PathItem> items, LibraryProcessingService ctx,
                          Ref.BooleanRef cancelFlag, ArrayList<Pattern> ignoredPatterns,
                          Ref.ObjectRef<LVDocViewWrapper> docView, Ref.IntRef filesAdded,
                          BookCatalog cat, ArrayList<BookInfo> newBooks, Ref.IntRef filesSkipped,
                          boolean canPostNotification, String folderPath, Object lockObj,
                          HashMap<BookInfo, byte[]> bookRaw) {
        this.index = index;
        this.items = items;
        this.ctx = ctx;
        this.cancelFlag = cancelFlag;
        this.ignoredPatterns = ignoredPatterns;
        this.docView = docView;
        this.filesAdded = filesAdded;
        this.cat = cat;
        this.newBooks = newBooks;
        this.filesSkipped = filesSkipped;
        this.canPostNotification = canPostNotification;
        this.folderPath = folderPath;
        this.lockObj = lockObj;
        this.bookRaw = bookRaw;
    }

    @Override
    public final void run() {
        try {
            // Clamps the last batch to the list, e.g. with 25 items index 2 runs items 20 to 24.
            // With index 3 the start (30) is past the end (25), so the loop never runs and only
            // the wake-up in finally happens.
            int end = Math.min(index * 10 + 10, items.size());
            for (int i = index * 10; i < end; i++) {
                PathItem pi = items.get(i);
                // Checked before each item, so a cancel takes effect between items and never in
                // the middle of one. While not canceled, the check also records this path as the
                // current item.
                if (canceled(ctx, cancelFlag, pi.path)) {
                    break;
                }
                // the listener hears of the item as a ProcessItem without a document
                ProcessItem message = new ProcessItem(null, pi.path);
                // Read once per item and reused by itemDone below, so both messages for an item go
                // through the same listener and handler.
                ProgressListener listener = ctx.mProgressListener;
                Handler handler = ctx.mMainHandler;
                if (listener != null && handler != null) {
                    handler.post(new ItemProgressTask(listener, message, 0));
                }
                FileInfo fileInfo = new FileInfo(pi.path);
                // Only the bare file name is tested, and each pattern must match the whole name.
                if (isIgnored(ignoredPatterns, fileInfo.getFileName())) {
                    pi.status = ItemStatus.Skipped;
                    filesSkipped.element++;
                } else if (cat.hasBook(pi.path)) {
                    pi.status = ItemStatus.SkippedCopy;
                    filesSkipped.element++;
                } else {
                    BookInfo book = readBook(fileInfo);
                    if (book != null) {
                        newBooks.add(book);
                        pi.status = ItemStatus.Ok;
                        filesAdded.element++;
                    } else {
                        LibraryProcessingService.log.error(pi.path + ": not a readable book");
                        pi.status = ItemStatus.Failed;
                        filesSkipped.element++;
                    }
                }
                // The outcome goes onto the same message object posted above, which itemDone then
                // reports as the finished item.
                message.status = pi.status;
                itemDone(ctx, listener, handler, message, i, items, filesAdded, filesSkipped,
                    canPostNotification, folderPath, OperationType.FolderLink);
            }
        } catch (Exception e) {
            // An exception ends the whole batch; its remaining items keep status Unprocessed.
            LibraryProcessingService.log.error("index task failed: " + e);
        } finally {
            // Runs on success, cancel and failure alike, so the job waiting on lockObj is always
            // woken. notify wakes a single waiter.
            synchronized (lockObj) {
                lockObj.notify();
            }
        }
    }

    /**
     * Copies the service's cancel request into cancelFlag under mSyncLock, so the caller can see
     * why the loop stopped. It returns true only when a cancel was requested.
     */
    static boolean canceled(LibraryProcessingService ctx, Ref.BooleanRef cancelFlag, String path) {
        synchronized (ctx.mSyncLock) {
            cancelFlag.element = ctx.mCancelRequested;
            if (!cancelFlag.element) {
                ctx.mState.currentItem = path;
                return false;
            }
        }
        LibraryProcessingService.log.debug("Canceled");
        return true;
    }

    static boolean isIgnored(ArrayList<Pattern> ignoredPatterns, String name) {
        for (Pattern p : ignoredPatterns) {
            if (p.matcher(name).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Percent uses integer math with the multiply first, e.g. i=4 of 20 items gives 5*100/20 = 25,
     * and the last item gives 100. Notification id 1 is reused, so each call replaces the previous
     * progress notification. The listener's task gets 0 for FolderLink and 1 for every other mode.
     */
    static void itemDone(LibraryProcessingService ctx, ProgressListener listener, Handler handler,
                         ProcessItem item, int i, ArrayList<?> items, Ref.IntRef filesAdded,
                         Ref.IntRef filesSkipped, boolean canPostNotification, String folderPath,
                         OperationType mode) {
        synchronized (ctx.mSyncLock) {
            ctx.mState.items.put(item.path, item.status);
            ctx.mState.percent = (i + 1) * 100 / items.size();
            ctx.mState.addedCount = filesAdded.element;
            ctx.mState.skippedCount = filesSkipped.element;
        }
        if (canPostNotification) {
            ctx.mNotificationManagerCompat.notify(1, ctx.buildProgressNotification(
                folderPath, mode, i + 1, items.size()));
        }
        if (listener != null && handler != null) {
            handler.post(new FontItemDoneTask(listener, item, i, items, filesAdded, filesSkipped,
                mode == OperationType.FolderLink ? 0 : 1));
        }
    }

    /**
     * The view must already hold this book's loaded document, because both the book properties and
     * the cover come from it. A book without a cover gets no bookRaw entry, so a later bookRaw
     * lookup for it yields null.
     */
    static BookInfo newBook(LVDocViewWrapper docView, FileInfo fileInfo, HashMap<BookInfo, byte[]> bookRaw) {
        BookInfo book = new BookInfo(fileInfo);
        docView.updateBookInfo(book);
        byte[] cover = docView.getCoverPageData();
        if (cover != null) {
            bookRaw.put(book, cover);
        }
        return book;
    }

    /**
     * The book at the item's path (a zip entry included), or null when it cannot be read or opened.
     */
    private BookInfo readBook(FileInfo fileInfo) {
        try {
            // Opened lazily and kept in the shared holder, so one view is reused for every later
            // item and batch.
            if (docView.element == null) {
                docView.element = new LVDocViewWrapper();
            }
            // A load failure returns null before any file is opened for hashing.
            if (!docView.element.loadDocument(fileInfo.getPathNameWA())) {
                return null;
            }
            if (fileInfo.isArchiveEntry()) {
                // For an archive entry, the size and time come from the zip entry and the
                // fingerprint is hashed over the entry's stream. An entry that is not found makes
                // getEntry return null, which throws below and leads to a null result.
                try (ZipFile zip = new ZipFile(fileInfo.getArcName())) {
                    ZipEntry entry = zip.getEntry(fileInfo.getEntryName());
                    fileInfo.setSize(entry.getSize());
                    fileInfo.setCreateTime(entry.getTime());
                    try (InputStream in = zip.getInputStream(entry)) {
                        fileInfo.setFingerprint(BookFiles.calcSHA256(in));
                    }
                }
            } else {
                // A plain file gets only its fingerprint set here.
                try (InputStream in = new FileInputStream(fileInfo.getPathName())) {
                    fileInfo.setFingerprint(BookFiles.calcSHA256(in));
                }
            }
            return newBook(docView.element, fileInfo, bookRaw);
        } catch (Exception e) {
            LibraryProcessingService.log.error(fileInfo.getPathNameWA() + ": " + e);
            return null;
        }
    }
}
