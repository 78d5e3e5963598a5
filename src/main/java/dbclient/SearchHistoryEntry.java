/*
 * One past search in a book: the text, its case and whole-word options, and when it was made.
 */
package dbclient;

public final class SearchHistoryEntry {
   public final long time;
   public final String text;
   public final boolean caseSensitive;
   public final boolean wholeWords;

   public SearchHistoryEntry(long time, String text, boolean caseSensitive, boolean wholeWords) {
      this.time = time;
      this.text = text;
      this.caseSensitive = caseSensitive;
      this.wholeWords = wholeWords;
   }
}
