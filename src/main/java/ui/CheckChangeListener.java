/*
 * The filter dialog's check boxes: mode 0 is the selector's "only referenced" box, which reopens
 * the genres with that choice; modes 1 to 7 are the category boxes (author, series, genres,
 * keywords, language, status, rating): unticking one drops that category's filter and sets its
 * button back to the bare category, unless the dialog is writing the boxes itself
 * (updatingCheckboxes).
 */
package ui;

import android.view.Gravity;
import android.widget.Button;
import android.widget.CompoundButton;

import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.FilterDialogFragment;
import library.FilterKind;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    // One kind of each category, by mode 1 to 7; FilterSettings drops the whole category.
    private static final FilterKind[] KINDS = {FilterKind.AUTHOR_ID, FilterKind.SERIES_ID, FilterKind.GENRE_ID,
            FilterKind.KEYWORD_ID, FilterKind.LANGUAGE, FilterKind.STATUS_ID, FilterKind.RATING_ID};
    private static final int[] BUTTONS = {R.id.btnAuthor, R.id.btnSeries, R.id.btnGenres, R.id.btnKeywords,
            R.id.btnLanguage, R.id.btnStatus, R.id.btnRating};
    private static final int[] LABELS = {R.string.filter_author, R.string.filter_series, R.string.filter_genre,
            R.string.filter_keyword, R.string.filter_language, R.string.filter_status, R.string.filter_rating};

    public final FilterDialogFragment fragment;
    public final int mode;

    public CheckChangeListener(FilterDialogFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (mode == 0) {
            // showMainPage unticks the box after leaving the selector: only a change on the selector counts.
            if (fragment.uiHolder.getViewFlipper().getDisplayedChild() == 1) {
                fragment.openHandbook(HandbookType.GENRES, isChecked);
            }
        } else if (!isChecked && !fragment.updatingCheckboxes && fragment.filters != null) {
            fragment.filters.removeCategory(KINDS[mode - 1]);
            Button categoryButton = fragment.requireView().findViewById(BUTTONS[mode - 1]);
            categoryButton.setText(LABELS[mode - 1]);
            categoryButton.setGravity(Gravity.CENTER);
        }
    }
}
