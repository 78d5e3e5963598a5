/*
 * The search panel's history provider for one book: reads the book's past queries from the library
 * database through the database service.
 */
package history;

import android.content.Context;

import java.util.ArrayList;

import app.reader.ui.BackgroundThread;
import dbclient.DBServiceAccessor;
import dbclient.SearchHistoryEntry;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.db.DBService;
import kotlin.jvm.functions.Function1;

public class SearchHistoryStore extends DBServiceAccessor {
    public final BookInfo book;

    public SearchHistoryStore(Context context, BookInfo book) {
        super(context);
        this.book = book;
    }

    // Loads on the database thread, then hands the entries (newest first) to the callback on the UI thread.
    public final void loadHistory(Function1 callback) {
        runWithService(binder -> {
            DBService service = binder.service;
            service.runTask(() -> {
                ArrayList<SearchHistoryEntry> entries = service.database().loadSearchHistory(book);
                BackgroundThread.instance().postOnUiThread(() -> callback.invoke(entries), 0L);
            });
        });
    }
}
