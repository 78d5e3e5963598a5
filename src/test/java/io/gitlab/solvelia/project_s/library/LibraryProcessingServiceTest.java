/*
 * The library-processing service's jobs on real files, each run on its own thread as a client
 * does: importing picked books (a second import adds nothing), indexing a folder with a zip,
 * importing fonts, and the notification's Cancel stopping a job whose state outlives the service;
 * the app asks for the notifications, and the file browser tells of a canceled or unreadable indexing.
 */
package io.gitlab.solvelia.project_s.library;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.documentfile.provider.DocumentFile;

import app.reader.ui.BackgroundThread;
import app.reader.ui.MainActivity;
import app.reader.ui.TestHost;
import callbacks.ProgressListener;
import common.EngineRegistry;
import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.FileBrowser;
import io.gitlab.solvelia.project_s.db.LibraryDatabase;
import processing.ErrorCode;
import processing.ItemStatus;
import processing.OperationType;
import processing.ProcessItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test builds a real LibraryProcessingService through Robolectric, gives it a main-looper
 * Handler and a listener that logs each onDone into done, then calls a static job entry point on a
 * fresh thread and checks the copied files, the library database, the service's mState and done
 * once that thread has ended. run only waits for the thread to end. runCanceled first blocks
 * BackgroundThread with a latch, so the job stalls at its first background task. It releases the
 * latch only after the cancel broadcast has set mCancelRequested, so the job is known to see
 * Cancel before it handles any book.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryProcessingServiceTest {
    /**
     * JUnit's TemporaryFolder gives each test fresh folders and deletes them afterwards, so the
     * picked files never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept so the cancel test can destroy this service and then build a second one.
     */
    private ServiceController<LibraryProcessingService> controller;
    private LibraryProcessingService service;
    /**
     * One entry per finished job, in finishing order, as "operation canceled added/skipped/total".
     */
    private final List<String> done = new ArrayList<>();

    @Before
    public void start() {
        TestHost.registerServices();
        controller = Robolectric.buildService(LibraryProcessingService.class).create();
        service = controller.get();
        service.mMainHandler = new Handler(Looper.getMainLooper());
        // Only onDone records anything, so each job that ends adds exactly one entry to done.
        service.mProgressListener = new ProgressListener() {
            public void onStarted(OperationType op) { }
            public void onCanceled(OperationType op) { }
            public void onError(ErrorCode code) { }
            public void onItemProgress(ProcessItem item) { }
            public void onItemDone(ProcessItem item, int index, int total, int added, int skipped) { }
            public void onDone(OperationType op, boolean canceled, int added, int skipped, int total) {
                done.add(op + " " + canceled + " " + added + "/" + skipped + "/" + total);
            }
        };
    }

    /**
     * A minimal FB2 with one author (Ann Lee), the given title and one body paragraph. Tests also
     * write it under names like ReadMe.txt or info.nfo, so a skip there comes from the file name
     * and not from the content.
     */
    private static byte[] fb2(String title) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook><description><title-info>"
            + "<genre>sf</genre><author><first-name>Ann</first-name><last-name>Lee</last-name></author>"
            + "<book-title>" + title + "</book-title><lang>en</lang></title-info></description>"
            + "<body><section><p>Text of " + title + "</p></section></body></FictionBook>")
            .getBytes(StandardCharsets.UTF_8);
    }

    private File file(File dir, String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static ArrayList<DocumentFile> docs(File... files) {
        ArrayList<DocumentFile> list = new ArrayList<>();
        for (File f : files) {
            list.add(DocumentFile.fromFile(f));
        }
        return list;
    }

    /**
     * Returns only after the job's thread has ended, so the assertions that follow see all of the
     * job's writes.
     */
    private static void run(Runnable job) {
        Thread thread = new Thread(job);
        thread.start();
        TestHost.waitFor(() -> !thread.isAlive());
    }

    // Runs the job on its own thread and presses the notification's Cancel once it has started.
    private void runCanceled(Runnable job) {
        CountDownLatch gate = new CountDownLatch(1);
        // holds the background thread, so the job waits for its first task
        BackgroundThread.instance().postBackground(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }, 0L);
        Thread thread = new Thread(job);
        thread.start();
        // Waits for the job to start, so the Cancel arrives during the job rather than before it.
        TestHost.waitFor(() -> service.mState.started);
        // This action is the broadcast the notification's Cancel sends.
        service.getApplicationContext().sendBroadcast(new Intent("ltreader.library.progress.cancel"));
        // The flag must be set before the gate opens. Otherwise the job could go past its first
        // task and handle books before it sees Cancel.
        TestHost.waitFor(() -> service.mCancelRequested);
        // Lets the blocking task finish; the job then resumes and finds the cancel request.
        gate.countDown();
        TestHost.waitFor(() -> !thread.isAlive());
    }

    /**
     * File.list returns names in no fixed order; the TreeSet sorts them and drops duplicates.
     */
    private static List<String> sorted(String[] names) {
        return new ArrayList<>(new TreeSet<>(Arrays.asList(names)));
    }

    @Test
    public void importCopiesBooksOnceWithTheirProperties() throws Exception {
        Application app = (Application) service.getApplicationContext();
        // Granted so the completion notification is posted; the test reads it later under id 2.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        File dir = tmp.newFolder("picked");
        ArrayList<DocumentFile> picked = docs(file(dir, "a.fb2", fb2("Alpha")),
            file(dir, "b.fb2", fb2("Beta")), file(dir, "ReadMe.txt", fb2("Ignored")));
        run(() -> LibraryProcessingService.importBooks(service, "picked", picked));

        File books = service.getDir("books", Context.MODE_PRIVATE);
        // Only the two .fb2 files are copied into the app-private books folder, and they keep
        // their names.
        assertEquals(Arrays.asList("a.fb2", "b.fb2"), sorted(books.list()));
        ArrayList<BookInfo> listed = LibraryDatabase.get(service).loadAllBooks();
        assertEquals(2, listed.size());
        for (BookInfo b : listed) {
            // The database rows point at the copies in the books folder, not at the picked
            // originals.
            assertEquals(books.getAbsolutePath(), new File(b.getFileInfo().getPathName()).getParent());
            assertEquals(b.getFileInfo().getFileName().startsWith("a") ? "Alpha" : "Beta", b.getTitle());
            assertEquals(Arrays.asList("Ann Lee"), b.getAuthors());
        }
        // mState.items is keyed by the document URI's path.
        assertEquals(ItemStatus.Skipped, service.mState.items.get(picked.get(2).getUri().getPath()));
        Notification complete = shadowOf((NotificationManager) app.getSystemService(
            Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals("Copying the folder picked to the program library is complete",
            complete.extras.getString(Notification.EXTRA_TEXT));

        // Imports the same picks again; the folder and database must still hold two books each.
        run(() -> LibraryProcessingService.importBooks(service, "picked", picked));
        assertEquals(2, books.list().length);
        assertEquals(2, LibraryDatabase.get(service).loadAllBooks().size());
        // Run one: a and b added, ReadMe skipped, so 2/1/3. Run two: all three skipped, so 0/3/3.
        assertEquals(Arrays.asList("FolderCopy false 2/1/3", "FolderCopy false 0/3/3"), done);
    }

    @Test
    public void indexingListsAZipsBooksAsEntries() throws Exception {
        File shelf = tmp.newFolder("shelf");
        File plain = file(shelf, "c.fb2", fb2("Gamma"));
        file(shelf, "info.nfo", fb2("Ignored"));
        File zip = new File(shelf, "set.zip");
        // A zip holding one top-level entry and one entry in a subfolder.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : new String[]{"d.fb2", "sub/e.fb2"}) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(fb2("Entry " + entry));
                out.closeEntry();
            }
        }
        // Indexing takes a path and links the files where they are, unlike the import, which
        // copies them.
        run(() -> LibraryProcessingService.indexFolder(service, shelf.getAbsolutePath()));

        TreeSet<String> paths = new TreeSet<>();
        for (BookInfo b : LibraryDatabase.get(service).loadAllBooks()) {
            paths.add(b.getFileInfo().getPathNameWA() + " " + b.getTitle());
        }
        // Each zip entry becomes its own book at zip path + "@/" + entry name, titled from the
        // entry's FB2.
        assertEquals(new TreeSet<>(Arrays.asList(plain.getAbsolutePath() + " Gamma",
            zip.getAbsolutePath() + "@/d.fb2 Entry d.fb2",
            zip.getAbsolutePath() + "@/sub/e.fb2 Entry sub/e.fb2")), paths);
        // c.fb2, d.fb2 and sub/e.fb2 are added and info.nfo is skipped: 3/1/4. The zip adds
        // nothing to the total beyond its two entries.
        assertEquals(Arrays.asList("FolderLink false 3/1/4"), done);
    }

    @Test
    public void fontsAreCopiedOnceAndUnsupportedNamesMarked() throws Exception {
        File dir = tmp.newFolder("fonts-in");
        File copy = tmp.newFolder("copy");
        // The two Sans.ttf files share a name and bytes but sit in different folders. Serif.OTF
        // checks that an upper-case extension is accepted, and web.woff is the unsupported type.
        ArrayList<DocumentFile> picked = docs(file(dir, "Sans.ttf", new byte[]{1, 2, 3}),
            file(copy, "Sans.ttf", new byte[]{1, 2, 3}), file(dir, "Serif.OTF", new byte[]{4, 5}),
            file(dir, "web.woff", new byte[]{6}));
        run(() -> LibraryProcessingService.importFonts(service, "fonts-in", picked));

        File fonts = new File(service.getFilesDir(), "fonts");
        assertEquals(Arrays.asList("Sans.ttf", "Serif.OTF"), sorted(fonts.list()));
        // The second Sans.ttf is marked SkippedCopy, because a file of that name was already
        // copied.
        assertEquals(ItemStatus.SkippedCopy, service.mState.items.get(picked.get(1).getUri().getPath()));
        assertEquals(ItemStatus.UnsupportedType, service.mState.items.get(picked.get(3).getUri().getPath()));
        // The engine is handed the fonts folder after the copy. In the shown binding,
        // initFontsFromDir records the folder only when it holds a .ttf, .otf or .ttc file.
        assertEquals(fonts, EngineRegistry.holder.engine.fontsDir);
        // Sans.ttf and Serif.OTF are added; the duplicate and web.woff are skipped: 2/2/4.
        assertEquals(Arrays.asList("ImportFonts false 2/2/4"), done);
    }

    @Test
    public void cancelStopsAJobAndItsStateOutlivesTheService() throws Exception {
        File dir = tmp.newFolder("picked");
        ArrayList<DocumentFile> picked = docs(file(dir, "a.fb2", fb2("Alpha")), file(dir, "b.fb2", fb2("Beta")));
        runCanceled(() -> LibraryProcessingService.importBooks(service, "picked", picked));

        // The cancel landed before the first book, so nothing reached the database.
        assertFalse(LibraryDatabase.get(service).hasBooks());
        // The total of 2 was known, but no book was added or skipped.
        assertEquals(Arrays.asList("FolderCopy true 0/0/2"), done);
        // The request flag is cleared once the job ends, so a later job is not canceled by it.
        assertFalse(service.mCancelRequested);
        controller.destroy();
        // A new service instance reads the last job's state back on create. This shows the state
        // is kept outside the destroyed instance.
        LibraryProcessingService again = Robolectric.buildService(LibraryProcessingService.class).create().get();
        assertTrue(again.mState.canceled && again.mState.completed && !again.mState.started);
        assertEquals(ErrorCode.Canceled, again.mState.lastError);
        assertEquals(2, again.mState.totalFiles);
    }

    @Test
    public void theAppAsksForNotificationsAndTheBrowserTellsOfCancelAndErrors() throws Exception {
        // Setting up the activity is enough to make it request POST_NOTIFICATIONS.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
            shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        FileBrowser.open(activity);
        // Runs the pending fragment transaction now, so findFragmentById finds the FileBrowser.
        activity.getSupportFragmentManager().executePendingTransactions();
        // The browser fragment becomes the listener, so the job's callbacks reach its toasts.
        service.mProgressListener = (FileBrowser) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The folder "gone" does not exist; the browser reports it with the no-permissions
        // message.
        run(() -> LibraryProcessingService.indexFolder(service, new File(tmp.getRoot(), "gone").getAbsolutePath()));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.library_job_no_permissions)));
        File shelf = tmp.newFolder("shelf");
        file(shelf, "c.fb2", fb2("Gamma"));
        // A canceled indexing must leave the canceled message as the newest toast.
        runCanceled(() -> LibraryProcessingService.indexFolder(service, shelf.getAbsolutePath()));
        assertEquals(activity.getString(R.string.library_job_canceled), ShadowToast.getTextOfLatestToast());
    }
}
