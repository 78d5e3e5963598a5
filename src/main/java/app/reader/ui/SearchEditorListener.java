/*
 * Handles editor actions of the search field. A submit reads the case-sensitive box and the typed
 * text into the fragment's SearchState and posts the search task, while an empty submit clears the
 * results and shows the history list again. Other actions are left to the default handling.
 */
package app.reader.ui;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public final class SearchEditorListener implements TextView.OnEditorActionListener {
   public final Handler handler;
   public final SearchRunnable searchTask;
   public final SearchFragment fragment;
   public final CheckBox caseSensitiveBox;
   public final TextInputLayout inputLayout;

   public SearchEditorListener(Handler handler, SearchRunnable searchTask, SearchFragment fragment, CheckBox caseSensitiveBox, TextInputLayout inputLayout) {
      this.handler = handler;
      this.searchTask = searchTask;
      this.fragment = fragment;
      this.caseSensitiveBox = caseSensitiveBox;
      this.inputLayout = inputLayout;
   }

   @Override
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      SearchFragment fragment = this.fragment;
      SearchState state = fragment.state;
      ArrayList results = fragment.results;
      boolean submit;
      // For IME_NULL only the key-down of Enter submits, so the key release does not submit a
      // second time.
      if (actionId != EditorInfo.IME_NULL) {
         // Search or done action of the keyboard
         submit = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE;
      } else {
         // Enter key pressed down
         submit = event != null && event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_ENTER == event.getKeyCode();
      }

      if (!submit) {
         return false;
      } else {
         Handler handler = this.handler;
         SearchRunnable searchTask = this.searchTask;
         // Any still-queued run of the search task is dropped first, so one submit leaves at most
         // one pending search.
         handler.removeCallbacks(searchTask);
         state.caseSensitive = this.caseSensitiveBox.isChecked();
         EditText editText = this.inputLayout.getEditText();
         CharSequence text;
         if (editText != null) {
            text = editText.getText();
         } else {
            text = null;
         }

         // A missing edit text or empty text counts as an empty query.
         if (text != null && text.length() > 0) {
            state.query = text.toString();
            handler.post(searchTask);
         } else {
            if (!results.isEmpty()) {
               // The size is taken before clearing so that the removal notice covers every row
               // that was shown.
               int size = results.size();
               results.clear();
               fragment.resultAdapter.notifyItemRangeRemoved(0, size);
            }

            fragment.historyLayout.setVisibility(View.VISIBLE);
            fragment.resultRecyclerView.setVisibility(View.GONE);
            fragment.notFoundLayout.setVisibility(View.GONE);
         }

         // Returning true consumes the submit; false lets the view apply its default action.
         return true;
      }
   }
}
