/*
 * A tap on a found place in the search panel's result list: moves the reader there, then runs the
 * panel's shared dismiss action.
 */
package app.reader.ui;

import androidx.fragment.app.Fragment;

import common.ItemGestureListener;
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
        SearchResultItem item = (SearchResultItem) fragment.results.get(position);
        // The reader that opened the panel goes there through its controller, which saves the move.
        Fragment reader = fragment.getParentFragmentManager().findFragmentByTag(ReaderView.FRAGMENT_TAG);
        if (reader instanceof ReaderView) {
            ((ReaderView) reader).controller.executeCommand(DocCommand.DCMD_GO_PAGE, item.page, true, null);
        }
        dismiss.invoke();
    }
}
