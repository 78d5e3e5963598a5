/*
 * The orders the library lists its books in: a sort key and a direction. Ties fall back to the
 * title (the file name for books without one) in the same direction.
 */
package dbclient;

public enum BookSorting {
   TITLE_ASC(Keys.TITLE, false),
   TITLE_DESC(Keys.TITLE, true),
   AUTHOR_ASC(Keys.AUTHOR, false),
   AUTHOR_DESC(Keys.AUTHOR, true);

   /** SQL sort terms over the books table aliased "b"; %1$s stands for the direction. */
   public final String key;
   public final boolean descending;

   BookSorting(String key, boolean descending) {
      this.key = key;
      this.descending = descending;
   }

   // The ORDER BY terms for this sorting.
   public final String orderBy() {
      return String.format(this.key + ", " + Keys.TITLE + ", b.id%1$s", this.descending ? " DESC" : " ASC");
   }

   private static final class Keys {
      static final String TITLE = "COALESCE(NULLIF(b.title, ''), b.file_name) COLLATE NOCASE%1$s";
      // The first author as the book lists them.
      static final String AUTHOR = "(SELECT a.name FROM book_authors ba JOIN authors a ON a.id = ba.author_id"
            + " WHERE ba.book_id = b.id ORDER BY ba.rowid LIMIT 1) COLLATE NOCASE%1$s";
   }
}
