/*
 * Forwards a dialog button press to the Runnable stored on a DialogButton. Every mode value,
 * including any outside 0 to 6, takes the same steps: check that the button is present, then run
 * its action if one is set. The dialog and the index of the pressed button are never read. Which
 * action runs therefore depends only on the DialogButton given to the constructor.
 */
package app.reader.ui;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class ButtonClickListener implements DialogInterface.OnClickListener {
    /**
     * Only picks a switch branch. All branches behave alike, so any int gives the same result.
     */
    public final int mode;
    /**
     * Checked with checkParameter on each click, not in the constructor. A listener built with
     * null is therefore accepted and fails only when clicked.
     */
    public final DialogButton button;

    public ButtonClickListener(DialogButton button, int mode) {
        this.mode = mode;
        this.button = button;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
            {
                Intrinsics.checkNotNullParameter(this.button, "$button");
                Runnable action = this.button.action;
                // For a button with no action, a click does nothing beyond the check.
                if (action != null) {
                    action.run();
                }
            }
            break;
            case 1:
            {
                Intrinsics.checkNotNullParameter(this.button, "$button");
                Runnable action = this.button.action;
                if (action != null) {
                    action.run();
                }
            }
            break;
            case 2:
            {
                Intrinsics.checkNotNullParameter(this.button, "$button");
                Runnable action = this.button.action;
                if (action != null) {
                    action.run();
                }
            }
            break;
            case 3:
            {
                Intrinsics.checkNotNullParameter(this.button, "$button");
                Runnable action = this.button.action;
                if (action != null) {
                    action.run();
                }
            }
            break;
            case 4:
            {
                Intrinsics.checkNotNullParameter(this.button, "$button");
                Runnable action = this.button.action;
                if (action != null) {
                    action.run();
                }
            }
            break;
            case 5:
            {
                Intrinsics.checkNotNullParameter(this.button, "$button");
                Runnable action = this.button.action;
                if (action != null) {
                    action.run();
                }
            }
            break;
            case 6:
            {
                Intrinsics.checkNotNullParameter(this.button, "$button");
                Runnable action = this.button.action;
                if (action != null) {
                    action.run();
                }
            }
            break;
            default:
            {
                // The default branch repeats the same steps, so mode values above 6 or below 0
                // still run the button's action.
                Intrinsics.checkNotNullParameter(this.button, "$button");
                Runnable action = this.button.action;
                if (action != null) {
                    action.run();
                }
            }
        }
    }
}
