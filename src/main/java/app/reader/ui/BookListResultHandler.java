/*
 * Takes a database query's answer to the library screen on the main thread: a book list replaces
 * the fragment's books and refreshes its list; the probe's answer shows or hides the empty-library
 * state.
 */
package app.reader.ui;

import io.gitlab.solvelia.project_s.BookInfo;

import java.util.ArrayList;

public final class BookListResultHandler {
   public final BookListFragment fragment;

   public BookListResultHandler(BookListFragment fragment) {
      this.fragment = fragment;
   }

   public final void onBooks(ArrayList<BookInfo> books) {
      BookListFragment fragment = this.fragment;
      fragment.books.clear();
      fragment.books.addAll(books);
      // The adapter exists only while the fragment has its view.
      if (fragment.bookListAdapter != null) {
         fragment.bookListAdapter.notifyDataSetChanged();
      }
   }

   public final void onProbe(boolean hasBooks) {
      this.fragment.showEmptyLibrary(!hasBooks);
   }
}
