/*
 * Reacts to text edits in one of three ways chosen by mode. Mode 0 stores the edited text as the
 * header font face property of a HeaderSettingsPage. Mode 1 stores a status line position taken
 * from the page's statusLinePosition. Both modes call applyChanges only when the stored value
 * changes. Any other mode ignores afterTextChanged and, as the text changes, sets the visibility
 * of the SearchView's clear button from whether the text is empty.
 */
package app.reader.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.search.SearchView;

import common.ItemGestureListener;

public final class EditableWatcher implements TextWatcher {
    public final int mode;
    /**
     * Cast to HeaderSettingsPage in modes 0 and 1 and to SearchView otherwise; a target of the
     * wrong type throws ClassCastException when the callback runs.
     */
    public final Object target;

    public EditableWatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0:
                if (editable != null) {
                    SettingsPage page = (HeaderSettingsPage) target;
                    // The write and applyChanges are skipped when the property already holds this
                    // text, so repeated callbacks with unchanged text do not reapply settings; a
                    // null editable is ignored.
                    if (!page.properties.getProperty("crengine.page.header.font.face", "").equals(editable.toString())) {
                        page.properties.setProperty("crengine.page.header.font.face", editable.toString());
                        page.applyChanges();
                    }
                }
                return;
            case 1:
                {
                    // The edited text is not read here; the value comes from the page's
                    // statusLinePosition.
                    HeaderSettingsPage page = (HeaderSettingsPage) target;
                    ReaderProperties properties = page.properties;
                    int position = 0;
                    int current = properties.getInt(0, "window.status.line");
                    int index = ItemGestureListener.positionIndex(page.statusLinePosition);
                    // Index 0 and 2 map to themselves, any other index maps to 1.
                    if (index != 0) {
                        position = 1;
                        // For example, index 2 gives position 2, and index 5 falls through to 1.
                        if (index == 2) {
                            position = 2;
                        }
                    }
                    // Only a changed position is written and applied.
                    if (current != position) {
                        page.properties.setInt(position, "window.status.line");
                        page.applyChanges();
                    }
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        switch (this.mode) {
            // Modes 0 and 1 do nothing while the text is changing.
            case 0:
            case 1:
                break;
            default:
                ((SearchView) target).findViewById(com.google.android.material.R.id.open_search_view_clear_button).setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
                break;
        }
    }

}
