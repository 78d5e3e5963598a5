/*
 * Click listener of a book row's buttons. Mode 1 (the action button) hands the row's book to the
 * adapter's action listener.
 */
package app.reader.ui;

import android.view.View;

import io.gitlab.solvelia.project_s.BookInfo;

public final class BookClickListener implements View.OnClickListener {
   public final BookListAdapter adapter;
   public final BookInfo book;
   public final int mode;

   public BookClickListener(BookListAdapter adapter, BookInfo book, int mode) {
      this.adapter = adapter;
      this.book = book;
      this.mode = mode;
   }

   @Override
   public final void onClick(View view) {
      switch (this.mode) {
      case 1:
         this.adapter.actionListener.onBookAction(this.book);
         break;
      }
   }
}
