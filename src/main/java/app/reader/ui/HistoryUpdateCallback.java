/*
 * Passes one changed search-history entry on: redraws its row in the panel's history list and saves
 * it for the book in the library database.
 */
package app.reader.ui;

import dbclient.DBServiceBinder;
import dbclient.SearchHistoryEntry;
import dbclient.ServiceCallback;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.db.DBService;
import kotlin.jvm.internal.Ref;

public final class HistoryUpdateCallback implements ServiceCallback {
    public final int mode;
    public final SearchHistoryEntry entry;
    /** True when the entry was put in front of the list, false when it replaced the one at index. */
    public final Ref.BooleanRef added;
    public final SearchFragment fragment;
    public final Ref.IntRef index;

    public HistoryUpdateCallback(SearchHistoryEntry entry, Ref.BooleanRef added, SearchFragment fragment, Ref.IntRef index, int mode) {
        this.mode = mode;
        this.entry = entry;
        this.added = added;
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public final void onServiceReady(DBServiceBinder binder) {
        SearchListAdapter adapter = fragment.historyAdapter;
        if (added.element) {
            adapter.notifyItemInserted(index.element);
        } else {
            adapter.notifyItemChanged(index.element);
        }
        BookInfo book = fragment.bookInfo;
        DBService service = binder.service;
        service.runTask(() -> service.database().saveSearchHistory(book, entry));
    }
}
