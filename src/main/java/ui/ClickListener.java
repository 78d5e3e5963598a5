/*
 * The filter dialog's button clicks: mode 0 is the selector's Back button (back to page 0), modes
 * 1 to 7 the category buttons (author, series, genres, keywords, language, status, rating), which
 * open that category's selector, listing only referenced genres when that box is ticked (as it
 * comes back with a recreated view).
 */
package ui;

import android.view.View;

import io.gitlab.solvelia.project_s.FilterDialogFragment;

public final class ClickListener implements View.OnClickListener {
    public final FilterDialogFragment fragment;
    public final int mode;

    public ClickListener(FilterDialogFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 0) {
            fragment.showMainPage();
        } else {
            fragment.openHandbook(HandbookType.values()[mode - 1], fragment.uiHolder.getCbOnlyReferenced().isChecked());
        }
    }
}
