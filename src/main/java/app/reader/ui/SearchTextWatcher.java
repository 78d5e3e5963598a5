/*
 * Watches the search field: once the user edits it, the results on screen no longer belong to its
 * text, so the case box stops re-running the search until the next submit. Changes made by the
 * panel itself (flag false) are left alone.
 */
package app.reader.ui;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.jvm.internal.Ref;

public final class SearchTextWatcher implements TextWatcher {
    /** True while changes to the field come from the user. */
    public final Ref.BooleanRef userInput;
    public final SearchFragment fragment;

    public SearchTextWatcher(Ref.BooleanRef userInput, SearchFragment fragment) {
        this.userInput = userInput;
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (userInput.element && !editable.toString().equals(fragment.state.query)) {
            fragment.state.searchDone = false;
        }
    }
}
