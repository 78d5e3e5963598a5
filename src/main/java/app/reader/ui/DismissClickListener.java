/*
 * A search panel button (top bar, bottom bar or cancel, told apart by mode) that runs the panel's
 * shared dismiss action.
 */
package app.reader.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class DismissClickListener implements View.OnClickListener {
    public final Function0 action;
    public final int mode;

    public DismissClickListener(Function0 action, int mode) {
        this.action = action;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        action.invoke();
    }
}
