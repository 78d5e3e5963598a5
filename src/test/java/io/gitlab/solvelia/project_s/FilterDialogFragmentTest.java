/*
 * The filter dialog from the library screen's menu: stored filters on their buttons and
 * boxes, the author selector, picking, unticking and Show narrowing the library; the fixed status
 * and rating lists, the genre tree (all, or only the library's), back, and the filters surviving
 * the dialog's recreation.
 */
package io.gitlab.solvelia.project_s;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.reader.ui.BookListFragment;
import app.reader.ui.MainActivity;
import app.reader.ui.TestHost;
import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.db.LibraryDatabase;
import library.FilterEntry;
import library.FilterKind;
import ui.FilterUiHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Before each test, three text books are saved: two share one author in sf_space, and the third
 * has another author in det_classic. The activity is then set up and the test waits until the
 * library lists all three. Dialogs open from the library menu and are found by the tag "filters"
 * after pending transactions and looper work have run. Taps on selector rows are real touch events
 * on a laid-out RecyclerView, and back is sent as key events to the dialog. The first test checks
 * filters preset on the fragment and applies a new author; the second covers the fixed lists, the
 * genre tree and restoring after recreation.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterDialogFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<MainActivity> controller;
    private BookListFragment library;
    private LibraryDatabase db;

    /**
     * Each book gets a real file with some text; List.of is wrapped in ArrayList so the book holds
     * a mutable list.
     */
    private void save(String name, String author, String genre) throws Exception {
        File file = tmp.newFile(name);
        Files.writeString(file.toPath(), "Text of " + name);
        BookInfo book = new BookInfo(new FileInfo(file));
        book.setTitle(name);
        book.setAuthors(new ArrayList<>(List.of(author)));
        book.setGenres(new ArrayList<>(List.of(genre)));
        db.saveBook(book, null);
    }

    @Before
    public void start() throws Exception {
        TestHost.registerServices();
        db = LibraryDatabase.get(RuntimeEnvironment.getApplication());
        save("a1.txt", "Ann Lee", "sf_space");
        save("a2.txt", "Ann Lee", "sf_space");
        save("b1.txt", "Bob Ray", "det_classic");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        library = controller.get().libraryFragment();
        // The library fills after setup returns, so the test waits until all three saved books are
        // listed before any dialog opens.
        TestHost.waitFor(() -> library.books.size() == 3);
    }

    /**
     * Returns null once the dialog has been dismissed, which both tests check at their end.
     */
    private FilterDialogFragment dialog() {
        // Commits the dialog's pending show and runs what it posted before looking it up by tag.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (FilterDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("filters");
    }

    private FilterDialogFragment open() {
        shadowOf(controller.get()).clickMenuItem(R.id.library_menu_filter);
        return dialog();
    }

    /**
     * Author ids come from the database, so they are found by name; an unknown name fails the
     * test.
     */
    private long authorId(String name) {
        for (Map.Entry<Long, String> author : db.loadAuthors().entrySet()) {
            if (author.getValue().equals(name)) {
                return author.getKey();
            }
        }
        throw new AssertionError(name);
    }

    private String text(View button) {
        return ((android.widget.Button) button).getText().toString();
    }

    /**
     * Child 0 is the filter form and child 1 the item selector, as the checks after each click
     * show.
     */
    private int page(FilterDialogFragment dialog) {
        return dialog.uiHolder.getViewFlipper().getDisplayedChild();
    }

    // A finger tap on the selector's row.
    private void tap(FilterDialogFragment dialog, int position) {
        // Measured and laid out first, so the row at position has a holder with real bounds to
        // tap.
        RecyclerView list = dialog.uiHolder.getItemSelectionRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The point lies ten pixels inside the row's left edge at half its height, in the list's
        // coordinates.
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down and up ten milliseconds apart at one point make a tap, not a drag or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private void back(FilterDialogFragment dialog) {
        // A full press, down then up, as a back key sends it.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A null value matches any entry of the kind, which lets the test check that a kind is gone
     * entirely.
     */
    private boolean has(FilterDialogFragment dialog, FilterKind kind, String value) {
        for (FilterEntry entry : dialog.filters) {
            if (entry.kind == kind && (value == null || entry.value.equals(value))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pickedAuthorNarrowsTheLibrary() {
        // Filters put on the fragment before opening show on the dialog: the author by name, and
        // rating 0 as the unrated text.
        library.filters.add(new FilterEntry(FilterKind.AUTHOR_ID, String.valueOf(authorId("Bob Ray"))));
        library.filters.add(new FilterEntry(FilterKind.RATING_ID, "0"));
        FilterDialogFragment dialog = open();
        // No title area over the dialog's own layout.
        assertNull(dialog.getDialog().findViewById(android.R.id.title));
        FilterUiHolder ui = dialog.uiHolder;
        String bob = dialog.getString(R.string.author_arg, "Bob Ray");
        // The author's name appears on the button only after a lookup, so the text is awaited
        // rather than read at once.
        TestHost.waitFor(() -> text(ui.getBtnAuthor()).equals(bob));
        assertEquals(dialog.getString(R.string.unrated), text(ui.getBtnRating()));
        assertTrue(ui.getCbAuthor().isChecked() && ui.getCbRating().isChecked());
        assertFalse(ui.getCbSeries().isChecked() || ui.getCbStatus().isChecked());
        // By then the progress indicator is gone.
        assertEquals(View.GONE, ui.getProgressIndicator().getVisibility());

        // The author button switches to the selector, which lists both saved authors once they
        // have loaded.
        ui.getBtnAuthor().performClick();
        assertEquals(1, page(dialog));
        TestHost.waitFor(() -> dialog.items.size() == 2);
        assertEquals(Arrays.asList("Ann Lee", "Bob Ray"), dialog.items);
        // Tapping row 0 picks the first author, returns to the form, ticks the author box and adds
        // an AUTHOR_ID entry with that author's id.
        tap(dialog, 0);
        assertEquals(0, page(dialog));
        assertEquals(dialog.getString(R.string.author_arg, "Ann Lee"), text(ui.getBtnAuthor()));
        assertTrue(ui.getCbAuthor().isChecked());
        assertTrue(has(dialog, FilterKind.AUTHOR_ID, String.valueOf(authorId("Ann Lee"))));

        // Unticking the rating box removes every RATING_ID entry, and the button goes back to its
        // plain label.
        ui.getCbRating().performClick();
        assertFalse(has(dialog, FilterKind.RATING_ID, null));
        assertEquals(dialog.getString(R.string.filter_rating), text(ui.getBtnRating()));

        // Show applies the dialog's filters to the library, which then holds only that author's
        // two books, and dismisses the dialog.
        ui.getBtnShow().performClick();
        TestHost.waitFor(() -> library.books.size() == 2);
        for (BookInfo book : library.books) {
            assertEquals(List.of("Ann Lee"), book.getAuthors());
        }
        assertNull(dialog());
    }

    @Test
    public void fixedListsGenreTreeBackAndRecreation() {
        // No filters are preset in this test.
        FilterDialogFragment dialog = open();
        FilterUiHolder ui = dialog.uiHolder;
        // The status list has four fixed entries; row 3 is planned, stored as STATUS_ID "3", as
        // the restored check below shows.
        ui.getBtnStatus().performClick();
        assertEquals(Arrays.asList(dialog.getString(R.string.unspecified), dialog.getString(R.string.in_reading),
                dialog.getString(R.string.finished_reading), dialog.getString(R.string.planned)), dialog.items);
        tap(dialog, 3);
        String planned = dialog.getString(R.string.planned);
        assertEquals(planned, text(ui.getBtnStatus()));
        assertTrue(ui.getCbStatus().isChecked());

        // Six rating entries, with index 5 for rating 5, so each index matches a rating from 0 to
        // 5.
        ui.getBtnRating().performClick();
        assertEquals(6, dialog.items.size());
        assertEquals(dialog.getString(R.string.rating_arg, "5"), dialog.items.get(5));
        // Back while the selector shows returns to the form and keeps the dialog open; a later
        // back on the form dismisses it.
        back(dialog);
        assertEquals(0, page(dialog));
        assertTrue(dialog.getDialog().isShowing());

        // Only the genre selector shows the only-referenced box; sub-genres are indented by two
        // spaces under their group.
        ui.getBtnGenres().performClick();
        assertEquals(View.VISIBLE, ui.getCbOnlyReferenced().getVisibility());
        TestHost.waitFor(() -> !dialog.items.isEmpty());
        assertEquals("Science fiction", dialog.items.get(0));
        assertTrue(dialog.items.contains("  Alternative history"));
        // Once ticked, the tree narrows to the genres the saved books use, each under its group:
        // four rows for sf_space and det_classic.
        ui.getCbOnlyReferenced().performClick();
        TestHost.waitFor(() -> dialog.items.size() == 4);
        assertEquals(Arrays.asList("Science fiction", "  Space opera", "Detective stories", "  Classical detective"),
                dialog.items);

        // Recreation builds a new dialog instance; its filters, button text and box state come
        // back from saved state.
        controller.recreate();
        FilterDialogFragment restored = dialog();
        assertTrue(restored != dialog && has(restored, FilterKind.STATUS_ID, "3"));
        assertEquals(planned, text(restored.uiHolder.getBtnStatus()));
        assertTrue(restored.uiHolder.getCbStatus().isChecked());
        restored.uiHolder.getBtnGenres().performClick();
        TestHost.waitFor(() -> !restored.items.isEmpty());
        // Whether or not the box comes back ticked, the tree must match it: four rows when ticked,
        // the full tree otherwise.
        assertEquals(restored.uiHolder.getCbOnlyReferenced().isChecked(), restored.items.size() == 4);
        // Closing the selector returns to the form without picking anything.
        restored.uiHolder.getBtnCloseSelector().performClick();
        assertEquals(0, page(restored));
        back(restored);
        assertNull(dialog());
    }
}
