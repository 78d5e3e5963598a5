/*
 * Text search in the open book, from the reader's menu: results, history, case setting,
 * not-found, empty submit, a tap on a past query and on a result (the move saved), history kept and
 * cleared.
 */
package app.reader.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.FileInfo;
import io.gitlab.solvelia.project_s.ReaderView;
import io.gitlab.solvelia.project_s.SearchResultItem;
import io.gitlab.solvelia.project_s.db.LibraryDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Drives the reader's search dialog on a real book file under Robolectric, waiting on search state
 * that the search updates in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FragmentManager fm;
    private SearchFragment search;

    /**
     * Fires the toolbar's search item, then runs pending transactions so the dialog fragment can
     * be found by its tag.
     */
    private SearchFragment openSearch(ReaderView reader) {
        MaterialToolbar toolbar = reader.requireView().findViewById(R.id.reader_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.reader_menu_search, 0));
        fm.executePendingTransactions();
        return (SearchFragment) fm.findFragmentByTag("search");
    }

    private <T extends View> T view(int id) {
        return search.requireView().findViewById(id);
    }

    /**
     * Resets searchDone before sending the keyboard's search action, so a later wait sees this
     * search end rather than an earlier one.
     */
    private void submit(String text) {
        EditText field = ((TextInputLayout) view(R.id.searchTextLayout)).getEditText();
        field.setText(text);
        search.state.searchDone = false;
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lays the list out at 480 by 1600 px so the row exists, then sends a 10 ms down and up, a
     * tap, and idles 500 ms so the next tap is not read as a double tap.
     */
    private void tap(int listId, int position) {
        RecyclerView list = view(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = 10, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private int shown(int id) {
        return view(id).getVisibility();
    }

    @Test
    public void searchesTheOpenBook() throws Exception {
        TestHost.registerServices();
        StringBuilder body = new StringBuilder("<p>A lantern by the door.</p>");
        for (int i = 0; i < 60; i++) {
            body.append("<p>Filler line number ").append(i).append(" of the story.</p>");
            if (i == 30) {
                body.append("<p>The Lantern went out.</p>");
            }
        }
        body.append("<p>Another lantern at the end.</p>");
        File file = tmp.newFile("book.fb2");
        Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><FictionBook><description>"
                + "<title-info><book-title>Lights</book-title></title-info></description><body><section>"
                + body + "</section></body></FictionBook>");
        BookInfo book = new BookInfo(new FileInfo(file));
        LibraryDatabase db = LibraryDatabase.get(RuntimeEnvironment.getApplication());
        // The book is saved first so the reader's position and the search history have a library
        // record to be stored against.
        db.saveBook(book, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
        ReaderView.open(activity, book);
        fm.executePendingTransactions();
        ReaderView reader = (ReaderView) fm.findFragmentByTag(ReaderView.FRAGMENT_TAG);
        TestHost.waitFor(() -> reader.loaded);
        search = openSearch(reader);
        assertNull(search.getDialog().findViewById(android.R.id.title));
        assertEquals(View.VISIBLE, shown(R.id.searchHistoryLayout));

        submit("lantern");
        TestHost.waitFor(() -> search.state.searchDone);
        // The search ignores case by default, so all three matches are found and the history gains
        // the query.
        assertEquals(3, search.results.size());
        assertEquals(View.VISIBLE, shown(R.id.searchResultRecyclerView));
        assertEquals(View.GONE, shown(R.id.searchHistoryLayout));
        assertEquals("lantern", search.searchHistory.get(0).text);

        // The case box searches the query again: "Lantern" no longer matches.
        ((CheckBox) view(R.id.cbCaseSensitivity)).setChecked(true);
        TestHost.waitFor(() -> search.results.size() == 2);

        // An empty query clears the results and shows the history again at once, with no search to
        // wait for.
        submit("");
        assertEquals(0, search.results.size());
        assertEquals(View.VISIBLE, shown(R.id.searchHistoryLayout));
        assertEquals(View.GONE, shown(R.id.searchResultRecyclerView));

        // A query with no match shows the not-found layout in place of the results.
        submit("zebra");
        TestHost.waitFor(() -> search.state.searchDone);
        assertEquals(View.VISIBLE, shown(R.id.searchNotFoundLayout));
        assertEquals(View.GONE, shown(R.id.searchResultRecyclerView));

        // Back to the history: a tap on the past query "lantern" searches it again, case on.
        submit("");
        ((CheckBox) view(R.id.cbCaseSensitivity)).setChecked(false);
        // The newest query comes first and empty queries are not kept, so "lantern" is at position
        // 1.
        assertEquals("zebra", search.searchHistory.get(0).text);
        tap(R.id.searchHistoryRecyclerView, 1);
        TestHost.waitFor(() -> search.state.searchDone);
        assertEquals(2, search.results.size());
        // The entry brings back the case setting it was last searched with, even though the box
        // was just unticked.
        assertTrue(((CheckBox) view(R.id.cbCaseSensitivity)).isChecked());

        // The second result is the lowercase match at the end of the book, which lies past the
        // first page.
        SearchResultItem last = (SearchResultItem) search.results.get(1);
        assertTrue(last.page > 0);
        // A tap on a result closes the dialog and moves the reader to that result's page.
        tap(R.id.searchResultRecyclerView, 1);
        fm.executePendingTransactions();
        assertNull(fm.findFragmentByTag("search"));
        assertEquals(last.page, reader.docView.getCurrentPage());
        assertTrue(reader.panel.pageText.getText().toString().contains("lantern"));
        // The moved position is saved in the background, so the test polls the database before
        // comparing it with the reader's position.
        TestHost.waitFor(() -> db.loadAllBooks().get(0).getLastPosition() != null);
        assertEquals(reader.docView.getCurrentPosition().getPosition(), db.loadAllBooks().get(0).getLastPosition().getPosition());

        search = openSearch(reader);
        // A reopened dialog loads its history from the database in the background, in the same
        // newest-first order.
        TestHost.waitFor(() -> search.searchHistory.size() == 2);
        assertEquals("zebra", search.searchHistory.get(0).text);
        assertEquals("lantern", search.searchHistory.get(1).text);
        view(R.id.btnClearHistory).performClick();
        // Clear empties the list at once; the stored history is removed later, so the test polls
        // for it.
        assertEquals(0, search.searchHistory.size());
        TestHost.waitFor(() -> db.loadSearchHistory(book).isEmpty());
    }
}
