/*
 * A shared screen action with several modes: modes
 * 4 (the filter dialog's show and close buttons) and 6 (the search panel's cancel, navigation and
 * result taps) close the dialog fragment that they were made with.
 */
package app.reader.ui;

import androidx.fragment.app.DialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DismissAction extends Lambda implements Function0 {
    public final int mode;
    public final Object target;

    public DismissAction(int mode, Object target) {
        super(0);
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // Modes 4 and 6 act alike.
        ((DialogFragment) target).dismiss();
        return Unit.INSTANCE;
    }
}
