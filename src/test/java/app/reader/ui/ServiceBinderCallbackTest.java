/*
 * The library's queries: with books saved in the library database, ServiceBinderCallback's
 * modes put into the library screen's list the rows a fetch, a search and a filtered listing
 * select, and its probe hides or shows the empty-library text; then the filter and sorting rules.
 */
package app.reader.ui;

import android.view.View;

import dbclient.BookFilters;
import dbclient.BookSorting;
import dbclient.DBServiceAccessor;
import genres.ItemTree;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.FileInfo;
import io.gitlab.solvelia.project_s.db.LibraryDatabase;
import library.FilterEntry;
import library.FilterKind;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;

/**
 * Each test first registers fresh services and then takes the database from LibraryDatabase.get.
 * It saves four books whose titles, authors, statuses, ratings and genres are set so that every
 * query picks its own ordered subset. The first test drives ServiceBinderCallback through run. run
 * queues the callback and then a marker task on the service, and waits on the UI looper until the
 * marker has run before it reads the fragment's books. The second test calls listBooks directly
 * with combined filters and a genre group id taken from ItemTree.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceBinderCallbackTest {
   /**
    * Replaced in openDatabase for each test, after registerServices has closed and cleared the
    * previous instance.
    */
   private LibraryDatabase db;

   @Before
   public void openDatabase() {
      // Must come before LibraryDatabase.get: it closes and nulls the earlier test's instance, so
      // get does not hand back that closed database.
      TestHost.registerServices();
      db = LibraryDatabase.get(RuntimeEnvironment.getApplication());
   }

   /**
    * Of the four books, one has no title, two share an author, two are rated 4, one has status
    * index 1, and their genres are sf_space twice, det_classic and sf_fantasy.
    */
   private void saveBooks() {
      save(null, "Bob Stone", 0, 0, "sf_space");
      save("The Silent River", "Ann Lee", 1, 4, "sf_space");
      save("Winter Garden", "Ann Lee", 0, 0, "det_classic");
      save("Iron Silent Sky", "Bob Stone", 0, 4, "sf_fantasy");
   }

   private void save(String title, String author, int status, int rating, String genre) {
      File dir = RuntimeEnvironment.getApplication().getFilesDir();
      // A null title gives the file name alpha.fb2, so the untitled book still has a name for
      // titles to show.
      BookInfo book = new BookInfo(new FileInfo(new File(dir, title == null ? "alpha.fb2" : title + ".fb2")));
      book.setTitle(title);
      book.getAuthors().add(author);
      // status is an index into ReadingStatus.values(), so 1 picks the second constant.
      book.setReadingStatus(BookInfo.ReadingStatus.values()[status]);
      book.setRating(rating);
      book.getGenres().add(genre);
      db.saveBook(book, null);
   }

   /**
    * Keeps the query's order, so assertions on these lists also check sorting; a null title falls
    * back to the file name.
    */
   private static List<String> titles(List<BookInfo> books) {
      ArrayList<String> titles = new ArrayList<>();
      for (BookInfo book : books) {
         titles.add(book.getTitle() != null ? book.getTitle() : book.getFileInfo().getFileName());
      }
      return titles;
   }

   // Runs the mode on the fragment and waits until the service has answered it.
   private static List<String> run(BookListFragment fragment, int mode) {
      // Set by a task sent after the callback through a second runWithService; waitFor runs the UI
      // looper until the flag is set or ten seconds pass.
      AtomicBoolean done = new AtomicBoolean();
      DBServiceAccessor accessor = new DBServiceAccessor(fragment.requireContext());
      accessor.runWithService(new ServiceBinderCallback(fragment, mode));
      accessor.runWithService(binder -> binder.service.runTask(() -> done.set(true)));
      TestHost.waitFor(done::get);
      // fragment.books is what the callback's mode put in; the order is the query's.
      return titles(fragment.books);
   }

   /**
    * A new BookFilters holding one entry; ids are passed as strings, as String.valueOf shows
    * below.
    */
   private BookFilters filter(FilterKind kind, String value) {
      BookFilters filters = new BookFilters();
      filters.add(new FilterEntry(kind, value));
      return filters;
   }

   @Test
   public void modesBringTheQueriedRowsToTheLibraryScreen() {
      // Built from a fully set-up MainActivity, so views such as emptyView exist before any mode
      // runs.
      BookListFragment fragment = Robolectric.buildActivity(MainActivity.class).setup().get().libraryFragment();
      // With nothing saved, mode 3 leaves the empty-library text visible; after saveBooks the same
      // mode hides it.
      run(fragment, 3);
      assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());

      saveBooks();
      run(fragment, 3);
      assertEquals(View.GONE, fragment.emptyView.getVisibility());
      // Mode 0 returns all four rows, with the untitled book listed by its file name, and the
      // adapter holds the same count.
      assertEquals(Arrays.asList("alpha.fb2", "Iron Silent Sky", "The Silent River", "Winter Garden"), run(fragment, 0));
      assertEquals(4, fragment.bookListAdapter.getItemCount());

      // Lower-case "silent" matches two titles, and TITLE_DESC puts The Silent River before Iron
      // Silent Sky.
      fragment.searchQuery = "silent";
      fragment.sorting = BookSorting.TITLE_DESC;
      assertEquals(Arrays.asList("The Silent River", "Iron Silent Sky"), run(fragment, 1));
      // The capitalised query matches no title but one author's name, giving that author's two
      // books, the untitled one among them.
      fragment.searchQuery = "STONE";
      assertEquals(Arrays.asList("Iron Silent Sky", "alpha.fb2"), run(fragment, 1));

      // Author ids are assigned by the database, so the id is found by name in loadAuthors.
      long annId = db.loadAuthors().entrySet().stream().filter(e -> e.getValue().equals("Ann Lee")).findFirst().get().getKey();
      // Mode 2 uses fragment.filters with TITLE_DESC still set, so the author's two books come
      // with Winter Garden first.
      fragment.filters = filter(FilterKind.AUTHOR_ID, String.valueOf(annId));
      assertEquals(Arrays.asList("Winter Garden", "The Silent River"), run(fragment, 2));
      assertEquals(2, fragment.bookListAdapter.getItemCount());
   }

   @Test
   public void filtersNarrowTogetherAndSortingKeepsItsDirection() {
      // These checks call listBooks directly, with no fragment or service in between.
      saveBooks();
      // Rating 4 selects The Silent River and Iron Silent Sky; AUTHOR_DESC and AUTHOR_ASC return
      // them in opposite orders.
      BookFilters rated = filter(FilterKind.RATING_ID, "4");
      assertEquals(Arrays.asList("Iron Silent Sky", "The Silent River"), titles(db.listBooks(BookSorting.AUTHOR_DESC, rated)));
      assertEquals(Arrays.asList("The Silent River", "Iron Silent Sky"), titles(db.listBooks(BookSorting.AUTHOR_ASC, rated)));
      // Adding status 1 on top of rating 4 leaves one book, so entries of different kinds narrow
      // together.
      rated.add(new FilterEntry(FilterKind.STATUS_ID, "1"));
      assertEquals(Arrays.asList("The Silent River"), titles(db.listBooks(BookSorting.TITLE_ASC, rated)));

      // A genre group holds its sub-genres, not a root whose code merely starts alike (sf_fantasy).
      ItemTree tree = new ItemTree();
      tree.init(RuntimeEnvironment.getApplication());
      // Takes the id of the group whose code equals "sf" exactly, from the tree that init filled
      // from the application.
      long sf = tree.map.values().stream().filter(item -> item.code.equals("sf")).findFirst().get().id;
      // Only the two sf_space books match; sf_fantasy's Iron Silent Sky is left out.
      assertEquals(Arrays.asList("alpha.fb2", "The Silent River"),
            titles(db.listBooks(BookSorting.TITLE_ASC, filter(FilterKind.GENRE_ID, String.valueOf(sf)))));
   }
}
