/*
 * The search panel's current query and options, shared by its listeners and search task.
 */
package app.reader.ui;

public final class SearchState {
    public String query = "";
    public boolean caseSensitive;
    public boolean wholeWords;
    /** Set once results (or the not-found panel) for the query have been shown. */
    public boolean searchDone;
}
