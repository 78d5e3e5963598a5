/*
 * The file browser from the start: opened from MainActivity's
 * menu on the app's folder, it lists sub-folders first and then files in the chosen order with
 * their sizes and dates, enters a sub-folder, keeps it and the order through a rotation, shows no
 * rows for an empty one, opens a zip's book, goes back, and adds the folder's books to the library.
 */
package io.gitlab.solvelia.project_s;

import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.reader.ui.FileItemHolder;
import app.reader.ui.MainActivity;
import app.reader.ui.TestHost;
import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.db.LibraryDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A single test builds a folder tree under the activity's external files dir, with set
 * modification times. It opens the browser from the menu and checks the rows after each step. rows
 * waits until the toolbar title equals the folder's path and the progress popup is hidden. It then
 * lays the list out on a fixed 480 by 4000 area and collects one holder per adapter position.
 * activity and browser are fetched again after recreation, because both are replaced. The test
 * ends by running the index action and reading the library database directly.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
   /**
    * An FB2 document with one author, a title and one section titled "One"; it is written as a
    * plain file and also inside the zip.
    */
   private static final String FB2 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
         + "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\"><description><title-info>"
         + "<author><first-name>Anna</first-name><last-name>Berg</last-name></author>"
         + "<book-title>River Song</book-title><lang>en</lang></title-info></description>"
         + "<body><section><title><p>One</p></title><p>The river sang all night.</p></section></body></FictionBook>";
   private MainActivity activity;
   private FileBrowser browser;

   /**
    * The assert fails the test if the file system refuses the time, since the date order and the
    * shown date depend on it.
    */
   private File file(File dir, String name, String text, long time) throws Exception {
      File f = new File(dir, name);
      Files.writeString(f.toPath(), text);
      assertTrue(f.setLastModified(time));
      return f;
   }

   // Waits for the listing of dir, then lays the rows out and returns them.
   private List<FileItemHolder> rows(File dir) {
      // The title changing to dir's path alone is not enough; the popup being hidden is what marks
      // the listing as done.
      TestHost.waitFor(() -> dir.getPath().equals(String.valueOf(browser.toolbar.getTitle()))
            && !browser.progressPopup.popupWindow.isShowing());
      // Exact measure specs give the RecyclerView a size, so it binds holders for these few rows
      // and the cast below gets no null.
      browser.fileList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
      browser.fileList.layout(0, 0, 480, 4000);
      List<FileItemHolder> rows = new ArrayList<>();
      for (int i = 0; i < browser.adapter.getItemCount(); i++) {
         rows.add((FileItemHolder) browser.fileList.findViewHolderForAdapterPosition(i));
      }
      return rows;
   }

   private Fragment shown() {
      // The fragment in R.id.fragment_container, used to tell which screen is on top.
      return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
   }

   private List<String> names(List<FileItemHolder> rows) {
      List<String> names = new ArrayList<>();
      for (FileItemHolder row : rows) {
         names.add(row.fileNameView.getText().toString());
      }
      return names;
   }

   @Test
   public void listsEntersAndIndexesFolder() throws Exception {
      TestHost.registerServices();
      ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
      activity = controller.get();
      // b.txt holds 1000 bytes and c.txt ten ("ten chars."); the times make a.fb2 newest, then
      // c.txt, then b.txt.
      File root = activity.getExternalFilesDir(null);
      File beta = new File(root, "Beta");
      File empty = new File(beta, "empty");
      // Makes the folder alpha and the folder Beta, which has an empty sub-folder; Beta also gets
      // inner.txt and pack.zip.
      assertTrue(empty.mkdirs() && new File(root, "alpha").mkdir());
      file(beta, "inner.txt", "inside", 1000L);
      try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(beta, "pack.zip")))) {
         zip.putNextEntry(new ZipEntry("zipped.fb2"));
         zip.write(FB2.getBytes());
      }
      file(root, "a.fb2", FB2, 1_700_000_300_000L);
      file(root, "b.txt", "b".repeat(1000), 1_700_000_100_000L);
      long cTime = 1_700_000_200_000L;
      file(root, "c.txt", "ten chars.", cTime);

      shadowOf(activity).clickMenuItem(R.id.library_menu_file_browser);
      TestHost.waitFor(() -> shown() instanceof FileBrowser);
      browser = (FileBrowser) shown();
      List<FileItemHolder> rows = rows(root);
      // Folders come first, alpha before Beta despite the capital letter, then the files by name.
      assertEquals(Arrays.asList("alpha", "Beta", "a.fb2", "b.txt", "c.txt"), names(rows));
      // Row 4 is c.txt: its 10 bytes go through formatShortFileSize and its time through the short
      // date-time format.
      assertEquals(Formatter.formatShortFileSize(activity, 10), rows.get(4).fileSizeView.getText().toString());
      assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(cTime)),
            rows.get(4).fileDateView.getText().toString());
      // A folder row shows an empty size.
      assertEquals("", rows.get(1).fileSizeView.getText().toString());

      // Date order keeps folders first and puts the newest file first: a.fb2, c.txt, then b.txt.
      browser.toolbar.getMenu().performIdentifierAction(R.id.browser_sort_date, 0);
      assertEquals(Arrays.asList("alpha", "Beta", "a.fb2", "c.txt", "b.txt"), names(rows(root)));

      // rows still holds the name-order rows, where index 1 is Beta, the same as in date order.
      rows.get(1).itemView.performClick();
      // rotated: the folder and the date order stay
      activity = controller.recreate().get();
      browser = (FileBrowser) shown();
      rows = rows(beta);
      // In Beta the folder comes first; pack.zip, written just now, is newer than inner.txt, whose
      // time is 1000 ms.
      assertEquals(Arrays.asList("empty", "pack.zip", "inner.txt"), names(rows));
      rows.get(0).itemView.performClick();
      // An empty folder gives zero rows, but rows still waits for its path in the title.
      assertEquals(0, rows(empty).size());
      activity.getOnBackPressedDispatcher().onBackPressed();
      // Back leads to Beta again, where row 1 is pack.zip; clicking it opens the zipped book in
      // the reader.
      rows(beta).get(1).itemView.performClick();
      TestHost.waitFor(() -> shown() instanceof ReaderView && ((ReaderView) shown()).loaded);
      assertTrue(((TextView) shown().requireView().findViewById(R.id.reader_page_text)).getText().toString().startsWith("One"));
      // The first back leaves the reader for Beta, the second goes up to the root, which rows then
      // confirms.
      activity.getOnBackPressedDispatcher().onBackPressed();
      activity.getOnBackPressedDispatcher().onBackPressed();
      rows(root);

      // The toast is taken as the end of indexing, after which the database is read.
      browser.toolbar.getMenu().performIdentifierAction(R.id.browser_menu_index, 0);
      TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
      List<String> books = new ArrayList<>();
      for (BookInfo book : LibraryDatabase.get(activity).loadAllBooks()) {
         books.add(book.getFileInfo().getFileName() + ": " + book.getTitle() + " / " + book.authorsToString(", "));
      }
      // a.fb2 gets its title and author from the FB2 description; inner.txt, from the sub-folder
      // Beta, is stored with a null title.
      assertTrue(books.toString(), books.contains("a.fb2: River Song / Anna Berg"));
      assertTrue(books.toString(), books.stream().anyMatch(b -> b.startsWith("inner.txt: null")));
   }
}
