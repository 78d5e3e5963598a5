/*
 * The search panel's case box: when the user changes it while the field holds the searched query,
 * the query is searched again with the new setting. Changes made by the panel itself (flag false)
 * are left alone.
 */
package app.reader.ui;

import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import kotlin.jvm.internal.Ref;

public final class CaseSensitivityListener implements CompoundButton.OnCheckedChangeListener {
    /** True while changes to the field and the box come from the user. */
    public final Ref.BooleanRef userInput;
    public final Handler handler;
    public final SearchRunnable searchTask;
    public final SearchFragment fragment;
    public final TextInputLayout inputLayout;

    public CaseSensitivityListener(Ref.BooleanRef userInput, Handler handler, SearchRunnable searchTask, SearchFragment fragment, TextInputLayout inputLayout) {
        this.userInput = userInput;
        this.handler = handler;
        this.searchTask = searchTask;
        this.fragment = fragment;
        this.inputLayout = inputLayout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        SearchState state = fragment.state;
        EditText editText = inputLayout.getEditText();
        if (!userInput.element || !state.searchDone || editText == null || editText.length() == 0) {
            return;
        }
        state.caseSensitive = checked;
        state.query = editText.getText().toString();
        handler.removeCallbacks(searchTask);
        handler.post(searchTask);
    }
}
