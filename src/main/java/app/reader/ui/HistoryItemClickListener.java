/*
 * A tap on a past query in the search panel's history: puts the query and its case setting into
 * the field and the box, and searches it again.
 */
package app.reader.ui;

import android.os.Handler;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import common.ItemGestureListener;
import dbclient.SearchHistoryEntry;
import kotlin.jvm.internal.Ref;

public final class HistoryItemClickListener extends ItemGestureListener {
    public final SearchFragment fragment;
    /** Set false while the field and the box are filled, so their listeners leave the change alone. */
    public final Ref.BooleanRef userInput;
    public final TextInputLayout inputLayout;
    public final CheckBox caseSensitiveBox;
    public final Handler handler;
    public final SearchRunnable searchTask;

    public HistoryItemClickListener(SearchFragment fragment, Ref.BooleanRef userInput, TextInputLayout inputLayout, CheckBox caseSensitiveBox, Handler handler, SearchRunnable searchTask) {
        this.fragment = fragment;
        this.userInput = userInput;
        this.inputLayout = inputLayout;
        this.caseSensitiveBox = caseSensitiveBox;
        this.handler = handler;
        this.searchTask = searchTask;
    }

    @Override
    public final void onSingleTap(int position) {
        SearchHistoryEntry entry = fragment.searchHistory.get(position);
        userInput.element = false;
        EditText editText = inputLayout.getEditText();
        if (editText != null) {
            editText.setText(entry.text);
        }
        caseSensitiveBox.setChecked(entry.caseSensitive);
        userInput.element = true;
        SearchState state = fragment.state;
        state.query = entry.text;
        state.caseSensitive = entry.caseSensitive;
        handler.removeCallbacks(searchTask);
        handler.post(searchTask);
    }
}
