/*
 * Receives the book's search history once it is loaded: adds the entries to the search panel's
 * history list and redraws it. Queries searched while it loaded stay in front.
 */
package app.reader.ui;

import java.util.Collection;

import dbclient.SearchHistoryEntry;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HistoryLoadedCallback extends Lambda implements Function1 {
    public final int mode;
    public final SearchFragment fragment;

    public HistoryLoadedCallback(SearchFragment fragment, int mode) {
        super(1);
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object entries) {
        HistoryList history = fragment.searchHistory;
        if (entries != null) {
            next:
            for (Object loaded : (Collection) entries) {
                SearchHistoryEntry entry = (SearchHistoryEntry) loaded;
                for (SearchHistoryEntry known : history) {
                    if (known.text.equalsIgnoreCase(entry.text)) {
                        continue next;
                    }
                }
                history.add(entry);
            }
        }
        fragment.historyAdapter.notifyDataSetChanged();
        return Unit.INSTANCE;
    }
}
