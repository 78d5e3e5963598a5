/*
 * A tap on a found place in the search panel's result list: moves the reader there, then runs the
 * panel's shared dismiss action.
 */
package app.reader.ui;

import androidx.fragment.app.Fragment;

import common.ItemGestureListener;
import io.gitlab.solvelia.project_s.LVDocViewWrapper;
import io.gitlab.solvelia.project_s.ReaderView;
import io.gitlab.solvelia.project_s.SearchResultItem;
import kotlin.jvm.functions.Function0;

public final class ResultItemClickListener extends ItemGestureListener {
    public final SearchFragment fragment;
    public final Function0 dismiss;
    public final int mode;

    public ResultItemClickListener(SearchFragment fragment, Function0 dismiss, int mode) {
        this.fragment = fragment;
        this.dismiss = dismiss;
        this.mode = mode;
    }

    @Override
    public final void onSingleTap(int position) {
        LVDocViewWrapper docView = fragment.docView;
        SearchResultItem item = (SearchResultItem) fragment.results.get(position);
        synchronized (docView) {
            docView.goToPosition(item.position);
        }
        // The reader that opened the panel shows the new page.
        Fragment reader = fragment.getParentFragmentManager().findFragmentByTag(ReaderView.FRAGMENT_TAG);
        if (reader instanceof ReaderView) {
            ((ReaderView) reader).redraw(item);
        }
        dismiss.invoke();
    }
}
