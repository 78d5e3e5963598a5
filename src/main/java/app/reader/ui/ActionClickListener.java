/*
 * A click listener with several modes. Mode 6 runs
 * a book list's marker action, mode 7 invokes a shared action, and mode 10 clears a search panel's
 * history, on screen and in the library database.
 */
package app.reader.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ActionClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 6:
                ((BookListAdapter) target).markerAction.run();
                break;
            case 7:
                ((Function0) target).invoke();
                break;
            default: {
                SearchFragment fragment = (SearchFragment) target;
                int size = fragment.searchHistory.size();
                fragment.searchHistory.clear();
                fragment.historyAdapter.notifyItemRangeRemoved(0, size);
                new SearchRunnable(fragment, 1).run();
            }
        }
    }
}
