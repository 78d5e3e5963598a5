/*
 * The search panel's list of past queries for the book, newest first.
 */
package app.reader.ui;

import java.util.ArrayList;

import dbclient.SearchHistoryEntry;

public final class HistoryList extends ArrayList<SearchHistoryEntry> {
    public HistoryList(int initialCapacity) {
        super(initialCapacity);
    }
}
