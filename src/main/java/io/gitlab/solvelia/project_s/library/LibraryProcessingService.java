/*
 * Runs three long library jobs inside an Android bound service: copying picked documents into the
 * app's private library, indexing a readable folder in place, and importing font files. Each job
 * is a static method that receives the service and runs entirely on the calling thread. While it
 * runs, a job mirrors its progress in mState under mSyncLock and shows an ongoing notification
 * with id 1, which it swaps for a completion notification with id 2 at the end; when a listener is
 * set, it also posts progress and done messages to mMainHandler. The book jobs work in batches of
 * ten, handing each step to a BackgroundThread task and blocking on a private lock object until that
 * task wakes them. onCreate reloads mState from shared preferences and onDestroy writes it back,
 * so a client that binds later can still read the last run's outcome.
 */
package io.gitlab.solvelia.project_s.library;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import callbacks.ProgressListener;

import catalog.BookCatalog;

import app.reader.ui.BaseService;
import common.DbSearchTask;
import common.EngineHolder;
import common.EngineRegistry;
import app.reader.ui.BackgroundThread;
import app.reader.ui.Logger;
import common.TaskRunner;

import docview.DocViewHolder;

import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.BookFiles;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.CREngineNGBinding;
import io.gitlab.solvelia.project_s.LVDocViewWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import kotlin.jvm.internal.Ref;

import processing.CloseDocViewTask;
import processing.CopyBooksTask;
import processing.DuplicateCheckTask;
import processing.ErrorCode;
import processing.FontItemDoneTask;
import processing.ImportDoneTask;
import processing.IndexBooksTask;
import processing.ItemProgressTask;
import processing.ItemStatus;
import processing.OperationType;
import processing.PathItem;
import processing.ProcessItem;
import processing.ProgressCallback;
import processing.RemoveDuplicatesTask;
import processing.SaveBooksTask;
import processing.ServiceBinder;
import processing.ServiceState;

import receivers.ProgressReceiver;

public final class LibraryProcessingService extends BaseService {
    /**
     * One logger for the whole class, built in the static initializer below, so its tag is already
     * set before any job can log.
     */
    public static final Logger log;
    /**
     * Handed to the copy and index tasks as ignoredPatterns; each run compiles them with
     * CASE_INSENSITIVE, so README.TXT or Info.Txt match as well. The ^ and $ anchors make a
     * pattern match the whole name: the last one matches any name ending in .nfo, while
     * index.txt.bak matches none of them.
     */
    public static final String[] ignoredFilePatterns = {
            "^index\\.txt$", "^info\\.txt$",
            "^0_index\\.txt$", "^readme\\.txt$", "^.*\\.nfo$"
    };
    /**
     * Compared with compareToIgnoreCase in importFonts, so Arial.TTF is accepted and a .woff file
     * is marked UnsupportedType.
     */
    public static final String[] fontExtensions = {
            "ttf", "ttc", "otf", "pfa", "pfb"
    };

    static {
        Logger logger = new Logger();
        logger.tag = "libsvc";
        log = logger;
    }

    /**
     * Assigned only in onCreate; every job and onDestroy use it without a null check, so they
     * assume onCreate has already run.
     */
    public NotificationManagerCompat mNotificationManagerCompat;
    public boolean mStarted;
    /**
     * Read under mSyncLock by importFonts before each item; after any job reports a cancellation
     * it resets this to false under the same lock, so the next run does not stop at once.
     */
    public boolean mCancelRequested;
    /**
     * Both this and mMainHandler may be null: every post first checks the listener and then the
     * handler and silently skips the message if either is missing, which lets the jobs run with no
     * UI attached.
     */
    public ProgressListener mProgressListener;
    public Handler mMainHandler;
    /**
     * Returned by onBind to every client.
     */
    public final ServiceBinder mBinder = new ServiceBinder(this);
    /**
     * Guards mState and mCancelRequested; the jobs hold it only for short field updates and never
     * while waiting on a task's lockObj.
     */
    public final Object mSyncLock = new Object();
    public final DocViewHolder mViewHolder = new DocViewHolder(this);
    /**
     * The progress snapshot seen by clients: the jobs update it as they go, onDestroy persists it
     * and onCreate reloads it.
     */
    public final ServiceState mState;
    /**
     * Registered in onCreate for the notification's cancel broadcast and unregistered in
     * onDestroy.
     */
    public final ProgressReceiver mProgressReceiver;

    public LibraryProcessingService() {
        // The constructor puts mState in its idle form: nothing started, no items, all counters
        // zero, and None for both the last operation and the last error. onCreate may overwrite
        // these from preferences.
        super("library");
        mState = new ServiceState();
        mState.started = false;
        mState.completed = false;
        mState.canceled = false;
        mState.currentItem = "";
        mState.items = new HashMap<String, ItemStatus>();
        mState.percent = 0;
        mState.addedCount = 0;
        mState.skippedCount = 0;
        mState.totalFiles = 0;
        mState.lastOperation = OperationType.None;
        mState.lastError = ErrorCode.None;
        mProgressReceiver = new ProgressReceiver(3, this);
    }

    /**
     * Copies the picked documents into the private books directory and records them in the
     * catalog. For each batch of ten it runs these steps in order: CopyBooksTask, a duplicate pass
     * within the batch, DuplicateCheckTask against the database, RemoveDuplicatesTask for outdated
     * entries, a byte copy to disk, and finally SaveBooksTask. Each task shares the Ref counters
     * and lists with this thread, which waits on lockObj until the task is done.
     */
    public static final void importBooks(LibraryProcessingService service, String folderPath,
                                         ArrayList<DocumentFile> documents) {
        try {
            // Before API 33 (TIRAMISU) posting notifications needs no runtime permission; from 33
            // on, POST_NOTIFICATIONS must be granted. Without it the job still runs, only without
            // the system notification.
            boolean canPostNotification = (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                (ContextCompat.checkSelfPermission(service, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED));
            // With more than one document this counts as a folder copy; with one (or none) it
            // counts as a single-file copy. The value picks the notification text and is also
            // passed to CopyBooksTask.
            OperationType mode = documents.size() > 1 ?
                OperationType.FolderCopy : OperationType.FileCopy;
            if (canPostNotification) { // системное уведомление о начале копирования
                Notification notification = service.buildProgressNotification(
                    folderPath, mode, -1, -1
                );
                // Passing -1 for both progress values makes the bar indeterminate, because nothing
                // has been counted yet; id 1 is later cancelled and replaced by the completion
                // notification with id 2.
                service.mNotificationManagerCompat.notify(1, notification);
            }
            synchronized (service.mSyncLock) {
                // Set before any listener message, so a client polling mState already sees the run
                // as started when the first callback arrives.
                service.mState.started = true;
            }
            // сообщение о начале импорта (выполнится в нити UI)
            ProgressListener listener = service.mProgressListener;
            if (listener != null) {
                Handler handler = service.mMainHandler;
                if (handler != null) {
                    handler.post(new ProgressCallback(listener, 2));
                }
            }
            ArrayList<ProcessItem> items = new ArrayList<>();
            for (DocumentFile document : documents) {
                // Each document gets a source path: a real file path when BookFiles can resolve
                // one, otherwise "stream:/" followed by the stream path, and "" when neither is
                // available. For example, a document with no file and stream path x/y becomes
                // "stream:/x/y".
                File file = BookFiles.getFile(document);
                String srcPath = file != null ? file.getAbsolutePath() : null;
                if (srcPath == null) {
                    String streamPath = BookFiles.getStreamPath(document);
                    srcPath = streamPath != null ? "stream:/" + streamPath : "";
                }
                items.add(new ProcessItem(document, srcPath));
            }
            synchronized (service.mSyncLock) {
                // Counts every picked document, including those the tasks later ignore or skip.
                service.mState.totalFiles = items.size();
            }
            // Compiled once per run rather than once per file; the same list goes to every batch's
            // task.
            ArrayList<Pattern> ignoredPatterns = new ArrayList<>();
            for (String re : ignoredFilePatterns) {
                Pattern p = Pattern.compile(re, Pattern.CASE_INSENSITIVE);
                ignoredPatterns.add(p);
            }
            // Kotlin Ref boxes let the tasks change counters, the cancel flag and the lazily
            // opened doc view in place; this thread reads the new values after each wait returns.
            Ref.IntRef filesAdded = new Ref.IntRef();
            Ref.IntRef filesSkipped = new Ref.IntRef();
            Ref.BooleanRef cancelFlag = new Ref.BooleanRef();
            Ref.ObjectRef<LVDocViewWrapper> docView = new Ref.ObjectRef<>();
            // A private monitor for this run only; every task handoff below goes through it.
            Object lockObj = new Object();
            ContentResolver contentResolver = service.getApplicationContext().getContentResolver();
            // The catalog is created and initialized against this service the first time any job
            // needs it, and is reused after that.
            if (BookCatalog.instance == null) {
                BookCatalog.instance = new BookCatalog();
                BookCatalog.instance.init(service);
            }
            BookCatalog cat = BookCatalog.instance;
            if (!items.isEmpty()) {
                // The batch count is a ceiling division: with 25 items, (25 + 9) / 10 gives 3
                // batches, and the index goes to CopyBooksTask together with the full item list.
                int step = 10;
                // файлы обрабатываются пакетами по 10 штук
                for (int index = 0; index < (items.size() + step - 1) / step; index++) {
                    // cancelFlag is handed to every CopyBooksTask; once it is set, the remaining
                    // batches are skipped, but the doc view is still closed and the cancellation
                    // is still reported below.
                    if (cancelFlag.element)
                        break;
                    // Fresh per-batch collections, which CopyBooksTask receives to fill: the new
                    // books, each book's source item, the outdated records and each book's raw
                    // bytes keyed by BookInfo.
                    ArrayList<BookInfo> newBooks = new ArrayList<>();
                    HashMap<BookInfo, ProcessItem> newItems = new HashMap<>();
                    ArrayList<BookInfo> outdatedBooks = new ArrayList<>();
                    HashMap<BookInfo, byte[]> bookRaw = new HashMap<>();
                    // The lock is taken before execute(), and wait() releases it only once the
                    // call is in place. A task can notify only while it holds the monitor, so its
                    // notify cannot land before this thread is waiting; otherwise the wakeup could
                    // be lost and the job would block forever.
                    synchronized (lockObj) {
                        BackgroundThread.instance().postBackground(new CopyBooksTask(
                            /*index =*/ index,
                            /*items =*/ items,
                            /*ctx =*/ service,
                            /*cancelFlag =*/ cancelFlag,
                            /*ignoredPatterns =*/ ignoredPatterns,
                            /*contentResolver =*/ contentResolver,
                            /*docView =*/ docView,
                            /*cat =*/ cat,
                            /*filesAdded =*/ filesAdded,
                            /*newItems =*/ newItems,
                            /*newBooks =*/ newBooks,
                            /*filesSkipped =*/ filesSkipped,
                            /*canPostNotification=*/ canPostNotification,
                            /*folderPath =*/ folderPath,
                            /*mode =*/ mode,
                            /*lockObj =*/ lockObj,
                            /*bookRaw =*/ bookRaw
                        ), 0L);
                        // ждём, пока задача не разбудит lockObj
                        lockObj.wait();
                    }
                    if (!newBooks.isEmpty()) {
                        log.info("Finding duplicates");
                        // cnt1 is the batch size before either duplicate pass; comparing it with
                        // the size afterwards gives how many books to move from added to skipped.
                        int cnt1 = newBooks.size();
                        int id = 0;
                        ArrayList<BookInfo> uniqueBooks = new ArrayList<>();
                        for (BookInfo b : newBooks) {
                            BookInfo found = null;
                            // Each book is compared only with the entries before it, so the first
                            // occurrence of a fingerprint is kept. With fingerprints A, B, A the
                            // third book is dropped and only A and B remain; the check is
                            // quadratic, but a batch holds at most ten books.
                            for (int j = 0; j < id; j++) {
                                BookInfo b2 = newBooks.get(j);
                                if (Objects.equals(b2.getFileInfo().getFingerprint(),
                                        b.getFileInfo().getFingerprint())) {
                                    found = b2;
                                    break;
                                }
                            }
                            id++;
                            // если таки есть дубли, не нужно добавлять книгу в список
                            if (found == null) {
                                uniqueBooks.add(b);
                                continue;
                            }
                            // Removing the dropped book from newItems keeps its bytes from being
                            // copied in the save step below.
                            newItems.remove(b);
                            log.info("duplicate found (in the list itself): " + b);
                        }
                        // newBooks is rebuilt only when something was dropped; uniqueBooks is then
                        // cleared because it is no longer needed.
                        if (uniqueBooks.size() != newBooks.size()) {
                            newBooks.clear();
                            newBooks.addAll(uniqueBooks);
                        }
                        uniqueBooks.clear();
                        ArrayList<BookInfo> duplicates = new ArrayList<>();
                        synchronized (lockObj) {
                            // DuplicateCheckTask receives the filtered batch and the empty
                            // duplicates and outdatedBooks lists; both are read only after the
                            // wait returns.
                            BackgroundThread.instance().postBackground(new DuplicateCheckTask(
                                /*newBooks =*/ newBooks,
                                /*ctx =*/ service,
                                /*lockObj =*/ lockObj,
                                /*duplicates =*/ duplicates,
                                /*outdatedBooks =*/ outdatedBooks,
                                0
                            ), 0L);
                            lockObj.wait();
                        }
                        if (!duplicates.isEmpty()) {
                            // Removal goes through a HashSet built from duplicates, so matching
                            // relies on BookInfo's equals and hashCode; the same books are also
                            // dropped from the save map and the raw-data map.
                            newBooks.removeAll(new HashSet<>(duplicates));
                            for (BookInfo d : duplicates) {
                                newItems.remove(d);
                                bookRaw.remove(d);
                            }
                        }
                        int cnt2 = newBooks.size();
                        // Every book dropped by either pass moves from added to skipped. For
                        // example, with 10 books in, 1 dropped within the list and 2 dropped by
                        // the database check, cntSkipped is 3: added falls by 3 and skipped rises
                        // by 3.
                        int cntSkipped = cnt1 - cnt2;
                        filesAdded.element -= cntSkipped;
                        filesSkipped.element += cntSkipped;
                        synchronized (service.mSyncLock) {
                            service.mState.addedCount = filesAdded.element;
                            service.mState.skippedCount = filesSkipped.element;
                        }
                        log.info("Skipped " + cntSkipped + " duplicates");
                    }
                    if (!outdatedBooks.isEmpty()) {
                        log.debug("Remove outdated duplicates");
                        synchronized (lockObj) {
                            // Only runs when DuplicateCheckTask reported outdated records; it
                            // blocks the same way, so the removal finishes before the new records
                            // are saved.
                            BackgroundThread.instance().postBackground(new RemoveDuplicatesTask(
                                /*ctx =*/ service,
                                /*outdatedBooks =*/ outdatedBooks,
                                /*lockObj =*/ lockObj,
                                1
                            ), 0L);
                            lockObj.wait();
                        }
                    }
                    // save new files to library folder
                    if (!newItems.isEmpty()) {
                        // Copies the bytes of each surviving book from its content Uri into the
                        // private books directory.
                        log.info("Saving (copy) new books to library...");
                        // newBooks is emptied and refilled only with the BookInfo returned by a
                        // successful save, so SaveBooksTask later receives the new stored paths
                        // and never a book whose copy failed.
                        newBooks.clear(); // filter items without saved file into new books
                        // Context.getDir with MODE_PRIVATE creates the directory if it
                        // does not exist yet.
                        File dstDirectory = service.getDir("books", MODE_PRIVATE);
                        for (Map.Entry<BookInfo, ProcessItem> entry : newItems.entrySet()) {
                            BookInfo bookInfo = entry.getKey();
                            ProcessItem pi = entry.getValue();
                            try (InputStream stream = contentResolver.openInputStream(pi.item.getUri())) {
                                if (stream != null) {
                                    BookInfo savedInfo = BookFiles.saveBookData(dstDirectory, bookInfo, stream);
                                    if (savedInfo != null) {
                                        log.debug("data saved to " + savedInfo);
                                        // save new path to book
                                        newBooks.add(savedInfo);
                                        // The raw bytes are re-keyed from the source BookInfo to
                                        // the saved one, so SaveBooksTask can find them under the
                                        // key it receives in newBooks.
                                        byte[] rawData = bookRaw.get(bookInfo);
                                        bookRaw.remove(bookInfo);
                                        if (rawData != null) {
                                            bookRaw.put(savedInfo, rawData);
                                        }
                                    } else {
                                        // When a save fails, the book's bytes are dropped and the
                                        // book is marked Failed. It moves from added to skipped,
                                        // so with 8 added and one failure the counts become 7
                                        // added and 1 skipped.
                                        bookRaw.remove(bookInfo);
                                        pi.status = ItemStatus.Failed;
                                        log.error(pi.item.getUri() + ": failed to save binary data to file");
                                        filesSkipped.element++;
                                        filesAdded.element--;
                                    }
                                } else {
                                    bookRaw.remove(bookInfo);
                                    pi.status = ItemStatus.Failed;
                                    log.error(pi.item.getUri() + ": failed to open stream data");
                                    filesSkipped.element++;
                                    filesAdded.element--;
                                }
                            } catch (Exception e) {
                                // Any exception during open, save or close is treated like a
                                // failed save; the stream is closed on this path too.
                                bookRaw.remove(bookInfo);
                                pi.status = ItemStatus.Failed;
                                log.error(pi.item.getUri() + ": failed to open stream data");
                                log.error(String.valueOf(e));
                                filesSkipped.element++;
                                filesAdded.element--;
                            }
                            // Here only failures reach the per-item status map; items that were
                            // saved get no entry from this loop.
                            if (ItemStatus.Failed == pi.status) {
                                synchronized (service.mSyncLock) {
                                    service.mState.items.put(pi.path, pi.status);
                                }
                            }
                        }
                        // The counters are published once after the whole save loop instead of
                        // once per file.
                        synchronized (service.mSyncLock) {
                            service.mState.addedCount = filesAdded.element;
                            service.mState.skippedCount = filesSkipped.element;
                        }
                        log.debug("Saved " + newBooks.size() + " files");
                    }
                    if (!newBooks.isEmpty()) {
                        log.info("Saving new book info to DB...");
                        synchronized (lockObj) {
                            // Writes the saved books and their re-keyed raw data to the database,
                            // then the batch ends.
                            BackgroundThread.instance().postBackground(new SaveBooksTask(
                                /*ctx =*/ service,
                                /*newBooks =*/ newBooks,
                                /*rawData =*/ bookRaw,
                                /*lockObj =*/ lockObj,
                                1
                            ), 0L);
                            lockObj.wait();
                        }
                        log.info("Saving to DB complete");
                    }
                }
            }
            // The doc view is opened lazily by the tasks and shared across all batches; it is
            // closed once here, after the last batch or a cancellation.
            LVDocViewWrapper wrapper = docView.element;
            if (wrapper != null) {
                synchronized (lockObj) {
                    BackgroundThread.instance().postBackground(new CloseDocViewTask(
                        /*docView =*/ wrapper,
                        /*lockObj =*/ lockObj,
                        1
                    ), 0L);
                    lockObj.wait();
                }
            }
            // Posts the cancel message, records Canceled as the last error and clears
            // mCancelRequested; completed is still set below, so a canceled run also counts as
            // completed.
            if (cancelFlag.element) {
                // message about import canceled (for UI thread)
                ProgressListener cancelListener = service.mProgressListener;
                if (cancelListener != null) {
                    Handler handler = service.mMainHandler;
                    if (handler != null) {
                        handler.post(new ProgressCallback(cancelListener, 3));
                    }
                }
                synchronized (service.mSyncLock) {
                    service.mState.canceled = true;
                    service.mState.lastError = ErrorCode.Canceled;
                    service.mCancelRequested = false;
                }
            }
            log.info("document processing completed");
            log.info("total files - " + items.size()
                + "; added - " + filesAdded.element
                + "; skipped - " + filesSkipped.element);
            synchronized (service.mSyncLock) {
                service.mState.completed = true;
            }
            // Swaps the ongoing progress notification (id 1) for a dismissible completion
            // notification (id 2).
            if (canPostNotification) {
                service.mNotificationManagerCompat.cancel(1);
                Notification notification = service.buildCompleteNotification(
                    folderPath, mode
                );
                service.mNotificationManagerCompat.notify(2, notification);
            }
            // message about import finished (for UI thread)
            ProgressListener doneListener = service.mProgressListener;
            if (doneListener != null) {
                Handler handler = service.mMainHandler;
                if (handler != null) {
                    // ImportDoneTask receives the Ref boxes themselves, so it reads the final
                    // counters and the cancel state when it runs on the main thread.
                    handler.post(new ImportDoneTask(cancelFlag, doneListener,
                            filesAdded, filesSkipped, items, 1
                    ));
                }
            }
        } catch (InterruptedException e) {
            // InterruptedException comes only from the waits on lockObj; rethrow passes it on
            // unchecked, because the method declares no checked exceptions.
            throw rethrow(e);
        }
    }

    /**
     * Copies font files into the app's fonts directory one by one on the calling thread. Each
     * item's status goes through name and size checks, a SHA-256 comparison with any file of the
     * same name, and a copy; the engine then re-reads the fonts directory if anything was added.
     */
    public static final void importFonts(LibraryProcessingService service, String folderPath,
                                         ArrayList<DocumentFile> documents) {
        boolean canPostNotification = (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            (ContextCompat.checkSelfPermission(service, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED));
        // Font import always uses the ImportFonts notification texts, whatever the number of
        // files.
        OperationType mode = OperationType.ImportFonts;
        if (canPostNotification) {
            Notification notification = service.buildProgressNotification(
                folderPath, mode, -1, -1
            );
            service.mNotificationManagerCompat.notify(1, notification);
        }
        synchronized (service.mSyncLock) {
            service.mState.started = true;
        }
        ProgressListener listener = service.mProgressListener;
        if (listener != null) {
            Handler handler = service.mMainHandler;
            if (handler != null) {
                handler.post(new ProgressCallback(listener, 0));
            }
        }
        // Builds the source paths the same way importBooks does; the path is later used both for
        // the name checks and as the key in mState.items.
        ArrayList<ProcessItem> items = new ArrayList<>();
        for (DocumentFile document : documents) {
            File file = BookFiles.getFile(document);
            String srcPath = file != null ? file.getAbsolutePath() : null;
            if (srcPath == null) {
                String streamPath = BookFiles.getStreamPath(document);
                srcPath = streamPath != null ? "stream:/" + streamPath : "";
            }
            items.add(new ProcessItem(document, srcPath));
        }
        synchronized (service.mSyncLock) {
            service.mState.totalFiles = items.size();
        }
        // folder for the imported font files
        File fontsDir = new File(service.getApplicationContext().getFilesDir(), "fonts");
        fontsDir.mkdirs();
        // The fonts directory sits under the app's files directory and is also the directory
        // handed to initFontsFromDir at the end.
        Ref.IntRef filesAdded = new Ref.IntRef();
        Ref.IntRef filesSkipped = new Ref.IntRef();
        Ref.BooleanRef cancelFlag = new Ref.BooleanRef();
        ContentResolver contentResolver = service.getApplicationContext().getContentResolver();
        int itemNumber = 0;
        for (ProcessItem pi : items) {
            itemNumber++;
            boolean canceled;
            synchronized (service.mSyncLock) {
                // Unlike the book jobs, the cancel request is copied into cancelFlag here, under
                // mSyncLock, before every item. The item found at that moment keeps its current
                // status in mState.items, and no items after it are processed.
                canceled = cancelFlag.element = service.mCancelRequested;
            }
            if (canceled) {
                log.debug("Canceled");
                synchronized (service.mSyncLock) {
                    service.mState.items.put(pi.path, pi.status);
                }
                break;
            }
            // разбор пути: имя файла без каталога и расширение
            String pathName = pi.path;
            // Splits the path at its last dot and last separator. For example,
            // /sdcard/Fonts/Roboto.ttf gives Roboto and ttf. A path with no dot, or a dot only at
            // index 0, leaves the base name empty, and the item is marked unsupported.
            int delimiter = pathName.lastIndexOf('.');
            final String pathSeparator = File.separator;
            int pathSep = pathName.lastIndexOf(pathSeparator, pathName.length() - 1);
            String pathWithoutExtension = "";
            String pathExtension;
            if (delimiter > 0) {
                pathWithoutExtension = pathName.substring(0, delimiter);
                pathExtension = pathName.substring(delimiter + 1);
            } else {
                pathExtension = "";
            }
            // The check pathSep < length skips stripping when the last separator comes after the
            // last dot. For /a.b/font the extension is "b/font", which then fails the extension
            // check.
            if (pathSep > 0 && pathSep < pathWithoutExtension.length()) {
                pathWithoutExtension = pathWithoutExtension.substring(pathSep + 1);
            }
            if (pathWithoutExtension.length() == 0)
                pi.status = ItemStatus.UnsupportedType; // неизвестный формат файла
            boolean formatOk = false;
            // Only a non-empty base name with an extension from fontExtensions passes; anything
            // else is marked UnsupportedType. Any file larger than the fixed byte limit below is
            // marked the same way, even if its extension is valid.
            if (pathWithoutExtension.length() > 0 && pathExtension.length() > 0) {
                for (String ext : fontExtensions) {
                    if (ext.compareToIgnoreCase(pathExtension) == 0) {
                        formatOk = true;
                        break;
                    }
                }
            }
            if (!formatOk)
                pi.status = ItemStatus.UnsupportedType; // неизвестный формат файла
            if (pi.item.length() > 246579200L)
                pi.status = ItemStatus.UnsupportedType; // слишком большой файл
            processing:
            {
                // Only items that no check above has flagged, and whose status is therefore still
                // Unprocessed, are hashed and copied; every other item falls through to the skip
                // branch.
                if (ItemStatus.Unprocessed == pi.status) {
                    log.info("Processing font file " + pi.path);
                    synchronized (service.mSyncLock) {
                        // currentItem is updated before ItemProgressTask is posted, so a client
                        // polling mState and one listening for callbacks see the same file.
                        service.mState.currentItem = pi.path;
                    }
                    ProgressListener itemListener = service.mProgressListener;
                    if (itemListener != null) {
                        Handler handler = service.mMainHandler;
                        if (handler != null) {
                            handler.post(new ItemProgressTask(itemListener, pi, 0));
                        }
                    }
                    // calculate hash of data
                    String uriHash;
                    // An empty or unreadable source ends with an empty hash, and the item is then
                    // marked Failed rather than skipped.
                    if (pi.item.length() > 0L) {
                        Uri uri = pi.item.getUri();
                        try (InputStream stream = contentResolver.openInputStream(uri)) {
                            if (stream == null) {
                                throw new RuntimeException("Failed to create input stream");
                            }
                            uriHash = BookFiles.calcSHA256(stream);
                        } catch (Exception e) {
                            BookFiles.log.error("Cannot read data from Uri \"" + uri + "\": " + e);
                            uriHash = "";
                        }
                    } else {
                        log.info("Source font file is empty, ignoring");
                        uriHash = "";
                    }
                    if (uriHash.length() > 0) {
                        int copyNumber = 0;
                        String extName = pathWithoutExtension + "." + pathExtension;
                        File outFile = new File(fontsDir, extName);
                        // Tries Name.ext first, then Name-1.ext up to Name-99.ext. A stored file
                        // with the same SHA-256 as the source means the font is already there, so
                        // the item is SkippedCopy. For example, if Roboto.ttf exists with
                        // different bytes and Roboto-1.ttf is free, the font is written as
                        // Roboto-1.ttf.
                        while (outFile.exists() && copyNumber < 100) {
                            // calculate hash stored file
                            String fileHash;
                            try (FileInputStream stream = new FileInputStream(outFile)) {
                                fileHash = BookFiles.calcSHA256(stream);
                            } catch (Exception e) {
                                BookFiles.log.error("calcSHA256() failed: " + e);
                                // A stored file that cannot be hashed is treated as different, so
                                // the next numbered name is tried.
                                fileHash = "";
                            }
                            if (fileHash.equals(uriHash)) {
                                log.debug("A copy of file " + extName + " already exists");
                                // file already copied
                                pi.status = ItemStatus.SkippedCopy;
                                filesSkipped.element++;
                                // The labelled break leaves the processing block but not the item
                                // loop, so the notification, mState and FontItemDoneTask updates
                                // below still run for this item.
                                break processing;
                            }
                            copyNumber++;
                            extName = pathWithoutExtension + "-" + copyNumber + "." + pathExtension;
                            outFile = new File(fontsDir, extName);
                        }
                        // copyNumber reaches 100 only when all 100 candidate names are taken by files
                        // with other contents; that case is marked Failed without writing
                        // anything.
                        if (copyNumber < 100) {
                            // copy file
                            // Copies in 4096-byte chunks until read returns 0 or -1. Both streams are
                            // closed before the status is set, and by the try when the copy fails.
                            try (InputStream inputStream = contentResolver.openInputStream(pi.item.getUri());
                                 FileOutputStream outputStream = new FileOutputStream(outFile)) {
                                byte[] buffer = new byte[4096];
                                while (true) {
                                    int read = inputStream.read(buffer);
                                    if (read <= 0)
                                        break;
                                    outputStream.write(buffer, 0, read);
                                }
                                outputStream.close();
                                inputStream.close();
                                pi.status = ItemStatus.Ok;
                                filesAdded.element++;
                                log.debug("Font " + extName + " copied successfully");
                            } catch (Exception e) {
                                log.error("Failed to copy font file " + extName + ": " + e);
                                // A partly written output file is deleted, so a later run with the
                                // same font does not find a truncated file under that name.
                                outFile.delete();
                                pi.status = ItemStatus.Failed;
                                filesSkipped.element++;
                            }
                        } else {
                            // Logs the last candidate name tried, Name-100.ext, which itself is
                            // never checked.
                            log.error("Can't make free file name for " + outFile);
                            pi.status = ItemStatus.Failed;
                            filesSkipped.element++;
                        }
                    } else {
                        log.error("Failed to calculate hash for source font file ");
                        pi.status = ItemStatus.Failed;
                        filesSkipped.element++;
                    }
                } else {
                    log.info("Skip unsupported file " + pi.path);
                    // файл не поддерживается приложением
                    filesSkipped.element++;
                }
            }
            // Unlike the book jobs, this job refreshes notification id 1 after every item, so the
            // bar shows itemNumber out of the total.
            if (canPostNotification) {
                // обновляем системное уведомление
                Notification notification = service.buildProgressNotification(
                    folderPath, mode, itemNumber, items.size()
                );
                service.mNotificationManagerCompat.notify(1, notification);
            }
            synchronized (service.mSyncLock) {
                service.mState.items.put(pi.path, pi.status);
                // Integer percent of items handled so far: after 3 of 8 items it is 300 / 8 = 37.
                // The divisor cannot be zero here, because the loop body only runs when items is
                // not empty.
                service.mState.percent = (itemNumber) * 100 / items.size();
                service.mState.addedCount = filesAdded.element;
                service.mState.skippedCount = filesSkipped.element;
            }
            ProgressListener doneItemListener = service.mProgressListener;
            if (doneItemListener != null) {
                Handler handler = service.mMainHandler;
                if (handler != null) {
                    // item processed (message is for UI thread)
                    handler.post(new FontItemDoneTask(doneItemListener, pi,
                            (itemNumber - 1), items, filesAdded, filesSkipped, 1
                    ));
                }
            }
        }
        // Same cancel bookkeeping as importBooks; only the code passed to ProgressCallback
        // differs.
        if (cancelFlag.element) {
            ProgressListener cancelListener = service.mProgressListener;
            if (cancelListener != null) {
                Handler handler = service.mMainHandler;
                if (handler != null) {
                    handler.post(new ProgressCallback(cancelListener, 4));
                }
            }
            synchronized (service.mSyncLock) {
                service.mState.canceled = true;
                service.mState.lastError = ErrorCode.Canceled;
                service.mCancelRequested = false;
            }
        }
        log.debug("document processing completed");
        log.debug("total files - " + items.size()
            + "; added - " + filesAdded.element
            + "; skipped - " + filesSkipped.element);
        // register new fonts
        if (filesAdded.element > 0) {
            // The engine is acquired before its holder is read and released afterwards;
            // registration runs only if at least one font was copied, and it re-reads the whole
            // fonts directory rather than only the new files.
            TaskRunner.acquireEngine();
            EngineHolder holder = EngineRegistry.holder;
            CREngineNGBinding engine = holder.engine;
            if (engine != null && engine.initFontsFromDir(fontsDir)) {
                log.debug("Successful registration of new fonts");
            } else {
                log.debug("Failed to register new fonts");
            }
            TaskRunner.releaseEngine(holder);
        }
        synchronized (service.mSyncLock) {
            service.mState.completed = true;
        }
        if (canPostNotification) {
            service.mNotificationManagerCompat.cancel(1);
            Notification notification = service.buildCompleteNotification(
                folderPath, mode
            );
            service.mNotificationManagerCompat.notify(2, notification);
        }
        // message about import finished (for UI thread)
        ProgressListener doneListener = service.mProgressListener;
        if (doneListener != null) {
            Handler handler = service.mMainHandler;
            if (handler != null) {
                handler.post(new ImportDoneTask(cancelFlag, doneListener,
                        filesAdded, filesSkipped, items, 2
                ));
            }
        }
    }

    /**
     * Indexes a readable folder in place, without copying anything. It walks the folder tree,
     * expands zip archives into entries, and then runs each batch of ten through IndexBooksTask,
     * the same two duplicate passes as importBooks, RemoveDuplicatesTask and SaveBooksTask.
     */
    public static final void indexFolder(LibraryProcessingService service, String folderPath) {
        try {
            boolean canPostNotification = (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                (ContextCompat.checkSelfPermission(service, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED));
            if (canPostNotification) {
                Notification notification = service.buildProgressNotification(
                    folderPath, OperationType.FolderLink, -1, -1
                );
                service.mNotificationManagerCompat.notify(1, notification);
            }
            synchronized (service.mSyncLock) {
                service.mState.started = true;
            }
            // сообщение о начале индексации (выполнится в нити UI)
            ProgressListener listener = service.mProgressListener;
            if (listener != null) {
                Handler handler = service.mMainHandler;
                if (handler != null) {
                    handler.post(new ProgressCallback(listener, 5));
                }
            }
            ArrayList<String> files = new ArrayList<>();
            // When any directory in the tree cannot be read, the last error becomes NoPermissions
            // and an error message is posted. Indexing still goes on with the paths gathered
            // before the walk stopped.
            if (!collectFiles(folderPath, files)) {
                synchronized (service.mSyncLock) {
                    service.mState.lastError = ErrorCode.NoPermissions;
                }
                ProgressListener errorListener = service.mProgressListener;
                if (errorListener != null) {
                    Handler handler = service.mMainHandler;
                    if (handler != null) {
                        handler.post(new ProgressCallback(errorListener, 6));
                    }
                }
            }
            // From here the bar becomes determinate, at 0 out of the file count; an empty result
            // gives a maximum of 0, which buildProgressNotification shows as indeterminate.
            if (canPostNotification) {
                // обновляем системное уведомление
                Notification notification = service.buildProgressNotification(
                    folderPath, OperationType.FolderLink, 0, files.size()
                );
                service.mNotificationManagerCompat.notify(1, notification);
            }
            log.debug(files.size() + " files found");
            ArrayList<PathItem> items = new ArrayList<>();
            for (String s : files) {
                // Each entry of a .zip file becomes its own item, named as the archive path plus
                // "@/" and the entry name from ZipEntry.toString. For example, /b/x.zip with an
                // entry a.fb2 gives /b/x.zip@/a.fb2. A zip with no entries is indexed as a plain
                // file.
                if (s.toLowerCase(Locale.ROOT).endsWith(".zip")) {
                    ArrayList<ZipEntry> zipList = CREngineNGBinding.Companion.getArchiveItems(s);
                    if (!zipList.isEmpty()) {
                        for (ZipEntry el : zipList) {
                            String suffixZip = "@/" + el;
                            items.add(new PathItem(s + suffixZip));
                        }
                    } else {
                        items.add(new PathItem(s));
                    }
                } else {
                    items.add(new PathItem(s));
                }
            }
            synchronized (service.mSyncLock) {
                // totalFiles counts files on disk, not items, so an archive with five entries adds
                // one here but five to the item list.
                service.mState.totalFiles = files.size();
            }
            log.debug(items.size() + " items including files inside archives");
            Object lockObj = new Object();
            if (!items.isEmpty()) {
                log.debug("search in DB previously added...");
                Ref.IntRef foundInDb = new Ref.IntRef();
                synchronized (lockObj) {
                    // DbSearchTask receives the items, and its count comes back in foundInDb; it runs
                    // once, before any batch, and this method uses the count only for logging.
                    BackgroundThread.instance().postBackground(new DbSearchTask(
                        /*ctx =*/ service, /*items =*/ items, /*result =*/ foundInDb, /*lock =*/ lockObj, 3
                    ), 0L);
                    // ждём, пока задача не разбудит lockObj
                    lockObj.wait();
                }
                int count = foundInDb.element;
                log.debug("search complete, " + count + " books already in DB (from " + items.size() + ")");
            }
            ArrayList<Pattern> ignoredPatterns = new ArrayList<>();
            for (String re : ignoredFilePatterns) {
                Pattern p = Pattern.compile(re, Pattern.CASE_INSENSITIVE);
                ignoredPatterns.add(p);
            }
            Ref.IntRef filesAdded = new Ref.IntRef();
            Ref.IntRef filesSkipped = new Ref.IntRef();
            Ref.BooleanRef cancelFlag = new Ref.BooleanRef();
            Ref.ObjectRef<LVDocViewWrapper> docView = new Ref.ObjectRef<>();
            if (BookCatalog.instance == null) {
                BookCatalog.instance = new BookCatalog();
                BookCatalog.instance.init(service);
            }
            BookCatalog cat = BookCatalog.instance;
            if (!items.isEmpty()) {
                // Same batch size and ceiling division as importBooks: 21 items give 3 batches.
                int step = 10;
                // файлы обрабатываются пакетами по 10 штук
                for (int index = 0; index < (items.size() + step - 1) / step; index++) {
                    if (cancelFlag.element)
                        break;
                    ArrayList<BookInfo> newBooks = new ArrayList<>();
                    ArrayList<BookInfo> outdatedBooks = new ArrayList<>();
                    HashMap<BookInfo, byte[]> bookRaw = new HashMap<>();
                    synchronized (lockObj) {
                        BackgroundThread.instance().postBackground(new IndexBooksTask(
                            /*index =*/ index,
                            /*items =*/ items,
                            /*ctx =*/ service,
                            /*cancelFlag =*/ cancelFlag,
                            /*ignoredPatterns =*/ ignoredPatterns,
                            /*docView =*/ docView,
                            /*filesAdded =*/ filesAdded,
                            /*cat =*/ cat,
                            /*newBooks =*/ newBooks,
                            /*filesSkipped =*/ filesSkipped,
                            /*canPostNotification=*/ canPostNotification,
                            /*folderPath =*/ folderPath,
                            /*lockObj =*/ lockObj,
                            /*bookRaw =*/ bookRaw
                        ), 0L);
                        lockObj.wait();
                    }
                    // The duplicate pass within the list keeps the first entry for each
                    // fingerprint. A dropped entry is recorded as SkippedCopy under its own path;
                    // when that path is null, the entry is kept rather than dropped.
                    if (!newBooks.isEmpty()) {
                        log.info("Finding duplicates");
                        int cnt1 = newBooks.size();
                        int id = 0;
                        ArrayList<BookInfo> uniqueBooks = new ArrayList<>();
                        for (BookInfo b : newBooks) {
                            BookInfo found = null;
                            for (int j = 0; j < id; j++) {
                                BookInfo b2 = newBooks.get(j);
                                if (Objects.equals(b2.getFileInfo().getFingerprint(),
                                        b.getFileInfo().getFingerprint())) {
                                    found = b2;
                                    break;
                                }
                            }
                            id++;
                            if (found == null) {
                                uniqueBooks.add(b);
                                continue;
                            }
                            log.info("duplicate found (in the list itself): " + b);
                            String pathNameWA = b.getFileInfo().getPathNameWA();
                            if (pathNameWA != null) {
                                synchronized (service.mSyncLock) {
                                    service.mState.items.put(pathNameWA, ItemStatus.SkippedCopy);
                                }
                            } else {
                                uniqueBooks.add(b);
                            }
                        }
                        if (uniqueBooks.size() != newBooks.size()) {
                            newBooks.clear();
                            newBooks.addAll(uniqueBooks);
                        }
                        uniqueBooks.clear();
                        // There is no copy step, so there is no item map to prune; duplicates are
                        // removed from newBooks and bookRaw, and each one with a known path is
                        // marked SkippedCopy.
                        ArrayList<BookInfo> duplicates = new ArrayList<>();
                        synchronized (lockObj) {
                            BackgroundThread.instance().postBackground(new DuplicateCheckTask(
                                /*newBooks =*/ newBooks,
                                /*ctx =*/ service,
                                /*lockObj =*/ lockObj,
                                /*duplicates =*/ duplicates,
                                /*outdatedBooks =*/ outdatedBooks,
                                1
                            ), 0L);
                            lockObj.wait();
                        }
                        if (!duplicates.isEmpty()) {
                            newBooks.removeAll(new HashSet<>(duplicates));
                            for (BookInfo dup : duplicates) {
                                String pathNameWA = dup.getFileInfo().getPathNameWA();
                                if (pathNameWA != null) {
                                    synchronized (service.mSyncLock) {
                                        service.mState.items.put(pathNameWA, ItemStatus.SkippedCopy);
                                    }
                                }
                                bookRaw.remove(dup);
                            }
                        }
                        int cnt2 = newBooks.size();
                        // Same added-to-skipped transfer as importBooks: 10 found and 4 dropped
                        // makes added fall by 4 and skipped rise by 4.
                        int cntSkipped = cnt1 - cnt2;
                        filesAdded.element -= cntSkipped;
                        filesSkipped.element += cntSkipped;
                        synchronized (service.mSyncLock) {
                            service.mState.addedCount = filesAdded.element;
                            service.mState.skippedCount = filesSkipped.element;
                        }
                        log.info("Skipped " + cntSkipped + " duplicates");
                    }
                    if (!outdatedBooks.isEmpty()) {
                        log.debug("Remove outdated duplicates");
                        synchronized (lockObj) {
                            BackgroundThread.instance().postBackground(new RemoveDuplicatesTask(
                                /*ctx =*/ service,
                                /*outdatedBooks =*/ outdatedBooks,
                                /*lockObj =*/ lockObj,
                                0
                            ), 0L);
                            lockObj.wait();
                        }
                    }
                    if (!newBooks.isEmpty()) {
                        log.info("Saving new book info to DB...");
                        synchronized (lockObj) {
                            // Saves the indexed books with their raw data straight from the batch,
                            // since nothing was copied.
                            BackgroundThread.instance().postBackground(new SaveBooksTask(
                                /*ctx =*/ service,
                                /*newBooks =*/ newBooks,
                                /*rawData =*/ bookRaw,
                                /*lockObj =*/ lockObj,
                                0
                            ), 0L);
                            lockObj.wait();
                        }
                        log.info("Saving to DB complete");
                    }
                }
            }
            // Closes the doc view shared by every IndexBooksTask once all batches have finished.
            LVDocViewWrapper wrapper = docView.element;
            if (wrapper != null) {
                synchronized (lockObj) {
                    BackgroundThread.instance().postBackground(new CloseDocViewTask(
                        /*docView =*/ wrapper,
                        /*lockObj =*/ lockObj,
                        0
                    ), 0L);
                    lockObj.wait();
                }
            }
            // Same cancel bookkeeping as the other jobs, with a different ProgressCallback code.
            if (cancelFlag.element) {
                // сообщение об отмене индексации (выполнится в нити UI)
                ProgressListener cancelListener = service.mProgressListener;
                if (cancelListener != null) {
                    Handler handler = service.mMainHandler;
                    if (handler != null) {
                        handler.post(new ProgressCallback(cancelListener, 1));
                    }
                }
                synchronized (service.mSyncLock) {
                    service.mState.canceled = true;
                    service.mState.lastError = ErrorCode.Canceled;
                    service.mCancelRequested = false;
                }
            }
            log.info("document processing completed");
            log.info("total files - " + items.size()
                + "; added - " + filesAdded.element
                + "; skipped - " + filesSkipped.element);
            synchronized (service.mSyncLock) {
                service.mState.completed = true;
            }
            // The completion text names the indexed folder; the progress notification with id 1 is
            // removed first.
            if (canPostNotification) {
                service.mNotificationManagerCompat.cancel(1);
                Notification notification = service.buildCompleteNotification(
                    folderPath, OperationType.FolderLink
                );
                service.mNotificationManagerCompat.notify(2, notification);
            }
            // сообщение об окончании индексации (выполнится в нити UI)
            ProgressListener doneListener = service.mProgressListener;
            if (doneListener != null) {
                Handler handler = service.mMainHandler;
                if (handler != null) {
                    handler.post(new ImportDoneTask(cancelFlag, doneListener,
                        filesAdded, filesSkipped, items, 0
                    ));
                }
            }
        } catch (InterruptedException e) {
            throw rethrow(e);
        }
    }

    /**
     * Adds every file under dir to output, depth first. It returns false at the first directory
     * that is not readable, which also ends the walk of all its parent directories; paths added
     * before that point remain in output. When list() returns null for a readable directory, the
     * directory counts as empty and the walk succeeds.
     */
    public static boolean collectFiles(String dir, ArrayList<String> output) {
        File directory = new File(dir);
        if (directory.canRead()) {
            String[] files = directory.list();
            if (files != null) {
                for (String file : files) {
                    File f = new File(dir, file);
                    if (f.isDirectory()) {
                        String path = f.getAbsolutePath();
                        if (!collectFiles(path, output))
                            return false;
                    } else {
                        String value = f.getAbsolutePath();
                        output.add(value);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Collects every non-directory document under p through DocumentFile, in the same way as
     * collectFiles. An unreadable subtree makes the whole call return false, and entries gathered
     * before it remain in output.
     */
    public static boolean collectEntries(DocumentFile p, ArrayList<DocumentFile> output) {
        if (!p.canRead()) {
            return false;
        }
        DocumentFile[] files = p.listFiles();
        for (DocumentFile file : files) {
            if (file.isDirectory()) {
                if (!collectEntries(file, output))
                    return false;
            } else {
                output.add(file);
            }
        }
        return true;
    }

    /**
     * Builds the ongoing progress notification shown under id 1. Its text depends on the
     * operation, and it carries a Cancel action whose broadcast onCreate registers
     * mProgressReceiver for.
     */
    public final Notification buildProgressNotification(String folderPath,
                                                        OperationType operation,
                                                        int progress, int progressMax) {
        String text;
        String title = getString(R.string.app_name);

        // The channel id must match the channel created in onCreate.
        NotificationCompat.Builder baseBuilder = new NotificationCompat.Builder(this, "LtReader Lib C1");
        baseBuilder.setDefaults(0);
        baseBuilder.setSmallIcon(R.drawable.ic_logo);
        baseBuilder.setContentTitle(title);
        // Every OperationType constant not listed here causes an IllegalStateException, so adding
        // a new operation requires a case in both builders.
        switch (operation) {
        case None:
            text = "";
            break;
        case FolderCopy:
            text = getString(R.string.copying_folder___to_the_program_library, folderPath);
            break;
        case FileCopy:
            text = getString(R.string.copying_file___to_the_program_library, folderPath);
            break;
        case FolderLink:
            text = getString(R.string.indexing_folder_, folderPath);
            break;
        case ImportFonts:
            text = getString(R.string.import_fonts_from_folder_, folderPath);
            break;
        default:
            throw new IllegalStateException();
        }
        baseBuilder.setContentText(text);

        // без известного общего количества индикатор неопределённый
        if (progress < 0 || progressMax <= 0) {
            // For example, (-1, -1) at the start of a job and (0, 0) for an empty folder both show
            // a spinning bar, while (3, 8) shows three eighths.
            baseBuilder.setProgress(progressMax, progress, true);
        } else {
            baseBuilder.setProgress(progressMax, progress, false);
        }
        // Ongoing and not auto-cancelled, so a tap does not remove it; the job itself cancels id 1
        // when it ends.
        baseBuilder.setOngoing(true);
        baseBuilder.setAutoCancel(false);
        baseBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        baseBuilder.setShowWhen(false);

        // Создание кнопки "Отмена"
        PendingIntent mAction = PendingIntent.getBroadcast(
            this, 0, new Intent("ltreader.library.progress.cancel"),
            PendingIntent.FLAG_IMMUTABLE
        );
        String mMessage = getString(R.string.cancel);
        // The action's broadcast uses the "ltreader.library.progress.cancel" action, the one
        // onCreate adds to mProgressReceiver's filter. FLAG_IMMUTABLE is set because API 31 and
        // later require every PendingIntent to declare its mutability.
        NotificationCompat.Action cancelAction = new NotificationCompat.Action.Builder(
            R.drawable.ic_action_cancel, mMessage, mAction).build();
        baseBuilder.addAction(cancelAction);
        baseBuilder.setColor(Color.GRAY);
        baseBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // слушатель "смахивания"
        Intent notifyCancelIntent = new Intent("ltreader.library.progress.noop");
        // The delete intent's action is not in the filter registered in onCreate, so dismissing
        // the notification reaches no receiver in this class.
        PendingIntent pendingNotifyCancel = PendingIntent.getBroadcast(this, 0,
            notifyCancelIntent, PendingIntent.FLAG_IMMUTABLE);
        baseBuilder.setDeleteIntent(pendingNotifyCancel);
        return baseBuilder.build();
    }

    /**
     * Builds the notification posted under id 2 at the end of a job: not ongoing, removed when
     * tapped, stamped with the current time, and without a progress bar or a cancel action.
     */
    public final Notification buildCompleteNotification(String folderPath, OperationType operation) {
        String text;
        String title = getString(R.string.app_name);

        NotificationCompat.Builder baseBuilder = new NotificationCompat.Builder(this, "LtReader Lib C1");
        baseBuilder.setDefaults(0);
        baseBuilder.setSmallIcon(R.drawable.ic_logo);
        baseBuilder.setContentTitle(title);
        switch (operation) {
        case None:
            text = "";
            break;
        case FolderCopy:
            text = getString(R.string.copying_the_folder___to_the_program_library_is_complete, folderPath);
            break;
        case FileCopy:
            text = getString(R.string.copying_file___to_the_program_library_is_complete, folderPath);
            break;
        case FolderLink:
            text = getString(R.string.indexing_of_folder___is_complete, folderPath);
            break;
        case ImportFonts:
            text = getString(R.string.import_fonts_from_folder___is_complete, folderPath);
            break;
        default:
            throw new IllegalStateException();
        }
        baseBuilder.setContentText(text);

        baseBuilder.setOngoing(false);
        baseBuilder.setAutoCancel(true);
        baseBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        baseBuilder.setShowWhen(true);
        baseBuilder.setWhen(System.currentTimeMillis());
        return baseBuilder.build();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Every client gets the same ServiceBinder, which was created with this service.
        return mBinder;
    }

    @Override
    public final void onCreate() {
        // Sets up the notification manager and channel, registers the cancel receiver, and
        // restores mState. The jobs depend on mNotificationManagerCompat, so no job may run before
        // this method.
        super.onCreate();
        log.info("library processing service created");
        mViewHolder.attach(null);
        // Создание менеджера оповещений
        mNotificationManagerCompat = NotificationManagerCompat.from(this);
        // Low importance matches the low priority set on each notification; the id is the one both
        // builders use.
        NotificationChannelCompat channel = new NotificationChannelCompat.Builder(
                "LtReader Lib C1", NotificationManagerCompat.IMPORTANCE_LOW)
            .setName("LtReader Library")
            .setDescription("LtReader Library processing")
            .build();
        mNotificationManagerCompat.createNotificationChannel(channel);
        // регистрация фильтра пользовательских интенций
        IntentFilter mFilter = new IntentFilter();
        // нажатие на кнопку отмены
        mFilter.addAction("ltreader.library.progress.cancel");
        // регистрация приемника пользовательских интенций сервиса
        ContextCompat.registerReceiver(this, mProgressReceiver, mFilter, ContextCompat.RECEIVER_EXPORTED);
        // restore the service state from saved preferences
        final SharedPreferences p = getSharedPreferences("library", MODE_PRIVATE);
        // Restoring happens only if an earlier onDestroy saved a state; on the first run mState
        // keeps the constructor's values.
        if (p.contains("state.started")) {
            mState.started = p.getBoolean("state.started", false);
            mState.completed = p.getBoolean("state.completed", false);
            mState.canceled = p.getBoolean("state.canceled", false);
            String ss = p.getString("state.currentItem", null);
            if (ss != null)
                mState.currentItem = ss;
            mState.percent = p.getInt("state.percent", 0);
            mState.addedCount = p.getInt("state.addedCount", 0);
            mState.skippedCount = p.getInt("state.skippedCount", 0);
            mState.totalFiles = p.getInt("state.totalFiles", 0);
            ss = p.getString("state.lastOperation", null);
            if (ss != null)
                try {
                    // A stored name that no longer matches an enum constant makes valueOf throw,
                    // and the value falls back to None.
                    mState.lastOperation = OperationType.valueOf(ss);
                } catch (Exception e) {
                    mState.lastOperation = OperationType.None;
                }
            ss = p.getString("state.lastError", null);
            if (ss != null)
                try {
                    mState.lastError = ErrorCode.valueOf(ss);
                } catch (Exception e) {
                    mState.lastError = ErrorCode.None;
                }
            // restore items statuses
            for (int i = 0;; i++) {
                // Item entries are read by index from 0 and stop at the first missing name key or
                // empty name; a missing or unknown status becomes Failed. For example, entries 0
                // and 1 followed by a missing entry 2 restore two items.
                if (!p.contains("state.item." + i + ".name"))
                    break;
                ItemStatus st = ItemStatus.Failed;
                ss = p.getString("state.item." + i + ".name", null);
                if (ss == null)
                    ss = "";
                String st_s = p.getString("state.item." + i + ".status", null);
                if (st_s != null) {
                    try {
                        st = ItemStatus.valueOf(st_s);
                    } catch (Exception e) {
                        st = ItemStatus.Failed;
                    }
                }
                if (ss.length() <= 0)
                    break;
                mState.items.put(ss, st);
            }
        } else {
            log.info("the process state has not yet been saved");
        }
        // started is cleared after the restore, since no job is running in a new service instance;
        // a saved true would otherwise report a run as still in progress.
        mState.started = false;
    }

    @Override
    public final void onDestroy() {
        log.info("LibraryProcessingService.Destroy()");
        // save the service state to preferences
        log.info("saving process state");
        // Writes mState under the same keys onCreate reads; map entries are numbered from 0 in
        // iteration order, so the restore loop reads them back in that order.
        int index = 0;
        SharedPreferences p = getSharedPreferences("library", MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("state.started", mState.started);
        e.putBoolean("state.completed", mState.completed);
        e.putBoolean("state.canceled", mState.canceled);
        e.putString("state.currentItem", mState.currentItem);
        e.putInt("state.percent", mState.percent);
        e.putInt("state.addedCount", mState.addedCount);
        e.putInt("state.skippedCount", mState.skippedCount);
        e.putInt("state.totalFiles", mState.totalFiles);
        e.putString("state.lastOperation", mState.lastOperation.name());
        e.putString("state.lastError", mState.lastError.name());
        // сохранение состояния обработки каждого документа
        for (Map.Entry<String, ItemStatus> entry : mState.items.entrySet()) {
            String key = entry.getKey();
            ItemStatus val = entry.getValue();
            e.putString("state.item." + index + ".name", key);
            e.putString("state.item." + index + ".status", val.name());
            index++;
        }
        // apply() saves to disk in the background and does not block the teardown below.
        e.apply();
        // Errors from unregistering, such as for a receiver that is not registered, are ignored so
        // that the rest of the teardown still runs.
        try {
            unregisterReceiver(mProgressReceiver);
        } catch (Exception ex) {
            // ignore possible exception
        }
        mViewHolder.detach();
        mNotificationManagerCompat.cancel(1);
        // Notification channels exist only from API 26 (O), so the channel is deleted only there;
        // the next onCreate creates it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManagerCompat.deleteNotificationChannel("LtReader Lib C1");
        }
        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        log.info("LibraryProcessingService.onLowMemory()");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; this service
        // starts no work from intents, so the intent is ignored.
        return START_STICKY;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original exception is thrown
        // unchanged. Its declared RuntimeException return type lets callers write "throw
        // rethrow(e)" to end a block, although the method never returns.
        throw (T) thrown;
    }
}
