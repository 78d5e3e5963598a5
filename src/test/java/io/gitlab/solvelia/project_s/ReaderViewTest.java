/*
 * The reader from the start: a book opened from the library loads and shows its first page, pages
 * and scrolls, turns a page on each quick tap, saves its latest position (at once on leaving) and
 * reopens on its line, goes to a section from its contents, takes window insets.
 */
package io.gitlab.solvelia.project_s;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import app.reader.ui.MainActivity;
import app.reader.ui.BookListFragment;
import app.reader.ui.SavePositionTask;
import app.reader.ui.ScrollAction;
import app.reader.ui.TestHost;
import app.reader.ui.TreeItemHolder;
import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.db.LibraryDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

/**
 * Before each test, a three-part FB2 book is generated with 40 numbered lines per part and a
 * nested Part 1a inside part 1. It is saved to the database and opened through
 * BookListFragment.openBook. open waits until the reader reports loaded and assigns the new
 * ReaderView to reader. shown reads a TextView from the reader's view, and key sends a key down to
 * the activity and then idles the looper. The assertions compare the page text and the status line
 * with the document view's own page count and positions. That way they hold for whatever page size
 * the layout gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderViewTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   MainActivity activity;
   ReaderView reader;
   BookInfo book;

   @Before
   public void openBook() throws Exception {
      TestHost.registerServices();
      // Every line's text is unique, so the line shown at the top identifies the scroll position.
      StringBuilder body = new StringBuilder();
      for (int s = 1; s <= 3; s++) {
         body.append("<section><title><p>Part ").append(s).append("</p></title>");
         for (int i = 0; i < 40; i++) {
            body.append("<p>Line ").append(i).append(" of part ").append(s).append(".</p>");
         }
         // Only part 1 gets the nested section, whose paragraph wraps on a narrow page; the
         // contents thus have four entries.
         body.append(s == 1 ? "<section><title><p>Part 1a</p></title><p>Inner text that wraps on a narrow page.</p></section>" : "").append("</section>");
      }
      File file = tmp.newFile("tale.fb2");
      Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><FictionBook><description><title-info>"
            + "<book-title>Tale</book-title></title-info></description><body>" + body + "</body></FictionBook>");
      activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      book = new BookInfo(new FileInfo(file));
      // Saved before opening, so the reader has a stored book to write positions to and the
      // library lists it.
      LibraryDatabase.get(activity).saveBook(book, null);
      open(book);
   }

   /**
    * Idling commits the fragment transaction, so the lookup by FRAGMENT_TAG finds the reader
    * before waiting for its load.
    */
   void open(BookInfo book) {
      BookListFragment.openBook(activity.libraryFragment(), book);
      ShadowLooper.idleMainLooper();
      reader = (ReaderView) activity.getSupportFragmentManager().findFragmentByTag(ReaderView.FRAGMENT_TAG);
      TestHost.waitFor(() -> reader.loaded);
   }

   String shown(int id) {
      return ((TextView) reader.requireView().findViewById(id)).getText().toString();
   }

   /**
    * Only ACTION_DOWN is sent; its effect shows once the looper has run.
    */
   void key(int code) {
      activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
      ShadowLooper.idleMainLooper();
   }

   @Test
   public void showsFirstPageThenPagesAndScrolls() {
      // 120 lines plus titles fill at least three pages.
      int pages = reader.docView.getPageCount();
      assertTrue(pages >= 3);
      assertTrue(shown(R.id.reader_page_text).startsWith("Part 1\nLine 0 of part 1."));
      assertEquals("Page 1 of " + pages, shown(R.id.reader_status_top));
      key(KeyEvent.KEYCODE_PAGE_DOWN);
      assertEquals("Page 2 of " + pages, shown(R.id.reader_status_top));
      assertEquals(reader.docView.getPageText(), shown(R.id.reader_page_text));
      key(KeyEvent.KEYCODE_PAGE_UP);
      // After PAGE_UP the first page is back; scrolling three lines moves lines[3], the fourth
      // line, to the top.
      String[] lines = shown(R.id.reader_page_text).split("\n");
      new ScrollAction(reader.controller, 3).invoke();
      ShadowLooper.idleMainLooper();
      assertEquals(lines[3], shown(R.id.reader_page_text).split("\n")[0]);
   }

   /**
    * Down and up ten ms apart at three quarters of the text's width and y 50: a tap on the right
    * side of the page.
    */
   void tap(long time) {
      float x = reader.panel.pageText.getWidth() * 0.75f;
      reader.panel.pageText.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 50, 0));
      reader.panel.pageText.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, 50, 0));
   }

   @Test
   public void quickTapsEachTurnAPage() {
      // Two taps 150 ms apart each turn a page, taking page 1 to page 3.
      long now = SystemClock.uptimeMillis();
      tap(now);
      tap(now + 150);
      ShadowLooper.idleMainLooper();
      assertEquals("Page 3 of " + reader.docView.getPageCount(), shown(R.id.reader_status_top));
   }

   /**
    * Returns the stored position of the opened book, or -1 while none is saved.
    */
   int savedPosition() {
      for (BookInfo b : LibraryDatabase.get(activity).loadAllBooks()) {
         if (b.equals(book) && b.getLastPosition() != null) {
            return b.getLastPosition().getPosition();
         }
      }
      return -1;
   }

   @Test
   public void savesLatestPosition() {
      key(KeyEvent.KEYCODE_PAGE_DOWN);
      key(KeyEvent.KEYCODE_PAGE_DOWN);
      // The position is saved after a delay, so the test waits for the database to match instead
      // of reading it at once.
      int position = reader.docView.getCurrentPosition().getPosition();
      assertTrue(position > 0);
      TestHost.waitFor(() -> savedPosition() == position);
      // An older request saves nothing.
      new SavePositionTask(reader.savePositionRequestId - 1, reader, book, new Bookmark()).run();
      assertEquals(position, savedPosition());
   }

   @Test
   public void leavingSavesAtOnceAndReopensOnThatLine() {
      // The top line is a paragraph's second: the unsized layout's wider lines hold it whole.
      new ScrollAction(reader.controller, 43).invoke();
      ShadowLooper.idleMainLooper();
      assertEquals("narrow page.", shown(R.id.reader_page_text).split("\n")[0]);
      // Back leaves the reader; the wait is for the library's first book to carry a last position.
      activity.getOnBackPressedDispatcher().onBackPressed();
      BookListFragment library = activity.libraryFragment();
      TestHost.waitFor(() -> !library.books.isEmpty() && library.books.get(0).getLastPosition() != null);
      // Reopening from the library's row takes the position from the database, and the same
      // wrapped line is on top again.
      open(library.books.get(0));
      assertEquals("narrow page.", shown(R.id.reader_page_text).split("\n")[0]);
   }

   /**
    * Depth-first search that checks the view itself first and returns the first match of the type,
    * or null.
    */
   static <T> T find(View view, Class<T> type) {
      if (type.isInstance(view)) {
         return type.cast(view);
      }
      for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
         T found = find(((ViewGroup) view).getChildAt(i), type);
         if (found != null) {
            return found;
         }
      }
      return null;
   }

   @Test
   public void contentsGoToSection() {
      MaterialToolbar toolbar = reader.requireView().findViewById(R.id.reader_toolbar);
      // The contents action opens a dialog, taken as the latest one and searched for its list.
      toolbar.getMenu().performIdentifierAction(R.id.reader_menu_contents, 0);
      ShadowLooper.idleMainLooper();
      Dialog dialog = ShadowDialog.getLatestDialog();
      RecyclerView list = find(dialog.getWindow().getDecorView(), RecyclerView.class);
      // Four entries, Part 1, Part 1a, Part 2 and Part 3, so index 2 is Part 2.
      assertEquals(4, list.getAdapter().getItemCount());
      TreeItemHolder first = (TreeItemHolder) list.findViewHolderForAdapterPosition(0);
      TreeItemHolder part2 = (TreeItemHolder) list.findViewHolderForAdapterPosition(2);
      // Part 1, which has the nested Part 1a, shows its state icon; Part 2 hides it as INVISIBLE,
      // not GONE.
      assertEquals(View.VISIBLE, first.stateIconView.getVisibility());
      assertEquals(View.INVISIBLE, part2.stateIconView.getVisibility());
      assertEquals("Part 2", part2.nameView.getText().toString());
      // The row's page number is checked in the status line after the click, and the dialog must
      // then be closed.
      int page = Integer.parseInt(part2.pageView.getText().toString());
      assertTrue(page > 1);
      part2.itemView.performClick();
      ShadowLooper.idleMainLooper();
      assertEquals("Page " + page + " of " + reader.docView.getPageCount(), shown(R.id.reader_status_top));
      assertTrue(shown(R.id.reader_page_text).contains("Part 2"));
      assertFalse(dialog.isShowing());
   }

   @Test
   public void windowInsetsReachDocument() {
      // Reset so the last assertion shows that this dispatch set it again.
      reader.insetsApplied = false;
      // System bar insets of 30 at the top and 40 at the bottom must reach the document view as
      // its page insets.
      ViewCompat.dispatchApplyWindowInsets(reader.requireView(), new WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 30, 0, 40)).build());
      ShadowLooper.idleMainLooper();
      assertEquals(30, reader.docView.getPageInsets().top);
      assertEquals(40, reader.docView.getPageInsets().bottom);
      assertTrue(reader.insetsApplied);
   }
}
