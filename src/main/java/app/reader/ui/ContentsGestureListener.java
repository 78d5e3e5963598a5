/*
 * Turns taps and long presses on the book list into opening a book or changing selection. Outside
 * selection mode a single tap opens the tapped book through the fragment; inside it, the tap flips
 * that book's selected state through the adapter. A long press records its position in the shared
 * holder and switches the adapter into selection mode.
 */
package app.reader.ui;

import android.view.HapticFeedbackConstants;

import androidx.recyclerview.widget.RecyclerView;

import common.ItemGestureListener;
import kotlin.jvm.internal.Ref;
import io.gitlab.solvelia.project_s.BookInfo;

import java.util.ArrayList;
import java.util.List;

public final class ContentsGestureListener extends ItemGestureListener {
   public final Ref.IntRef longPressPosition;
   public final RecyclerView recyclerView;
   public final BookListFragment fragment;

   public ContentsGestureListener(BookListFragment fragment, Ref.IntRef longPressPosition, RecyclerView recyclerView) {
      this.fragment = fragment;
      this.longPressPosition = longPressPosition;
      this.recyclerView = recyclerView;
   }

   @Override
   public final void onSingleTap(int position) {
      BookListFragment fragment = this.fragment;
      ArrayList books = fragment.books;
      BookInfo book = null;
      BookInfo tappedBook;
      // An out-of-range position gives a null book, which opens nothing.
      if (position >= 0 && position < books.size()) {
         tappedBook = (BookInfo)books.get(position);
      } else {
         tappedBook = null;
      }

      BookListAdapter adapter = fragment.bookListAdapter;
      if (!adapter.selectionMode) {
         if (tappedBook != null) {
            BookListFragment.openBook(fragment, tappedBook);
         }
         return;
      }

      // In selection mode a tap toggles the selection of the item.
      List adapterBooks = adapter.books;
      if (position >= 0 && position < adapterBooks.size()) {
         book = (BookInfo)adapterBooks.get(position);
      }

      // A book that is unselected or missing is set selected; setSelected ignores out-of-range
      // positions.
      adapter.setSelected(position, !(book != null && adapter.getSelectionState(book).selected));
   }

   @Override
   public final void onLongPress(int position) {
      this.longPressPosition.element = position;
      BookListAdapter adapter = this.fragment.bookListAdapter;
      // Selection mode is entered without selecting the pressed item.
      adapter.setSelectionMode(true);
      this.recyclerView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
   }
}
