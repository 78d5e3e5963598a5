/*
 * Receives a press on a book row's action button (BookClickListener mode 1).
 */
package app.reader.ui;

import io.gitlab.solvelia.project_s.BookInfo;

public interface BookActionListener {
   void onBookAction(BookInfo book);
}
