/*
 * The library jobs' view of the book catalog: a thin adapter over the library database.
 */
package catalog;

import android.content.Context;

import io.gitlab.solvelia.project_s.db.LibraryDatabase;

import java.util.Collections;

public final class BookCatalog {
    public static BookCatalog instance;
    public Context context;

    public final void init(Context context) {
        this.context = context;
    }

    /**
     * True when the catalog holds a book at this path (with archive).
     */
    public final boolean hasBook(String pathNameWA) {
        return LibraryDatabase.get(context).countByPaths(Collections.singletonList(pathNameWA)) > 0;
    }
}
