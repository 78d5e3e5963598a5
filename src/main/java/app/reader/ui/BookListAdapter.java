/*
 * Feeds a list of BookInfo entries into item holders for a book list and keeps a per-book
 * selection state that a selection mode toggles. onCreateViewHolder inflates each row, and
 * onBindViewHolder fills it from the book at that position: title or file name, series, reading
 * status, rating, progress, last-read date, action button, marker, and a cover requested from the
 * CoverLoader. Selection state lives in a map keyed by book and is created lazily by
 * getSelectionState. setSelected, clearSelection and setSelectionMode change that state and then
 * notify the affected rows so they are rebound, and a mode change is also reported to the
 * listener.
 */
package app.reader.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.Bookmark;
import io.gitlab.solvelia.project_s.ReaderUtils;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import locale.LocaleHelper;
import androidx.recyclerview.widget.RecyclerView;
import util.DispatchCallback;
import kotlin.math.MathKt;
import kotlin.NoWhenBranchMatchedException;

public final class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   public final Context context;
   public final CoverLoader coverLoader;
   /**
    * The list passed to the constructor is kept as is, not copied, so changes the caller makes to
    * it show at the next bind.
    */
   public final List books;
   /**
    * Per-book SelectionState keyed by BookInfo, so lookups follow BookInfo's equals and hashCode;
    * nothing in this class removes entries once created.
    */
   public final HashMap selectionStates;
   public final ArrayList selectedBooks;
   public BookItemListener itemListener;
   public boolean selectionMode;
   public SelectionModeListener selectionModeListener;
   public BookActionListener actionListener;
   /**
    * Only whether this is null matters in this class: when set, rows show the marker according to
    * ReaderUtils.isBookFileMissing and get a click listener on it.
    */
   public Runnable markerAction;

   public BookListAdapter(Context context, CoverLoader coverLoader, ArrayList bookList) {
      super();
      this.context = context;
      this.coverLoader = coverLoader;
      this.books = bookList;
      this.selectionStates = new HashMap();
      this.selectedBooks = new ArrayList();
   }

   @Override
   public final int getItemCount() {
      return this.books.size();
   }

   // Returns the selection state of the book, creating it on first access.
   public final synchronized SelectionState getSelectionState(BookInfo book) {
      // Synchronized so two threads cannot both miss and create separate states for one book; the
      // first state created is the one every later call returns.
      SelectionState state = (SelectionState)this.selectionStates.get(book);
      if (state == null) {
         state = new SelectionState(this, book);
         this.selectionStates.put(book, state);
      }

      return state;
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      BookViewHolder bookHolder = (BookViewHolder)holder;
      TextView seriesView = bookHolder.seriesView;
      TextView titleView = bookHolder.titleView;
      CheckBox checkBox = bookHolder.checkBox;
      TextView lastReadView = bookHolder.lastReadView;
      TextView progressView = bookHolder.progressView;
      RatingBar ratingBar = bookHolder.ratingBar;
      TextView statusView = bookHolder.statusView;
      View markerView = bookHolder.markerView;
      View actionButton = bookHolder.actionButton;
      BookInfo book;
      // An out-of-range position gives a null book; the holder's book is cleared and its views
      // keep whatever they last showed.
      if (position >= 0 && position < this.books.size()) {
         book = (BookInfo)this.books.get(position);
      } else {
         book = null;
      }

      bookHolder.book = book;
      if (book != null) {
         bookHolder.authorsView.setText(book.authorsToString(", "));
         String title = book.getTitle();
         // A null or empty title falls back to the file name.
         if (title != null && title.length() != 0) {
            titleView.setText(book.getTitle());
         } else {
            titleView.setText(book.getFileInfo().getFileName());
         }

         seriesView.setText(book.seriesToString());
         // The series line collapses when seriesToString gives no text.
         seriesView.setVisibility(seriesView.getText().length() > 0 ? View.VISIBLE : View.GONE);
         // Ordinal 0 shows no status line, ordinals 1 to 3 pick the in-reading, finished and
         // planned strings, and any other ordinal throws.
         int ordinal = book.getReadingStatus().ordinal();
         Context context = this.context;
         String status;
         if (ordinal != 0) {
            if (ordinal != 1) {
               if (ordinal != 2) {
                  if (ordinal != 3) {
                     throw new NoWhenBranchMatchedException();
                  }

                  status = context.getString(R.string.planned);
               } else {
                  status = context.getString(R.string.finished_reading);
               }
            } else {
               status = context.getString(R.string.in_reading);
            }
         } else {
            status = null;
         }

         if (status != null) {
            statusView.setText(status);
            statusView.setVisibility(View.VISIBLE);
         } else {
            statusView.setVisibility(View.GONE);
         }

         // A rating of zero or below hides the bar.
         if (book.getRating() > 0) {
            ratingBar.setRating(book.getRating());
            ratingBar.setVisibility(View.VISIBLE);
         } else {
            ratingBar.setVisibility(View.GONE);
         }

         Bookmark lastPosition = book.getLastPosition();
         float progress;
         long timeStamp;
         if (lastPosition != null) {
            // The percent is divided by 100 here and again before formatting; a raw value of 5000
            // gives progress 50.0, the percent formatter receives 0.5 and shows 50.00% with the
            // two fraction digits set below.
            progress = lastPosition.getPercent() / 100.0F;
            timeStamp = lastPosition.getTimeStamp();
         } else {
            // Without a last position, both the progress line and the last-read date are hidden.
            timeStamp = 0L;
            progress = 0.0F;
         }

         if (progress > 0.0F) {
            NumberFormat percentFormat = NumberFormat.getPercentInstance(LocaleHelper.getLocale());
            percentFormat.setMinimumFractionDigits(2);
            progressView.setText(context.getString(R.string.reading_progress_, percentFormat.format(progress / 100)));
            progressView.setVisibility(View.VISIBLE);
         } else {
            progressView.setVisibility(View.GONE);
         }

         if (timeStamp > 0L) {
            Date date = new Date(timeStamp);
            lastReadView.setText(context.getString(R.string.last_read_at_, DateFormat.getDateInstance(DateFormat.SHORT, LocaleHelper.getLocale()).format(date)));
            lastReadView.setVisibility(View.VISIBLE);
         } else {
            lastReadView.setVisibility(View.GONE);
         }

         // When a listener is set, each row's action button gets a click listener for its own
         // book.
         if (this.actionListener != null) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new BookClickListener(this, book, 1));
         } else {
            actionButton.setVisibility(View.GONE);
         }

         if (this.markerAction != null) {
            if (ReaderUtils.isBookFileMissing(context, book)) {
               markerView.setVisibility(View.VISIBLE);
            } else {
               markerView.setVisibility(View.GONE);
            }

            markerView.setOnClickListener(new ActionClickListener(6, this));
         } else {
            markerView.setVisibility(View.GONE);
         }

         CoverLoader coverLoader = this.coverLoader;
         if (coverLoader != null) {
            // The cover is requested at 80x120 dp, converted to pixels.
            coverLoader.loadCover(book, MathKt.roundToInt(ReaderUtils.convert(80.0F, SizeUnit.DP, SizeUnit.PX)),
                  MathKt.roundToInt(ReaderUtils.convert(120.0F, SizeUnit.DP, SizeUnit.PX)), new DispatchCallback(17, bookHolder));
         }

         // In selection mode the checkbox mirrors the stored state and the action button is
         // hidden, overriding the visibility set above; the early return skips the lines below.
         if (this.selectionMode) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(this.getSelectionState(book).selected);
            actionButton.setVisibility(View.GONE);
            return;
         }

         // Outside selection mode the checkbox is hidden and the action button shown only when
         // there is a listener for it, as the check above set it.
         checkBox.setVisibility(View.GONE);
         actionButton.setVisibility(this.actionListener != null ? View.VISIBLE : View.GONE);
      }

   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
      // Inflated with attachToRoot false, so the parent's layout params apply while the recycler
      // attaches the view itself.
      View view = LayoutInflater.from(group.getContext()).inflate(R.layout.library_book_item, group, false);
      return new BookViewHolder(this, view);
   }

   public final void clearSelection() {
      // Position is counted alongside the iterator so that only rows whose selection actually
      // changes are rebound.
      Iterator iterator = this.books.iterator();

      for(int position = 0; iterator.hasNext(); ++position) {
         BookInfo book = (BookInfo)iterator.next();
         if (this.getSelectionState(book).selected) {
            this.getSelectionState(book).setSelected(false);
            this.notifyItemChanged(position);
         }
      }

   }

   public final void setSelected(int position, boolean selected) {
      BookInfo book;
      // Out-of-range positions are ignored without any notification.
      if (position >= 0 && position < this.books.size()) {
         book = (BookInfo)this.books.get(position);
      } else {
         book = null;
      }

      if (book != null) {
         this.getSelectionState(book).setSelected(selected);
         this.notifyItemChanged(position);
      }

   }

   public final void setSelectionMode(boolean selectionMode) {
      // Setting the current mode again does nothing: no rebind and no listener call.
      if (this.selectionMode != selectionMode) {
         this.selectionMode = selectionMode;
         if (!selectionMode) {
            // Leaving selection mode deselects every stored state, including states for books no
            // longer in the list.
            Iterator iterator = this.selectionStates.entrySet().iterator();

            while(iterator.hasNext()) {
               SelectionState state = (SelectionState)((Map.Entry)iterator.next()).getValue();
               if (state.selected) {
                  state.setSelected(false);
               }
            }
         }

         int size = this.books.size();
         // Every row is rebound so checkboxes and action buttons switch with the mode; the
         // listener hears of the change only after that.
         this.notifyItemRangeChanged(0, size, null);
         SelectionModeListener listener = this.selectionModeListener;
         if (listener != null) {
            listener.onSelectionModeChanged(this.selectionMode);
         }
      }

   }
}
