/*
 * The book import job's step on the background thread for one batch of ten picked documents:
 * skips ignored names and books the catalog already holds, reads each book from its content
 * stream into the shared document view (opened on first use), and gives the job each readable
 * book with its fingerprint, properties and cover. Stops at a cancel request. Keeps the service's
 * state, the progress notification and the listener's item messages current, and wakes the job
 * through lockObj when done.
 */
package processing;

import android.content.ContentResolver;
import android.os.Handler;

import callbacks.ProgressListener;

import catalog.BookCatalog;

import io.gitlab.solvelia.project_s.BookFiles;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.FileInfo;
import io.gitlab.solvelia.project_s.LVDocViewWrapper;
import io.gitlab.solvelia.project_s.library.LibraryProcessingService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import kotlin.io.ByteStreamsKt;
import kotlin.jvm.internal.Ref;

/**
 * Runs one batch of the book import: the job shares its counters, result collections and document
 * view with each batch through the Ref holders and maps, so every batch adds to the same totals.
 * Each item is classified and counted in turn as skipped, skipped as already in the catalog, added
 * or failed. The batch ends at the last item of its ten, on a cancel request or on an exception.
 * In every case the finally block notifies lockObj, which the job is expected to wait on before
 * posting the next step.
 */
public final class CopyBooksTask implements Runnable {
    /**
     * Batch number; this task handles items index*10 up to index*10+9, clipped to the list size.
     */
    public final int index;
    public final ArrayList<ProcessItem> items;
    public final LibraryProcessingService ctx;
    public final Ref.BooleanRef cancelFlag;
    public final ArrayList<Pattern> ignoredPatterns;
    public final ContentResolver contentResolver;
    /**
     * Shared between batches so the view opened by one batch is reused by the next.
     */
    public final Ref.ObjectRef<LVDocViewWrapper> docView;
    public final BookCatalog cat;
    public final Ref.IntRef filesAdded;
    public final HashMap<BookInfo, ProcessItem> newItems;
    public final ArrayList<BookInfo> newBooks;
    public final Ref.IntRef filesSkipped;
    public final boolean canPostNotification;
    public final String folderPath;
    public final OperationType mode;
    public final Object lockObj;
    public final HashMap<BookInfo, byte[]> bookRaw;

    public CopyBooksTask(int index, ArrayList<ProcessItem> items, LibraryProcessingService ctx,
                         Ref.BooleanRef cancelFlag, ArrayList<Pattern> ignoredPatterns,
                         ContentResolver contentResolver, Ref.ObjectRef<LVDocViewWrapper> docView,
                         BookCatalog cat, Ref.IntRef filesAdded, HashMap<BookInfo, ProcessItem> newItems,
                         ArrayList<BookInfo> newBooks, Ref.IntRef filesSkipped,
                         boolean canPostNotification, String folderPath, OperationType mode,
                         Object lockObj, HashMap<BookInfo, byte[]> bookRaw) {
        this.index = index;
        this.items = items;
        this.ctx = ctx;
        this.cancelFlag = cancelFlag;
        this.ignoredPatterns = ignoredPatterns;
        this.contentResolver = contentResolver;
        this.docView = docView;
        this.cat = cat;
        this.filesAdded = filesAdded;
        this.newItems = newItems;
        this.newBooks = newBooks;
        this.filesSkipped = filesSkipped;
        this.canPostNotification = canPostNotification;
        this.folderPath = folderPath;
        this.mode = mode;
        this.lockObj = lockObj;
        this.bookRaw = bookRaw;
    }

    @Override
    public final void run() {
        try {
            // With 23 items, index 2 covers items 20 to 22, because min(30, 23) is 23; index 3
            // would run no iteration.
            int end = Math.min(index * 10 + 10, items.size());
            for (int i = index * 10; i < end; i++) {
                ProcessItem pi = items.get(i);
                // Checked before each item, so items after the break get no status or counts from
                // this task.
                if (IndexBooksTask.canceled(ctx, cancelFlag, pi.path)) {
                    break;
                }
                ProgressListener listener = ctx.mProgressListener;
                Handler handler = ctx.mMainHandler;
                // The start message is posted only when both a listener and a main handler are
                // set.
                if (listener != null && handler != null) {
                    handler.post(new ItemProgressTask(listener, pi, 0));
                }
                String name = pi.item.getName();
                if (name == null) {
                    // Falls back to the last segment of the path when the document has no display
                    // name.
                    name = new File(pi.path).getName();
                }
                // Ignored names are tested before the catalog, so an ignored file the catalog also
                // holds is counted as Skipped, not SkippedCopy.
                if (IndexBooksTask.isIgnored(ignoredPatterns, name)) {
                    pi.status = ItemStatus.Skipped;
                    filesSkipped.element++;
                } else if (cat.hasBook(pi.path)) {
                    pi.status = ItemStatus.SkippedCopy;
                    filesSkipped.element++;
                } else {
                    BookInfo book = readBook(pi, name);
                    if (book != null) {
                        newBooks.add(book);
                        newItems.put(book, pi);
                        pi.status = ItemStatus.Ok;
                        filesAdded.element++;
                    } else {
                        LibraryProcessingService.log.error(pi.path + ": not a readable book");
                        pi.status = ItemStatus.Failed;
                        filesSkipped.element++;
                    }
                }
                // Runs for every handled item, whatever its outcome, so progress counts stay in
                // step.
                IndexBooksTask.itemDone(ctx, listener, handler, pi, i, items, filesAdded, filesSkipped,
                    canPostNotification, folderPath, mode);
            }
        } catch (Exception e) {
            // An exception ends the whole batch; the remaining items of the ten are not handled.
            LibraryProcessingService.log.error("copy task failed: " + e);
        } finally {
            // Without this notify the waiting job would never resume, even after a failure.
            synchronized (lockObj) {
                lockObj.notify();
            }
        }
    }

    /**
     * The book read from the document's content, or null when it cannot be read or opened.
     */
    private BookInfo readBook(ProcessItem pi, String name) {
        byte[] data;
        // The stream is closed by try-with-resources on every path, including the early null
        // returns.
        try (InputStream in = contentResolver.openInputStream(pi.item.getUri())) {
            if (in == null) {
                return null;
            }
            // The content is read once into memory so it can be fed both to the document view and
            // to the hash.
            data = ByteStreamsKt.readBytes(in);
            if (docView.element == null) {
                // Opened lazily on the first readable item and kept in the shared holder for later
                // items and batches.
                docView.element = new LVDocViewWrapper();
            }
            // A document the view cannot load yields null, which the caller counts as Failed.
            if (!docView.element.loadDocument(new ByteArrayInputStream(data), name)) {
                return null;
            }
            FileInfo fileInfo = new FileInfo(pi.path);
            // A fresh stream over the same bytes, because the first one was consumed by loading.
            fileInfo.setFingerprint(BookFiles.calcSHA256(new ByteArrayInputStream(data)));
            return IndexBooksTask.newBook(docView.element, fileInfo, bookRaw);
        } catch (Exception e) {
            // Any error reading or opening one book is logged here and returns null, so only that
            // item fails instead of the batch.
            LibraryProcessingService.log.error(pi.path + ": " + e);
            return null;
        }
    }
}
