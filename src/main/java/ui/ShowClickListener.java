/*
 * The filter dialog's Show button: hands the dialog's filters to its listener, then runs the
 * action it shares with the Close button (closing the dialog).
 */
package ui;

import android.view.View;

import io.gitlab.solvelia.project_s.FilterDialogFragment;
import kotlin.jvm.functions.Function0;

public final class ShowClickListener implements View.OnClickListener {
    public final FilterDialogFragment fragment;
    public final Function0 action;
    public final int mode;

    public ShowClickListener(FilterDialogFragment fragment, Function0 action, int mode) {
        this.fragment = fragment;
        this.action = action;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        FilterListener listener = fragment.listener;
        if (listener != null) {
            listener.onFiltersChanged(fragment.filters);
        }
        action.invoke();
    }
}
