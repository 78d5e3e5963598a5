/*
 * Receives the book's search history once it is loaded: puts the entries into the search panel's
 * history list and redraws it.
 */
package app.reader.ui;

import java.util.Collection;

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
        HistoryList history = fragment.worker;
        history.clear();
        if (entries != null) {
            history.addAll((Collection) entries);
        }
        fragment.historyAdapter.notifyDataSetChanged();
        return Unit.INSTANCE;
    }
}
