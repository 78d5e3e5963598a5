/*
 * Holds the views of one library_book_item row and the book it shows.
 */
package app.reader.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.BookInfo;

/**
 * RecyclerView reuses one holder for many books in turn, so until a row is bound again its views
 * may still show the previous book.
 */
public final class BookViewHolder extends RecyclerView.ViewHolder {
   public final TextView authorsView;
   public final TextView titleView;
   public final TextView seriesView;
   public final TextView statusView;
   public final RatingBar ratingBar;
   public final TextView progressView;
   public final TextView lastReadView;
   public final CheckBox checkBox;
   public final View markerView;
   public final View actionButton;
   public final ImageView coverView;
   /**
    * The constructor leaves this null; it holds a book only after something assigns it.
    */
   public BookInfo book;

   public BookViewHolder(BookListAdapter adapter, View view) {
      super(view);
      // Each view is looked up once when the holder is made, so binding a reused row works on
      // these references without searching the layout again. An id missing from the inflated
      // layout leaves its field null.
      this.authorsView = view.findViewById(R.id.book_authors);
      this.titleView = view.findViewById(R.id.book_title);
      this.seriesView = view.findViewById(R.id.book_series);
      this.statusView = view.findViewById(R.id.book_status);
      this.ratingBar = view.findViewById(R.id.book_rating);
      this.progressView = view.findViewById(R.id.book_progress);
      this.lastReadView = view.findViewById(R.id.book_last_read);
      this.checkBox = view.findViewById(R.id.book_check);
      this.markerView = view.findViewById(R.id.book_marker);
      this.actionButton = view.findViewById(R.id.book_action);
      this.coverView = view.findViewById(R.id.book_cover);
   }
}
