/*
 * The library database (library.db): the books with their files, descriptions, reading status,
 * rating and cover; their authors, keywords and genres; the last reading positions; and each
 * book's search history. Answers the library's queries: all books, a search by text, a listing
 * narrowed by filters, and the handbooks the filter dialog picks from.
 */
package io.gitlab.solvelia.project_s.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import dbclient.BookFilters;
import dbclient.BookSorting;
import dbclient.SearchHistoryEntry;
import genres.ItemTree;
import genres.TreeItem;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.Bookmark;
import io.gitlab.solvelia.project_s.FileInfo;
import library.FilterEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A single shared SQLiteOpenHelper keys each book by its path with archive. saveBook writes the
 * book row and rebuilds its author, keyword and genre links in one transaction. Every book listing
 * goes through queryBooks, which appends a WHERE clause and an ORDER BY to BOOK_COLUMNS. It then
 * rebuilds each BookInfo with extra queries for its names and genres. Methods given a BookInfo
 * prefer the id it carries and look the path up only when that id is 0.
 */
public final class LibraryDatabase extends SQLiteOpenHelper {
   /**
    * queryBooks reads these columns by index 0 to 13. The LEFT JOIN keeps books that have no saved
    * position, whose columns 11 to 13 then come back NULL.
    */
   private static final String BOOK_COLUMNS = "SELECT b.id, b.path_wa, b.size, b.create_time, b.fingerprint, b.title,"
         + " b.series, b.series_number, b.language, b.reading_status, b.rating, p.position, p.percent, p.timestamp"
         + " FROM books b LEFT JOIN last_positions p ON p.book_id = b.id";
   public static LibraryDatabase instance;
   private final Context context;

   private LibraryDatabase(Context context) {
      super(context, "library.db", null, 1);
      this.context = context;
   }

   public static synchronized LibraryDatabase get(Context context) {
      if (instance == null) {
         // Only the application context is kept, so the shared instance outlives no activity.
         instance = new LibraryDatabase(context.getApplicationContext());
      }
      return instance;
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      // path_wa is UNIQUE, so findId finds at most one row per path. The cover lives in the book
      // row and is read only by loadCover.
      db.execSQL("CREATE TABLE books (id INTEGER PRIMARY KEY AUTOINCREMENT, path_wa TEXT NOT NULL UNIQUE,"
            + " file_name TEXT, fingerprint TEXT, title TEXT, series TEXT, series_number INTEGER NOT NULL DEFAULT 0,"
            + " language TEXT, size INTEGER NOT NULL DEFAULT 0, create_time INTEGER NOT NULL DEFAULT 0,"
            + " reading_status INTEGER NOT NULL DEFAULT 0,"
            + " rating INTEGER NOT NULL DEFAULT 0, cover BLOB)");
      // Lets findByFingerprint find books by content without scanning the table.
      db.execSQL("CREATE INDEX books_fingerprint ON books (fingerprint)");
      // Names are UNIQUE with binary collation, so link can insert with CONFLICT_IGNORE and then
      // fetch the id of the existing or new row. "Smith" and "smith" are two different authors.
      db.execSQL("CREATE TABLE authors (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
      db.execSQL("CREATE TABLE book_authors (book_id INTEGER NOT NULL, author_id INTEGER NOT NULL, PRIMARY KEY (book_id, author_id))");
      db.execSQL("CREATE TABLE series (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
      db.execSQL("CREATE TABLE keywords (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
      db.execSQL("CREATE TABLE book_keywords (book_id INTEGER NOT NULL, keyword_id INTEGER NOT NULL, PRIMARY KEY (book_id, keyword_id))");
      // Genres are kept as bare codes; the genre tree maps a group id to these codes in
      // filterClause.
      db.execSQL("CREATE TABLE book_genres (book_id INTEGER NOT NULL, code TEXT NOT NULL, PRIMARY KEY (book_id, code))");
      // One row per book; writePosition replaces it on each save.
      db.execSQL("CREATE TABLE last_positions (book_id INTEGER PRIMARY KEY, position INTEGER NOT NULL,"
            + " percent INTEGER NOT NULL, timestamp INTEGER NOT NULL)");
      // One entry per text in a book, whatever its case: saving the text again replaces the entry.
      db.execSQL("CREATE TABLE search_history (book_id INTEGER NOT NULL, text TEXT NOT NULL COLLATE NOCASE,"
            + " case_sensitive INTEGER NOT NULL, whole_words INTEGER NOT NULL, time INTEGER NOT NULL, UNIQUE (book_id, text))");
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }

   // Inserts the book, or updates the row with the same path; sets and returns the book's id.
   public long saveBook(BookInfo book, byte[] coverData) {
      SQLiteDatabase db = this.getWritableDatabase();
      FileInfo file = book.getFileInfo();
      ContentValues values = new ContentValues();
      values.put("path_wa", file.getPathNameWA());
      values.put("file_name", file.getFileName());
      values.put("fingerprint", file.getFingerprint());
      values.put("title", book.getTitle());
      values.put("series", book.getSeries());
      values.put("series_number", book.getSeriesNumber());
      values.put("language", book.getLanguage());
      values.put("size", file.getSize());
      values.put("create_time", file.getCreateTime());
      // The status is stored as its ordinal and read back with values()[...], so the enum's order
      // must stay fixed.
      values.put("reading_status", book.getReadingStatus().ordinal());
      values.put("rating", book.getRating());
      // A null coverData writes NULL, also over a cover already stored when the row is updated.
      values.put("cover", coverData);
      db.beginTransaction();
      try {
         long id = findId(db, file.getPathNameWA());
         // Updating in place keeps the row id, so the rows that other tables key by book_id still
         // belong to this book.
         if (id > 0) {
            db.update("books", values, "id = ?", new String[] {String.valueOf(id)});
         } else {
            // insertOrThrow throws on failure. setTransactionSuccessful is then skipped and
            // endTransaction rolls everything back.
            id = db.insertOrThrow("books", null, values);
         }
         String[] bookArg = {String.valueOf(id)};
         // Links are deleted and written again so that names dropped from the book stop referring
         // to it. The names stay in their tables, but the handbook queries skip unreferenced ones.
         db.delete("book_authors", "book_id = ?", bookArg);
         for (String author : book.getAuthors()) {
            link(db, id, "authors", "book_authors", "author_id", author);
         }
         db.delete("book_keywords", "book_id = ?", bookArg);
         for (String keyword : book.getKeywords()) {
            link(db, id, "keywords", "book_keywords", "keyword_id", keyword);
         }
         db.delete("book_genres", "book_id = ?", bookArg);
         for (String code : book.getGenres()) {
            ContentValues genre = new ContentValues();
            genre.put("book_id", id);
            genre.put("code", code);
            // Ignoring conflicts lets a code listed twice in the book pass without error.
            db.insertWithOnConflict("book_genres", null, genre, SQLiteDatabase.CONFLICT_IGNORE);
         }
         // Books refer to a series by name, not by id. This row only gives the name an id for
         // loadSeries and the SERIES_ID filter.
         if (book.getSeries() != null && !book.getSeries().isEmpty()) {
            ContentValues series = new ContentValues();
            series.put("name", book.getSeries());
            db.insertWithOnConflict("series", null, series, SQLiteDatabase.CONFLICT_IGNORE);
         }
         // Without a position on the book, any row already in last_positions is left as it is.
         if (book.getLastPosition() != null) {
            writePosition(db, id, book.getLastPosition());
         }
         db.setTransactionSuccessful();
         book.setId(id);
         return id;
      } finally {
         db.endTransaction();
      }
   }

   public ArrayList<BookInfo> findByFingerprint(String fp) {
      // Served by the books_fingerprint index.
      return this.queryBooks("b.fingerprint = ?", new String[] {fp}, BookSorting.TITLE_ASC);
   }

   public void deleteBook(BookInfo book) {
      SQLiteDatabase db = this.getWritableDatabase();
      db.beginTransaction();
      try {
         // For a book not in the library the id is 0, which matches no row, so nothing is deleted.
         String[] bookArg = {String.valueOf(bookId(db, book))};
         db.delete("books", "id = ?", bookArg);
         // No foreign keys tie these tables to books, so each one is cleared by hand. Authors,
         // keywords and series names are kept.
         for (String table : new String[] {"book_authors", "book_keywords", "book_genres", "last_positions", "search_history"}) {
            db.delete(table, "book_id = ?", bookArg);
         }
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }
   }

   public ArrayList<BookInfo> loadAllBooks() {
      return this.queryBooks(null, new String[0], BookSorting.TITLE_ASC);
   }

   // Books whose title (or file name, for books without one), an author or the series holds the
   // text, in any case.
   public ArrayList<BookInfo> searchBooks(String text, BookSorting sorting) {
      // Backslashes are escaped first so that the backslashes added for % and _ are not doubled.
      // For example, "50%_off" becomes "%50\%\_off%". SQLite's LIKE folds case for ASCII letters
      // only.
      String pattern = "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
      // NULLIF turns an empty title into NULL, so COALESCE falls back to file_name. The same
      // pattern is bound to all three placeholders.
      return this.queryBooks("COALESCE(NULLIF(b.title, ''), b.file_name) LIKE ? ESCAPE '\\' OR b.series LIKE ? ESCAPE '\\'"
            + " OR EXISTS (SELECT 1 FROM book_authors ba JOIN authors a ON a.id = ba.author_id"
            + " WHERE ba.book_id = b.id AND a.name LIKE ? ESCAPE '\\')", new String[] {pattern, pattern, pattern}, sorting);
   }

   // Books that pass every filter entry; no filters lists them all.
   public ArrayList<BookInfo> listBooks(BookSorting sorting, BookFilters filters) {
      // clauses and args grow side by side. Each clause's arguments are appended in the order of
      // its ? marks, so joining the clauses with AND keeps them lined up.
      ArrayList<String> clauses = new ArrayList<>();
      ArrayList<String> args = new ArrayList<>();
      if (filters != null) {
         for (FilterEntry entry : filters) {
            clauses.add(this.filterClause(entry, args));
         }
      }
      // No filters, or an empty set, gives a null WHERE, which lists all books.
      return this.queryBooks(clauses.isEmpty() ? null : TextUtils.join(" AND ", clauses), args.toArray(new String[0]), sorting);
   }

   private String filterClause(FilterEntry entry, ArrayList<String> args) {
      // Each case adds one argument, except GENRE_ID, which adds one per code. The default case
      // covers the rating.
      switch (entry.kind) {
      case AUTHOR_ID:
         args.add(entry.value);
         return "EXISTS (SELECT 1 FROM book_authors ba WHERE ba.book_id = b.id AND ba.author_id = ?)";
      case AUTHOR_NAME:
         args.add(entry.value);
         return "EXISTS (SELECT 1 FROM book_authors ba JOIN authors a ON a.id = ba.author_id"
               + " WHERE ba.book_id = b.id AND a.name = ? COLLATE NOCASE)";
      case SERIES_ID:
         args.add(entry.value);
         // An unknown id makes the subquery NULL, so the comparison matches no book.
         return "b.series = (SELECT name FROM series WHERE id = ?)";
      case SERIES_NAME:
         args.add(entry.value);
         return "b.series = ? COLLATE NOCASE";
      case GENRE_ID: {
         // A genre group stands for itself and every genre under it.
         if (ItemTree.instance == null) {
            // The shared genre tree is built on first use with this helper's application context.
            ItemTree.instance = new ItemTree();
            ItemTree.instance.init(this.context);
         }
         // The value must be a number; Long.parseLong throws on anything else.
         TreeItem item = ItemTree.instance.findById(Long.parseLong(entry.value));
         ArrayList<String> codes = new ArrayList<>();
         if (item != null) {
            // For example, a group whose children carry codes "a" and "b" yields the clause
            // "g.code IN (?, ?)" with two arguments.
            addCodes(item, codes);
         }
         if (codes.isEmpty()) {
            // A constant false clause: joined with AND, it leaves the listing empty.
            return "0";
         }
         args.addAll(codes);
         return "EXISTS (SELECT 1 FROM book_genres g WHERE g.book_id = b.id AND g.code IN ("
               + TextUtils.join(", ", Collections.nCopies(codes.size(), "?")) + "))";
      }
      case KEYWORD_ID:
         args.add(entry.value);
         return "EXISTS (SELECT 1 FROM book_keywords bk WHERE bk.book_id = b.id AND bk.keyword_id = ?)";
      case KEYWORD_NAME:
         args.add(entry.value);
         return "EXISTS (SELECT 1 FROM book_keywords bk JOIN keywords k ON k.id = bk.keyword_id"
               + " WHERE bk.book_id = b.id AND k.name = ? COLLATE NOCASE)";
      case LANGUAGE:
         args.add(entry.value);
         return "b.language = ? COLLATE NOCASE";
      case STATUS_ID:
         args.add(entry.value);
         // The value arrives as a string; the column's integer affinity makes SQLite compare it as
         // a number.
         return "b.reading_status = ?";
      default:
         args.add(entry.value);
         return "b.rating = ?";
      }
   }

   /**
    * Walks depth first, adding an item's code before its children's. A group with no code of its
    * own adds only its descendants.
    */
   private static void addCodes(TreeItem item, ArrayList<String> codes) {
      if (item.code != null) {
         codes.add(item.code);
      }
      if (item.children != null) {
         for (TreeItem child : item.children) {
            addCodes(child, codes);
         }
      }
   }

   public boolean hasBooks() {
      return DatabaseUtils.queryNumEntries(this.getReadableDatabase(), "books") > 0;
   }

   // How many of the paths (with archive) are books of the library.
   public int countByPaths(List<String> pathNamesWA) {
      // An empty list answers 0 without a query.
      if (pathNamesWA.isEmpty()) {
         return 0;
      }
      // Each matching row counts once, so a path listed twice still counts 1.
      return (int)DatabaseUtils.longForQuery(this.getReadableDatabase(), "SELECT COUNT(*) FROM books WHERE path_wa IN ("
            + TextUtils.join(", ", Collections.nCopies(pathNamesWA.size(), "?")) + ")", pathNamesWA.toArray(new String[0]));
   }

   public byte[] loadCover(BookInfo book) {
      try (Cursor c = this.getReadableDatabase().rawQuery("SELECT cover FROM books WHERE path_wa = ?",
            new String[] {book.getFileInfo().getPathNameWA()})) {
         // Returns null both when no row has the path and when the row has no cover.
         return c.moveToFirst() && !c.isNull(0) ? c.getBlob(0) : null;
      }
   }

   public void saveLastPosition(BookInfo book, Bookmark position) {
      SQLiteDatabase db = this.getWritableDatabase();
      // Uses the carried id if it has one, else the id looked up by path.
      long id = bookId(db, book);
      // A book outside the library (opened from the file browser) keeps no position.
      if (id > 0) {
         writePosition(db, id, position);
      }
   }

   public void setReadingStatus(BookInfo book, BookInfo.ReadingStatus status) {
      // The row is found by path. For a book outside the library no row changes, yet the object
      // below is still updated.
      this.updateBook(book, "reading_status", status.ordinal());
      book.setReadingStatus(status);
   }

   public void setRating(BookInfo book, int rating) {
      this.updateBook(book, "rating", rating);
      book.setRating(rating);
   }

   private void updateBook(BookInfo book, String column, int value) {
      ContentValues values = new ContentValues();
      values.put(column, value);
      this.getWritableDatabase().update("books", values, "path_wa = ?", new String[] {book.getFileInfo().getPathNameWA()});
   }

   // Handbooks for the filter dialog: what the books refer to, id to name, ordered by name.
   public LinkedHashMap<Long, String> loadAuthors() {
      return this.loadHandbook("SELECT id, name FROM authors WHERE id IN (SELECT author_id FROM book_authors) ORDER BY name COLLATE NOCASE");
   }

   public LinkedHashMap<Long, String> loadSeries() {
      // The series table keeps names no book uses any more, so only names some book still carries
      // are listed.
      return this.loadHandbook("SELECT id, name FROM series WHERE name IN (SELECT series FROM books) ORDER BY name COLLATE NOCASE");
   }

   public LinkedHashMap<Long, String> loadKeywords() {
      return this.loadHandbook("SELECT id, name FROM keywords WHERE id IN (SELECT keyword_id FROM book_keywords) ORDER BY name COLLATE NOCASE");
   }

   // Languages have no ids of their own: they are numbered in name order.
   public LinkedHashMap<Long, String> loadLanguages() {
      LinkedHashMap<Long, String> items = new LinkedHashMap<>();
      try (Cursor c = this.getReadableDatabase().rawQuery("SELECT DISTINCT language FROM books"
            + " WHERE language IS NOT NULL AND language <> '' ORDER BY language COLLATE NOCASE", null)) {
         while (c.moveToNext()) {
            // Keys are 0, 1, 2 and so on in name order, so they shift whenever a language comes or
            // goes.
            items.put((long)items.size(), c.getString(0));
         }
      }
      return items;
   }

   public HashSet<String> loadReferencedGenres() {
      return new HashSet<>(loadStrings(this.getReadableDatabase(), "SELECT DISTINCT code FROM book_genres", null));
   }

   // The book's past searches, newest first.
   public ArrayList<SearchHistoryEntry> loadSearchHistory(BookInfo book) {
      ArrayList<SearchHistoryEntry> entries = new ArrayList<>();
      SQLiteDatabase db = this.getReadableDatabase();
      try (Cursor c = db.rawQuery("SELECT time, text, case_sensitive, whole_words FROM search_history WHERE book_id = ? ORDER BY time DESC",
            new String[] {String.valueOf(bookId(db, book))})) {
         while (c.moveToNext()) {
            entries.add(new SearchHistoryEntry(c.getLong(0), c.getString(1), c.getInt(2) != 0, c.getInt(3) != 0));
         }
      }
      return entries;
   }

   public void saveSearchHistory(BookInfo book, SearchHistoryEntry entry) {
      SQLiteDatabase db = this.getWritableDatabase();
      long id = bookId(db, book);
      // A book outside the library keeps no history.
      if (id == 0) {
         return;
      }
      ContentValues values = new ContentValues();
      values.put("book_id", id);
      values.put("text", entry.text);
      values.put("case_sensitive", entry.caseSensitive ? 1 : 0);
      values.put("whole_words", entry.wholeWords ? 1 : 0);
      values.put("time", entry.time);
      // The replaced row takes the new time, so repeating a search moves it to the top of the
      // newest-first list.
      db.insertWithOnConflict("search_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
   }

   public void clearSearchHistory(BookInfo book) {
      SQLiteDatabase db = this.getWritableDatabase();
      db.delete("search_history", "book_id = ?", new String[] {String.valueOf(bookId(db, book))});
   }

   private ArrayList<BookInfo> queryBooks(String where, String[] args, BookSorting sorting) {
      SQLiteDatabase db = this.getReadableDatabase();
      ArrayList<BookInfo> books = new ArrayList<>();
      // The ORDER BY comes from sorting and is pasted into the SQL; only the WHERE values are
      // bound as arguments.
      String sql = BOOK_COLUMNS + (where != null ? " WHERE " + where : "") + " ORDER BY " + sorting.orderBy();
      try (Cursor c = db.rawQuery(sql, args)) {
         while (c.moveToNext()) {
            // The path string alone leaves an archive entry with size and time 0. These setters
            // put the stored values in, also over what a plain file's constructor read from disk.
            FileInfo file = new FileInfo(c.getString(1));
            file.setSize(c.getLong(2));
            file.setCreateTime(c.getLong(3));
            file.setFingerprint(c.getString(4));
            BookInfo book = new BookInfo(file);
            long id = c.getLong(0);
            book.setId(id);
            book.setTitle(c.getString(5));
            book.setSeries(c.getString(6));
            book.setSeriesNumber(c.getInt(7));
            book.setLanguage(c.getString(8));
            book.setReadingStatus(BookInfo.ReadingStatus.values()[c.getInt(9)]);
            book.setRating(c.getInt(10));
            // A NULL position means the LEFT JOIN found no saved position for this book.
            if (!c.isNull(11)) {
               Bookmark position = new Bookmark();
               position.setPosition(c.getInt(11));
               position.setPercent(c.getInt(12));
               position.setTimeStamp(c.getLong(13));
               book.setLastPosition(position);
            }
            String[] bookArg = {String.valueOf(id)};
            book.setAuthors(loadStrings(db, "SELECT a.name FROM book_authors ba JOIN authors a ON a.id = ba.author_id"
                  + " WHERE ba.book_id = ? ORDER BY ba.rowid", bookArg));
            book.setKeywords(loadStrings(db, "SELECT k.name FROM book_keywords bk JOIN keywords k ON k.id = bk.keyword_id"
                  + " WHERE bk.book_id = ? ORDER BY bk.rowid", bookArg));
            book.setGenres(loadStrings(db, "SELECT code FROM book_genres WHERE book_id = ? ORDER BY rowid", bookArg));
            books.add(book);
         }
      }
      return books;
   }

   private LinkedHashMap<Long, String> loadHandbook(String sql) {
      LinkedHashMap<Long, String> items = new LinkedHashMap<>();
      try (Cursor c = this.getReadableDatabase().rawQuery(sql, null)) {
         while (c.moveToNext()) {
            // LinkedHashMap keeps the order the SQL gave.
            items.put(c.getLong(0), c.getString(1));
         }
      }
      return items;
   }

   private static ArrayList<String> loadStrings(SQLiteDatabase db, String sql, String[] args) {
      ArrayList<String> values = new ArrayList<>();
      try (Cursor c = db.rawQuery(sql, args)) {
         while (c.moveToNext()) {
            values.add(c.getString(0));
         }
      }
      return values;
   }

   // Adds the name to its table if new, and links it to the book.
   private static void link(SQLiteDatabase db, long bookId, String table, String linkTable, String column, String name) {
      ContentValues values = new ContentValues();
      values.put("name", name);
      // After this insert the name exists, whether it was just added or already there, so the
      // following lookup always finds an id.
      db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
      long nameId = DatabaseUtils.longForQuery(db, "SELECT id FROM " + table + " WHERE name = ?", new String[] {name});
      ContentValues link = new ContentValues();
      link.put("book_id", bookId);
      link.put(column, nameId);
      // Ignoring conflicts makes a name repeated in the book's list link only once.
      db.insertWithOnConflict(linkTable, null, link, SQLiteDatabase.CONFLICT_IGNORE);
   }

   private static void writePosition(SQLiteDatabase db, long bookId, Bookmark position) {
      ContentValues values = new ContentValues();
      values.put("book_id", bookId);
      values.put("position", position.getPosition());
      values.put("percent", position.getPercent());
      values.put("timestamp", position.getTimeStamp());
      // Replacing on the book_id primary key overwrites the book's earlier position.
      db.insertWithOnConflict("last_positions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
   }

   // The book's row id, 0 when the path is not in the library.
   private static long findId(SQLiteDatabase db, String pathNameWA) {
      try (Cursor c = db.rawQuery("SELECT id FROM books WHERE path_wa = ?", new String[] {pathNameWA})) {
         return c.moveToFirst() ? c.getLong(0) : 0;
      }
   }

   // The id the book carries, or the one its path has in the library.
   private static long bookId(SQLiteDatabase db, BookInfo book) {
      return book.getId() > 0 ? book.getId() : findId(db, book.getFileInfo().getPathNameWA());
   }
}
