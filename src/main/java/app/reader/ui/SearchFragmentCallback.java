/*
 * Clears the search panel's book's search history in the library database.
 */
package app.reader.ui;

import dbclient.DBServiceBinder;
import dbclient.ServiceCallback;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.db.DBService;

public final class SearchFragmentCallback implements ServiceCallback {
    public final int mode;
    public final SearchFragment fragment;

    public SearchFragmentCallback(SearchFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onServiceReady(DBServiceBinder binder) {
        // The book is read when the service becomes ready, not when this callback is made, so the
        // clear targets whatever book the panel holds at that moment.
        BookInfo book = fragment.bookInfo;
        DBService service = binder.service;
        // The delete goes to the service's task runner, off the main thread that onServiceReady is
        // called on.
        service.runTask(() -> service.database().clearSearchHistory(book));
    }
}
