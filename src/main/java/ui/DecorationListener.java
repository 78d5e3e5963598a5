/*
 * Taps on the filter dialog's selector rows: the tapped item becomes the open category's filter
 * (its id; a language by name), its name goes on the category's button, the category's box is
 * ticked, and the dialog returns to page 0.
 */
package ui;

import android.widget.Button;
import android.widget.CheckBox;

import common.ItemGestureListener;
import io.gitlab.solvelia.project_s.FilterDialogFragment;
import library.FilterEntry;
import library.FilterKind;
import library.FilterSettings;

public final class DecorationListener extends ItemGestureListener {
    public final int mode;
    public final FilterDialogFragment fragment;

    public DecorationListener(int mode, FilterDialogFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onSingleTap(int position) {
        FilterUiHolder ui = fragment.uiHolder;
        ItemAdapter adapter = (ItemAdapter) ui.getItemSelectionRecyclerView().getAdapter();
        if (adapter.type == null || position >= adapter.getItemCount()) {
            return;
        }
        String id = String.valueOf(adapter.list.ids.get(position));
        String name = adapter.list.names.get(position).trim();
        FilterKind kind;
        Button button;
        CheckBox checkBox;
        switch (adapter.type) {
            case AUTHORS:
                kind = FilterKind.AUTHOR_ID;
                button = ui.getBtnAuthor();
                checkBox = ui.getCbAuthor();
                name = fragment.getString(io.gitlab.solvelia.lxreader.full.R.string.author_arg, name);
                break;
            case SERIES:
                kind = FilterKind.SERIES_ID;
                button = ui.getBtnSeries();
                checkBox = ui.getCbSeries();
                name = fragment.getString(io.gitlab.solvelia.lxreader.full.R.string.series_arg, name);
                break;
            case GENRES:
                kind = FilterKind.GENRE_ID;
                button = ui.getBtnGenres();
                checkBox = ui.getCbGenres();
                break;
            case KEYWORDS:
                kind = FilterKind.KEYWORD_ID;
                button = ui.getBtnKeywords();
                checkBox = ui.getCbKeywords();
                name = fragment.getString(io.gitlab.solvelia.lxreader.full.R.string.keyword_arg, name);
                break;
            case LANGUAGES:
                // Languages have no id kind: the filter holds the language itself.
                kind = FilterKind.LANGUAGE;
                id = name;
                button = ui.getBtnLanguage();
                checkBox = ui.getCbLanguage();
                name = fragment.getString(io.gitlab.solvelia.lxreader.full.R.string.language_arg, name);
                break;
            case STATUSES:
                kind = FilterKind.STATUS_ID;
                button = ui.getBtnStatus();
                checkBox = ui.getCbStatus();
                break;
            default:
                kind = FilterKind.RATING_ID;
                button = ui.getBtnRating();
                checkBox = ui.getCbRating();
                break;
        }
        if (fragment.filters == null) {
            fragment.filters = new FilterSettings();
        }
        fragment.filters.add(new FilterEntry(kind, id));
        button.setText(name);
        button.setGravity(8388627);
        fragment.updatingCheckboxes = true;
        checkBox.setChecked(true);
        fragment.updatingCheckboxes = false;
        fragment.showMainPage();
    }
}
