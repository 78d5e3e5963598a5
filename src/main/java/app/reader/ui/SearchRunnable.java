/*
 * Runs one of three search steps chosen by mode. Mode 0 records the fragment's current query in
 * the search history, passes changed entries to the history provider, and then queues mode 2 on
 * the background executor. Mode 1 passes a SearchFragmentCallback to the history provider. Mode 2
 * searches the document view for the query and posts the results back through the UI executor.
 * Modes 0 and 2 both read the query and case flag from the fragment's shared SearchState.
 */
package app.reader.ui;

import kotlin.text.StringsKt;
import dbclient.DBServiceAccessor;
import dbclient.SearchHistoryEntry;
import kotlin.jvm.internal.Ref;
import io.gitlab.solvelia.project_s.LVDocViewWrapper;
import io.gitlab.solvelia.project_s.SearchResultItem;

import java.util.Iterator;
import java.util.List;

public final class SearchRunnable implements Runnable {
    public final int mode;
    public final SearchFragment fragment;

    public SearchRunnable(SearchFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        SearchFragment fragment = this.fragment;
        switch (this.mode) {
            case 0:
                {
                    // Without book info nothing is searched and only an error is logged.
                    if (fragment.bookInfo != null) {
                        HistoryList history = fragment.searchHistory;
                        SearchState state = fragment.state;
                        // An empty query neither touches the history nor starts a search.
                        if (state.query.length() > 0) {
                            Ref.IntRef index = new Ref.IntRef();
                            String query = state.query;
                            // Finds the first history entry whose text compares equal to the query
                            // with the flag true, counting from 0; for entries a, b, c and a match
                            // on b, position ends as 1, and with no match it is -1.
                            Iterator iterator = history.iterator();
                            int position = 0;
                            while (true) {
                                if (!iterator.hasNext()) {
                                    position = -1;
                                    break;
                                }
                                int next = position + 1;
                                if (StringsKt.compareTo(((SearchHistoryEntry) iterator.next()).text, query, true) == 0) {
                                    break;
                                }
                                position = next;
                            }
                            index.element = position;
                            SearchHistoryEntry entry = new SearchHistoryEntry(System.currentTimeMillis(), state.query, state.caseSensitive, state.wholeWords);
                            Ref.BooleanRef added = new Ref.BooleanRef();
                            update: {
                                // An equal entry with the same case and whole-word options leaves
                                // the history and the provider alone, but the search below still
                                // runs.
                                if (index.element >= 0) {
                                    SearchHistoryEntry existing = history.get(index.element);
                                    // The same query with the same options is already stored.
                                    if (StringsKt.compareTo(existing.text, state.query, !state.caseSensitive) == 0
                                            && existing.caseSensitive == state.caseSensitive && existing.wholeWords == state.wholeWords) {
                                        break update;
                                    }
                                    // A differing entry is replaced in place rather than moved,
                                    // and added stays false.
                                    history.set(index.element, entry);
                                } else {
                                    // A new query goes to the front, so index 0 and added true are
                                    // what the callback receives.
                                    history.add(0, entry);
                                    index.element = 0;
                                    added.element = true;
                                }
                                DBServiceAccessor historyProvider = fragment.historyProvider;
                                // Without a provider the in-memory history still changes, but
                                // nothing is passed on.
                                if (historyProvider != null) {
                                    historyProvider.runWithService(new HistoryUpdateCallback(entry, added, fragment, index, 1));
                                }
                            }
                            // Both the duplicate and the changed case reach this point; the search
                            // itself runs as mode 2 on the background executor.
                            BackgroundThread.instance().postBackground(new SearchRunnable(fragment, 2), 0L);
                            return;
                        }
                    } else {
                        SearchFragment.log.error("Trying to search with null BookInfo instance!");
                    }
                    return;
                }
            case 1:
                {
                    DBServiceAccessor historyProvider = fragment.historyProvider;
                    if (historyProvider != null) {
                        historyProvider.runWithService(new SearchFragmentCallback(fragment, 1));
                    }
                    return;
                }
            default:
                {
                    Logger log = SearchFragment.log;
                    LVDocViewWrapper docView = fragment.docView;
                    if (docView != null) {
                        Ref.ObjectRef found = new Ref.ObjectRef();
                        SearchState state = fragment.state;
                        // At most 10000 results are collected for the query and case flag.
                        List<SearchResultItem> list = docView.findTextAll(state.query, state.caseSensitive, 10000);
                        found.element = list;
                        // An empty list is replaced by null, and a failed search also leaves null,
                        // so the UI step gets null in both cases.
                        if (list != null) {
                            if (list.isEmpty()) {
                                found.element = null;
                                log.debug("Nothing found.");
                            }
                        } else {
                            log.error("Search text failed!");
                        }
                        // The holder goes back through postUi together with the fragment, even
                        // when it holds null.
                        BackgroundThread.instance().postOnUiThread(new ShowResultsRunnable(fragment, found, 13), 0L);
                    } else {
                        log.error("docView is null!");
                    }
                    return;
                }
        }

    }
}
