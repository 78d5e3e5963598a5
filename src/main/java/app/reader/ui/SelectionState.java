/*
 * One book's selected flag in a BookListAdapter. Changing it also keeps the adapter's
 * selectedBooks list current, so the screen can count the selection.
 */
package app.reader.ui;

import io.gitlab.solvelia.project_s.BookInfo;

public final class SelectionState {
   public final BookListAdapter adapter;
   public final BookInfo book;
   public boolean selected;

   public SelectionState(BookListAdapter adapter, BookInfo book) {
      this.adapter = adapter;
      this.book = book;
   }

   public final void setSelected(boolean selected) {
      this.selected = selected;
      if (selected) {
         if (!this.adapter.selectedBooks.contains(this.book)) {
            this.adapter.selectedBooks.add(this.book);
         }
      } else {
         this.adapter.selectedBooks.remove(this.book);
      }
   }
}
