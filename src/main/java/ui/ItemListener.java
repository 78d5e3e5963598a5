/*
 * The filter dialog's back key: hands it to the dialog's onBackPressed, so back on the selector
 * returns to page 0 and back on page 0 is left to the dialog (which closes).
 */
package ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import io.gitlab.solvelia.project_s.FilterDialogFragment;

public final class ItemListener implements DialogInterface.OnKeyListener {
    public final FilterDialogFragment fragment;

    public ItemListener(FilterDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || fragment.uiHolder == null) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return fragment.onBackPressed();
        }
        // The key down is kept only where the key up will be.
        return fragment.uiHolder.getViewFlipper().getDisplayedChild() != 0;
    }
}
