/*
 * The filter dialog's views, found once in onViewCreated.
 */
package ui;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Each getter returns null until its setter is called, so the listeners that read these views
 * depend on onViewCreated having run first.
 */
public final class FilterUiHolder {
    /**
     * Page 0 holds the category rows and page 1 the selector. CheckChangeListener checks for
     * displayed child 1 to tell whether the selector is showing.
     */
    private ViewFlipper viewFlipper;
    /**
     * Its ticked state decides whether the genre selector lists only referenced genres.
     * ClickListener reads it when a category button opens a selector.
     */
    private CheckBox cbOnlyReferenced;
    private Button btnCloseSelector;
    private Button btnClose;
    /**
     * Each category has a check box and a button side by side. The box shows whether a filter is
     * set, and the button shows the chosen value or the bare category name.
     */
    private CheckBox cbAuthor;
    private Button btnAuthor;
    private CheckBox cbSeries;
    private Button btnSeries;
    private CheckBox cbGenres;
    private Button btnGenres;
    private CheckBox cbKeywords;
    private Button btnKeywords;
    private CheckBox cbLanguage;
    private Button btnLanguage;
    private CheckBox cbStatus;
    private Button btnStatus;
    private CheckBox cbRating;
    private Button btnRating;
    /**
     * The Show button through which the dialog applies its filters to the FilterListener.
     */
    private Button btnShow;
    private ProgressBar progressIndicator;
    /**
     * The selector list. DecorationListener casts its adapter to ItemAdapter and reads the tapped
     * row from it.
     */
    private RecyclerView itemSelectionRecyclerView;

    /**
     * CheckChangeListener reads the displayed child from it on every change of the only-referenced
     * box.
     */
    public ViewFlipper getViewFlipper() {
        return viewFlipper;
    }

    public void setViewFlipper(ViewFlipper viewFlipper) {
        this.viewFlipper = viewFlipper;
    }

    public CheckBox getCbOnlyReferenced() {
        return cbOnlyReferenced;
    }

    public void setCbOnlyReferenced(CheckBox cbOnlyReferenced) {
        this.cbOnlyReferenced = cbOnlyReferenced;
    }

    public Button getBtnCloseSelector() {
        return btnCloseSelector;
    }

    public void setBtnCloseSelector(Button btnCloseSelector) {
        this.btnCloseSelector = btnCloseSelector;
    }

    public Button getBtnClose() {
        return btnClose;
    }

    public void setBtnClose(Button btnClose) {
        this.btnClose = btnClose;
    }

    public CheckBox getCbAuthor() {
        return cbAuthor;
    }

    public void setCbAuthor(CheckBox cbAuthor) {
        this.cbAuthor = cbAuthor;
    }

    public Button getBtnAuthor() {
        return btnAuthor;
    }

    public void setBtnAuthor(Button btnAuthor) {
        this.btnAuthor = btnAuthor;
    }

    public CheckBox getCbSeries() {
        return cbSeries;
    }

    public void setCbSeries(CheckBox cbSeries) {
        this.cbSeries = cbSeries;
    }

    public Button getBtnSeries() {
        return btnSeries;
    }

    public void setBtnSeries(Button btnSeries) {
        this.btnSeries = btnSeries;
    }

    public CheckBox getCbGenres() {
        return cbGenres;
    }

    public void setCbGenres(CheckBox cbGenres) {
        this.cbGenres = cbGenres;
    }

    public Button getBtnGenres() {
        return btnGenres;
    }

    public void setBtnGenres(Button btnGenres) {
        this.btnGenres = btnGenres;
    }

    public CheckBox getCbKeywords() {
        return cbKeywords;
    }

    public void setCbKeywords(CheckBox cbKeywords) {
        this.cbKeywords = cbKeywords;
    }

    public Button getBtnKeywords() {
        return btnKeywords;
    }

    public void setBtnKeywords(Button btnKeywords) {
        this.btnKeywords = btnKeywords;
    }

    public CheckBox getCbLanguage() {
        return cbLanguage;
    }

    public void setCbLanguage(CheckBox cbLanguage) {
        this.cbLanguage = cbLanguage;
    }

    public Button getBtnLanguage() {
        return btnLanguage;
    }

    public void setBtnLanguage(Button btnLanguage) {
        this.btnLanguage = btnLanguage;
    }

    public CheckBox getCbStatus() {
        return cbStatus;
    }

    public void setCbStatus(CheckBox cbStatus) {
        this.cbStatus = cbStatus;
    }

    public Button getBtnStatus() {
        return btnStatus;
    }

    public void setBtnStatus(Button btnStatus) {
        this.btnStatus = btnStatus;
    }

    public CheckBox getCbRating() {
        return cbRating;
    }

    public void setCbRating(CheckBox cbRating) {
        this.cbRating = cbRating;
    }

    public Button getBtnRating() {
        return btnRating;
    }

    public void setBtnRating(Button btnRating) {
        this.btnRating = btnRating;
    }

    public Button getBtnShow() {
        return btnShow;
    }

    public void setBtnShow(Button btnShow) {
        this.btnShow = btnShow;
    }

    public ProgressBar getProgressIndicator() {
        return progressIndicator;
    }

    public void setProgressIndicator(ProgressBar progressIndicator) {
        this.progressIndicator = progressIndicator;
    }

    /**
     * The adapter on this view supplies the type and the ids and names for a tap.
     */
    public RecyclerView getItemSelectionRecyclerView() {
        return itemSelectionRecyclerView;
    }

    public void setItemSelectionRecyclerView(RecyclerView itemSelectionRecyclerView) {
        this.itemSelectionRecyclerView = itemSelectionRecyclerView;
    }
}
