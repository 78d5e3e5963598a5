/*
 * The UI-thread step of the text search, mode 13:
 * shows the found places in the search panel's result list, or its not-found panel when the holder
 * is empty (null).
 */
package app.reader.ui;

import android.view.View;

import java.util.List;

import kotlin.jvm.internal.Ref;

public final class ShowResultsRunnable implements Runnable {
    public final SearchFragment fragment;
    public final Ref.ObjectRef holder;
    public final int mode;

    public ShowResultsRunnable(SearchFragment fragment, Ref.ObjectRef holder, int mode) {
        this.fragment = fragment;
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public final void run() {
        SearchFragment fragment = this.fragment;
        // The panel may have been closed while the search ran.
        if (fragment.getView() == null) {
            return;
        }
        List found = (List) holder.element;
        fragment.results.clear();
        if (found != null) {
            fragment.results.addAll(found);
        }
        fragment.resultAdapter.notifyDataSetChanged();
        fragment.historyLayout.setVisibility(View.GONE);
        fragment.resultRecyclerView.setVisibility(found != null ? View.VISIBLE : View.GONE);
        fragment.notFoundLayout.setVisibility(found != null ? View.GONE : View.VISIBLE);
        fragment.state.searchDone = true;
    }
}
