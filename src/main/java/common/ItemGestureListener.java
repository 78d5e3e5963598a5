/*
 * Receives the taps and long presses that ItemTouchListener finds on a list's rows, by adapter
 * position. Also finds which entry of a drop-down list a text view shows.
 */
package common;

import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

public abstract class ItemGestureListener {
    public void onSingleTap(int position) {
    }

    public void onLongPress(int position) {
    }

    // The index of the view's current text among its adapter's items, -1 when none matches.
    public static int positionIndex(AutoCompleteTextView view) {
        ListAdapter adapter = view.getAdapter();
        String text = view.getText().toString();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (text.equals(String.valueOf(adapter.getItem(i)))) {
                    return i;
                }
            }
        }
        return -1;
    }
}
