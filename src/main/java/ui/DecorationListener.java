/*
 * Taps on the filter dialog's selector rows: the tapped item becomes the open category's filter
 * (its id; a language by name), its name goes on the category's button, the category's box is
 * ticked, and the dialog returns to page 0.
 */
package ui;

import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;

import common.ItemGestureListener;
import io.gitlab.solvelia.project_s.FilterDialogFragment;
import library.FilterEntry;
import library.FilterKind;
import library.FilterSettings;

/**
 * The mode is stored but never read here; behaviour depends on the adapter's type only.
 */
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
        // Ignores taps while no category is open and taps outside the current list.
        if (adapter.type == null || position >= adapter.getItemCount()) {
            return;
        }
        // The id and the name are read by the same position from the adapter's parallel lists.
        String id = String.valueOf(adapter.list.ids.get(position));
        String name = adapter.list.names.get(position).trim();
        FilterKind kind;
        CheckBox checkBox;
        switch (adapter.type) {
            case AUTHORS:
                kind = FilterKind.AUTHOR_ID;
                checkBox = ui.getCbAuthor();
                break;
            case SERIES:
                kind = FilterKind.SERIES_ID;
                checkBox = ui.getCbSeries();
                break;
            case GENRES:
                kind = FilterKind.GENRE_ID;
                checkBox = ui.getCbGenres();
                break;
            case KEYWORDS:
                kind = FilterKind.KEYWORD_ID;
                checkBox = ui.getCbKeywords();
                break;
            case LANGUAGES:
                // Languages have no id kind: the filter holds the language itself.
                kind = FilterKind.LANGUAGE;
                id = name;
                checkBox = ui.getCbLanguage();
                break;
            case STATUSES:
                kind = FilterKind.STATUS_ID;
                checkBox = ui.getCbStatus();
                break;
            // Any other type is treated as rating.
            default:
                kind = FilterKind.RATING_ID;
                checkBox = ui.getCbRating();
                break;
        }
        // The first pick creates the filter set. Later picks add to the existing one.
        if (fragment.filters == null) {
            fragment.filters = new FilterSettings();
        }
        fragment.filters.add(new FilterEntry(kind, id));
        showName(fragment, adapter.type, name);
        // The flag tells CheckChangeListener that the dialog is writing the box itself. That
        // listener acts only on unticking, so ticking here never drops the filter that was just
        // added.
        fragment.updatingCheckboxes = true;
        checkBox.setChecked(true);
        fragment.updatingCheckboxes = false;
        // Goes back to page 0 only after the filter, the button and the box are all set.
        fragment.showMainPage();
    }

    // Puts name, with the category's *_arg label if it has one, on the category's button.
    static void showName(FilterDialogFragment fragment, HandbookType type, String name) {
        FilterUiHolder ui = fragment.uiHolder;
        Button button;
        // Genres, statuses and rating show the bare name with no label around it.
        switch (type) {
            case AUTHORS:
                button = ui.getBtnAuthor();
                name = fragment.getString(io.gitlab.solvelia.lxreader.full.R.string.author_arg, name);
                break;
            case SERIES:
                button = ui.getBtnSeries();
                name = fragment.getString(io.gitlab.solvelia.lxreader.full.R.string.series_arg, name);
                break;
            case GENRES:
                button = ui.getBtnGenres();
                break;
            case KEYWORDS:
                button = ui.getBtnKeywords();
                name = fragment.getString(io.gitlab.solvelia.lxreader.full.R.string.keyword_arg, name);
                break;
            case LANGUAGES:
                button = ui.getBtnLanguage();
                name = fragment.getString(io.gitlab.solvelia.lxreader.full.R.string.language_arg, name);
                break;
            case STATUSES:
                button = ui.getBtnStatus();
                break;
            default:
                button = ui.getBtnRating();
                break;
        }
        button.setText(name);
        // Left-aligned to show a chosen value. CheckChangeListener centres the button again when
        // the box is unticked.
        button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }
}
