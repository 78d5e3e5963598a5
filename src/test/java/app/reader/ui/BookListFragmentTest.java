/*
 * The library screen from the start: rows show what their books hold, a tap
 * opens the reader on the book, a long press enters selection mode where taps toggle the check
 * boxes and leaving unticks all; books picked from the menu are imported and the result dialog's
 * button lists them.
 */
package app.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.Bookmark;
import io.gitlab.solvelia.project_s.FileInfo;
import io.gitlab.solvelia.project_s.ReaderView;
import io.gitlab.solvelia.project_s.db.LibraryDatabase;
import library.FilterEntry;
import library.FilterKind;
import library.FilterSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the activity, its looper and the database on the JVM, so the tests drive real
 * views and wait with TestHost for the background work.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListFragmentTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   /**
    * A fixed read time lets the test format the same date the row is expected to show.
    */
   private static final long READ_AT = 1700000000000L;
   private ActivityController<MainActivity> controller;
   private MainActivity activity;
   private BookListFragment fragment;
   private RecyclerView list;

   /**
    * Writes a real file in the temporary folder because BookInfo is built from a FileInfo on disk;
    * a null title stands for a book without one.
    */
   private BookInfo book(String name, String title) throws Exception {
      File file = tmp.newFile(name);
      Files.writeString(file.toPath(), "Some text of " + name);
      BookInfo book = new BookInfo(new FileInfo(file));
      book.setTitle(title);
      return book;
   }

   @Before
   public void start() throws Exception {
      // Must run before the activity is built, since the database and the activity both rely on
      // what it registers.
      TestHost.registerServices();
      LibraryDatabase db = LibraryDatabase.get(RuntimeEnvironment.getApplication());
      // Three books: one half read with a last-read date, one with neither title nor progress, and
      // one rated 4 and marked finished. Each row test below checks one of them.
      BookInfo half = book("half.txt", "Alpha");
      Bookmark mark = new Bookmark();
      // The row is expected to show 50 for this mark, as rowsShowTheirBooks asserts.
      mark.setPercent(5000);
      mark.setTimeStamp(READ_AT);
      half.setLastPosition(mark);
      db.saveBook(half, null);
      db.saveBook(book("untitled.txt", null), null);
      BookInfo rated = book("rated.txt", "Gamma");
      rated.setRating(4);
      rated.setReadingStatus(BookInfo.ReadingStatus.FINISHED);
      db.saveBook(rated, null);
      controller = Robolectric.buildActivity(MainActivity.class).setup();
      activity = controller.get();
      fragment = activity.libraryFragment();
      // The library fills its list in the background, so the rows exist only once all three books
      // are there.
      TestHost.waitFor(() -> fragment.books.size() == 3);
      list = activity.findViewById(R.id.library_books);
   }

   // The file names of the books the library lists once it has listed them anew.
   private List<String> relisted() {
      // Callers empty fragment.books first, so waiting for it to become non-empty means a fresh
      // listing has arrived rather than the old one.
      TestHost.waitFor(() -> !fragment.books.isEmpty());
      List<String> names = new ArrayList<>();
      for (BookInfo book : fragment.books) {
         names.add(book.getFileInfo().getFileName());
      }
      return names;
   }

   private void recreate() {
      // Recreation builds a new activity and fragment, so both must be fetched again; the old
      // references would show stale state.
      controller.recreate();
      activity = controller.get();
      fragment = activity.libraryFragment();
   }

   /**
    * Measures and lays the list out at 480 by 2000 px so that a view holder exists for every row;
    * findViewHolderForAdapterPosition finds only rows that are laid out.
    */
   private View row(int position) {
      list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 480, 2000);
      return list.findViewHolderForAdapterPosition(position).itemView;
   }

   private String text(int position, int id) {
      TextView view = row(position).findViewById(id);
      // A hidden field counts as empty, so a test can assert that nothing is shown with "".
      return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
   }

   // A finger put down on the row and lifted after holdMs.
   private void press(int position, long holdMs) {
      View row = row(position);
      // Ten pixels in from the row's left and halfway down, clear of the action button that
      // ItemTouchListener would leave to itself.
      float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
      long down = SystemClock.uptimeMillis();
      list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
      // Advances the looper's clock by holdMs while the finger is down: 10 ms gives a tap, while
      // 1000 ms passes the long-press timeout.
      ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
      list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
      // Past the double-tap timeout, so the next press is a tap of its own.
      ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
   }

   private boolean checked(int position) {
      CheckBox box = row(position).findViewById(R.id.book_check);
      // A hidden check box counts as unticked, which is how rows look outside selection mode.
      return box.getVisibility() == View.VISIBLE && box.isChecked();
   }

   @Test
   public void rowsShowTheirBooks() {
      // In this order the half-read book comes first, the rated one second and the untitled one
      // last.
      assertEquals("Alpha", text(0, R.id.book_title));
      assertTrue(text(0, R.id.book_progress).contains("50"));
      String date = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(READ_AT));
      assertTrue(text(0, R.id.book_last_read).contains(date));
      assertEquals("", text(0, R.id.book_status));
      RatingBar rating = row(1).findViewById(R.id.book_rating);
      assertEquals(View.VISIBLE, rating.getVisibility());
      assertEquals(4f, rating.getRating(), 0f);
      assertEquals(activity.getString(R.string.finished_reading), text(1, R.id.book_status));
      // With no title the row falls back to the file name, and with no last position it shows no
      // progress.
      assertEquals("untitled.txt", text(2, R.id.book_title));
      assertEquals("", text(2, R.id.book_progress));
   }

   @Test
   public void tapOpensTheReaderOnThatBook() {
      // A 10 ms press is a tap, which opens the reader on the row's own book.
      press(2, 10);
      activity.getSupportFragmentManager().executePendingTransactions();
      ReaderView reader = (ReaderView) activity.getSupportFragmentManager().findFragmentByTag(ReaderView.FRAGMENT_TAG);
      assertEquals("untitled.txt", reader.book.getFileInfo().getFileName());
   }

   @Test
   public void longPressSelectsAndLeavingUnticksAll() {
      // The long press only enters selection mode; the pressed row stays unticked.
      press(0, 1000);
      assertTrue(fragment.bookListAdapter.selectionMode);
      assertEquals(View.VISIBLE, activity.findViewById(R.id.library_selection_bar).getVisibility());
      assertFalse(checked(0));
      // Each tap toggles one row: row 0 on, row 2 on and off again, row 1 on, leaving two ticked,
      // as the counter shows.
      press(0, 10);
      press(2, 10);
      press(2, 10);
      press(1, 10);
      assertTrue(checked(0) && !checked(2) && checked(1));
      assertEquals(activity.getString(R.string.library_selected_count_, 2),
            ((TextView) activity.findViewById(R.id.library_selection_count)).getText().toString());
      assertTrue(activity.findViewById(R.id.library_selection_done).performClick());
      assertFalse(fragment.bookListAdapter.selectionMode);
      assertFalse(checked(0) || checked(1));
      // A new long press, even on row 2, starts with nothing ticked, so the Done button above
      // cleared every box.
      press(2, 1000);
      assertFalse(checked(0) || checked(1) || checked(2));
      press(1, 10);
      // Back in selection mode leaves the mode and unticks row 1 instead of finishing the
      // activity.
      activity.getOnBackPressedDispatcher().onBackPressed();
      assertFalse(fragment.bookListAdapter.selectionMode || checked(1) || activity.isFinishing());
   }

   @Test
   public void theListKeepsItsOrderSearchAndFilters() {
      shadowOf(activity).clickMenuItem(R.id.library_menu_sort);
      ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
      fragment.books.clear();
      assertEquals(Arrays.asList("untitled.txt", "rated.txt", "half.txt"), relisted());
      ((SearchView) activity.findViewById(R.id.library_search)).setQuery("a", true);
      TestHost.waitFor(() -> fragment.books.size() == 2);
      // The tap opens the reader, which hides the library toolbar; back returns to a new listing
      // that keeps both the sort and the search.
      press(0, 10);
      assertEquals(View.GONE, activity.findViewById(R.id.library_toolbar).getVisibility());
      fragment.books.clear();
      activity.getOnBackPressedDispatcher().onBackPressed();
      assertEquals(Arrays.asList("rated.txt", "half.txt"), relisted());
      assertEquals(View.VISIBLE, activity.findViewById(R.id.library_toolbar).getVisibility());
      // The sort and the search survive recreation of the activity.
      recreate();
      assertEquals(Arrays.asList("rated.txt", "half.txt"), relisted());
      // Drops the query in place so that only the filter decides the next listing.
      fragment.searchQuery = null;
      FilterSettings unrated = new FilterSettings();
      unrated.add(new FilterEntry(FilterKind.RATING_ID, "0"));
      // A rating filter of "0" keeps the unrated books; after recreation it still applies, along
      // with the earlier sort order.
      fragment.onFiltersChanged(unrated);
      recreate();
      assertEquals(Arrays.asList("untitled.txt", "half.txt"), relisted());
   }

   @Test
   public void actionButtonSavesStatusAndRating() {
      // The action button on the untitled book's row opens a dialog with a status list and a
      // rating bar.
      row(2).findViewById(R.id.book_action).performClick();
      AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      // The test expects the fourth status entry to be shown on the row as planned.
      dialog.getListView().performItemClick(null, 3, 3);
      ((RatingBar) dialog.findViewById(R.id.library_action_rating)).setRating(2);
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      String planned = activity.getString(R.string.planned);
      // The save happens in the background, so the row is polled until it shows the new status.
      TestHost.waitFor(() -> text(2, R.id.book_status).equals(planned));
      assertEquals(2f, ((RatingBar) row(2).findViewById(R.id.book_rating)).getRating(), 0f);
   }

   @Test
   public void pickedBooksAreImportedAndTheResultButtonListsThem() throws Exception {
      File picked = tmp.newFile("picked.txt");
      Files.writeString(picked.toPath(), "A picked book");
      shadowOf(activity).clickMenuItem(R.id.library_menu_add_books);
      // The menu item opens the system document picker and lets the user pick several files at
      // once.
      Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
      assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
      assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
      // Returns the picked file as the result's single data Uri.
      shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
      TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
      AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
            .contains(activity.getString(R.string.library_job_counts_, 1, 0, 1)));
      // The import alone does not relist the library; the new book appears only after the dialog's
      // button.
      assertEquals(3, fragment.books.size());
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      TestHost.waitFor(() -> fragment.books.size() == 4);
      // In the default order the new book lands third, between the rated book and the untitled
      // one.
      assertEquals("picked.txt", fragment.books.get(2).getFileInfo().getFileName());
   }
}
