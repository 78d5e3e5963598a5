/*
 * A book's content for the reader to load: the book and the file (or archive entry) it is read from.
 */
package content;

import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.LVDocViewWrapper;

public final class ContentSource {
   public final BookInfo book;

   public ContentSource(BookInfo book) {
      this.book = book;
   }

   public final boolean load(LVDocViewWrapper docView) {
      return docView.loadDocument(this.book.getFileInfo().getPathNameWA());
   }
}
