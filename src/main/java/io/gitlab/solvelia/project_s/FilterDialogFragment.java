/*
 * Shows a two-page filter editor for the library, either as a sized dialog or embedded, built on a
 * ViewFlipper. Page 0 holds one checkbox and one button per filter category, and page 1 is a
 * RecyclerView item selector. On creation the fragment takes or restores its FilterSettings.
 * onViewCreated then binds the views into a FilterUiHolder, replays the current filters onto the
 * buttons and checkboxes through applyFilters, and attaches numbered listeners. openHandbook
 * slides to the selector and requests a category's items, while showMainPage and onBackPressed
 * slide back. Each category's items are cached in a SelectionList guarded by a loaded flag, filled
 * locally (genre tree, statuses, ratings) or through the ItemLoader, with the progress bar shown
 * during loads.
 */
package io.gitlab.solvelia.project_s;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import insets.InsetsListener;

import kotlin.jvm.functions.Function1;


import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import ui.BackHandler;
import ui.CheckChangeListener;
import ui.ClickListener;
import ui.DecorationListener;
import ui.FilterListener;
import ui.FilterUiHolder;
import ui.HandbookRef;
import ui.HandbookType;
import ui.ItemAdapter;
import ui.ItemCallback;
import ui.ItemListener;
import ui.LoaderCallback;
import ui.ShowClickListener;

import library.FilterEntry;
import library.FilterKind;
import library.FilterSettings;
import library.ItemLoader;
import library.SelectionList;

import genres.ItemTree;
import genres.TreeItem;

import widget.ItemTouchListener;

import androidx.core.view.ViewCompat;

import app.reader.ui.ActionClickListener;
import app.reader.ui.DismissAction;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements BackHandler through onBackPressed, which leaves the selector page first and only
 * reports the press as unhandled once page 0 is showing.
 */
public final class FilterDialogFragment extends DialogFragment implements BackHandler {
    /**
     * Holds every view looked up in onViewCreated and stays null until then. Every method that
     * touches the UI ends in the "uiHolder" throw branch if it is called earlier, so applyFilters,
     * openHandbook, the progress helpers and the loaders must only run after the view exists.
     */
    public FilterUiHolder uiHolder;

    /**
     * Current filter entries, set by the two-argument constructor or restored in onCreate and
     * written back in onSaveInstanceState. When it is null, applyFilters changes nothing.
     */
    public FilterSettings filters;
    /**
     * Source for the lists that cannot be built locally. It is never saved, so after recreation
     * through the no-argument constructor it is null and every loader-based branch skips its load
     * request.
     */
    public ItemLoader loader;

    /**
     * One cached list per category, filled once and then handed straight to callbacks. They are
     * final, so they are only ever cleared and refilled in place, never replaced.
     */
    public final SelectionList authors;
    public final SelectionList series;
    public final SelectionList genres;
    public final SelectionList languages;
    public final SelectionList keywords;
    public final SelectionList referencedGenres;
    public final SelectionList statuses;
    public final SelectionList ratings;

    /**
     * When a flag is true, the matching load path calls back at once with the cached list instead
     * of clearing and rebuilding it. useStatusesHandbook and useRatingHandbook set their own flags after
     * filling.
     */
    public boolean authorsLoaded;
    public boolean seriesLoaded;
    public boolean genresLoaded;
    public boolean languagesLoaded;
    public boolean keywordsLoaded;
    public boolean referencedGenresLoaded;
    public boolean statusesLoaded;
    public boolean ratingsLoaded;

    /**
     * True only while applyFilters writes the checkbox states; it is set back to false just before
     * applyFilters returns normally.
     */
    public boolean updatingCheckboxes;

    public long authorId;
    public long seriesId;
    public long genreId;
    public long languageId;
    public long keywordId;
    public long statusId;
    public long ratingId;

    public FilterListener listener;
    /**
     * Created once per fragment by the initializer with a reference back to this fragment.
     */
    public final ItemListener itemListener;

    /**
     * Backing list of the selector RecyclerView, shared with the ItemAdapter created in
     * onViewCreated. openHandbook empties it, and tells the adapter, before requesting the next
     * handbook.
     */
    public final ArrayList items;

    /**
     * Read from the "asDialog" argument in onCreate. Only when it is true does onStart resize the
     * dialog window.
     */
    public boolean asDialog;

    {
        // The instance initializer runs before either constructor body, so the lists, ids,
        // itemListener and items exist even when the no-argument constructor delegates to the
        // two-argument one.
        authors = new SelectionList(false);
        series = new SelectionList(false);
        // The genres list is the only one built with true; it is the list that receives the
        // indented tree entries from appendTreeItem.
        genres = new SelectionList(true);
        languages = new SelectionList(false);
        keywords = new SelectionList(false);
        referencedGenres = new SelectionList(false);
        statuses = new SelectionList(false);
        ratings = new SelectionList(false);

        // Every id starts at -1, a value that none of the status or rating keys (0 to 5) uses.
        authorId = -1;
        seriesId = -1;
        genreId = -1;
        languageId = -1;
        keywordId = -1;
        statusId = -1;
        ratingId = -1;

        itemListener = new ItemListener(this);

        items = new ArrayList();
    }

    /**
     * A public no-argument constructor is required for the system to recreate the fragment. Both
     * fields start null here, and onCreate then restores filters from the saved bundle while
     * loader stays null.
     */
    public FilterDialogFragment() {
        this(null, null);
    }

    /**
     * Runs after onCreateView has inflated the layout, and the order of its steps matters.
     * uiHolder must be filled before applyFilters, which reads it throughout. applyFilters runs
     * before any checkbox listener is attached, so the checked states it writes cannot reach those
     * listeners. Only afterwards are insets, click and check listeners, and the selector list set
     * up.
     */
    @Override
    public final void onViewCreated(View contentView, Bundle bundle) {
        Intrinsics.checkNotNullParameter(contentView, "contentView");
        // A fresh holder on every view creation, so a recreated view never keeps references to the
        // widgets of a previous one.
        uiHolder = new FilterUiHolder();

        // Each lookup is passed to Intrinsics.checkNotNullExpressionValue with the text "findViewById(...)" before it is cast and
        // stored. The casts assume the library_filter layout declares these ids with exactly these
        // widget types.
        View findViewById = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.viewFlipper);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        uiHolder.setViewFlipper((ViewFlipper) findViewById);
        View findViewById2 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.cbOnlyReferenced);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        uiHolder.setCbOnlyReferenced((CheckBox) findViewById2);
        View findViewById3 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.btnCloseSelector);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        uiHolder.setBtnCloseSelector((Button) findViewById3);
        View findViewById4 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.btnClose);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        uiHolder.setBtnClose((Button) findViewById4);
        View findViewById5 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.cbAuthor);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
        uiHolder.setCbAuthor((CheckBox) findViewById5);
        View findViewById6 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.btnAuthor);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(...)");
        uiHolder.setBtnAuthor((Button) findViewById6);
        View findViewById7 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.cbSeries);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "findViewById(...)");
        uiHolder.setCbSeries((CheckBox) findViewById7);
        View findViewById8 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.btnSeries);
        Intrinsics.checkNotNullExpressionValue(findViewById8, "findViewById(...)");
        uiHolder.setBtnSeries((Button) findViewById8);
        View findViewById9 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.cbGenres);
        Intrinsics.checkNotNullExpressionValue(findViewById9, "findViewById(...)");
        uiHolder.setCbGenres((CheckBox) findViewById9);
        View findViewById10 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.btnGenres);
        Intrinsics.checkNotNullExpressionValue(findViewById10, "findViewById(...)");
        uiHolder.setBtnGenres((Button) findViewById10);
        View findViewById11 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.cbKeywords);
        Intrinsics.checkNotNullExpressionValue(findViewById11, "findViewById(...)");
        uiHolder.setCbKeywords((CheckBox) findViewById11);
        View findViewById12 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.btnKeywords);
        Intrinsics.checkNotNullExpressionValue(findViewById12, "findViewById(...)");
        uiHolder.setBtnKeywords((Button) findViewById12);
        View findViewById13 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.cbLanguage);
        Intrinsics.checkNotNullExpressionValue(findViewById13, "findViewById(...)");
        uiHolder.setCbLanguage((CheckBox) findViewById13);
        View findViewById14 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.btnLanguage);
        Intrinsics.checkNotNullExpressionValue(findViewById14, "findViewById(...)");
        uiHolder.setBtnLanguage((Button) findViewById14);
        View findViewById15 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.cbStatus);
        Intrinsics.checkNotNullExpressionValue(findViewById15, "findViewById(...)");
        uiHolder.setCbStatus((CheckBox) findViewById15);
        View findViewById16 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.btnStatus);
        Intrinsics.checkNotNullExpressionValue(findViewById16, "findViewById(...)");
        uiHolder.setBtnStatus((Button) findViewById16);
        View findViewById17 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.cbRating);
        Intrinsics.checkNotNullExpressionValue(findViewById17, "findViewById(...)");
        uiHolder.setCbRating((CheckBox) findViewById17);
        View findViewById18 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.btnRating);
        Intrinsics.checkNotNullExpressionValue(findViewById18, "findViewById(...)");
        uiHolder.setBtnRating((Button) findViewById18);
        View findViewById19 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.btnShow);
        Intrinsics.checkNotNullExpressionValue(findViewById19, "findViewById(...)");
        uiHolder.setBtnShow((Button) findViewById19);
        View findViewById20 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.progressIndicator);
        Intrinsics.checkNotNullExpressionValue(findViewById20, "findViewById(...)");
        uiHolder.setProgressIndicator((ProgressBar) findViewById20);
        View findViewById21 = contentView.findViewById(io.gitlab.solvelia.lxreader.full.R.id.itemSelectionRecyclerView);
        Intrinsics.checkNotNullExpressionValue(findViewById21, "findViewById(...)");
        uiHolder.setItemSelectionRecyclerView((RecyclerView) findViewById21);

        applyFilters();

        InsetsListener insetsListener = new InsetsListener(3);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, insetsListener);

        // One DismissAction, built with this fragment, is shared by btnClose (wrapped in an ActionClickListener)
        // and btnShow (through ShowClickListener), so both buttons receive the same instance.
        DismissAction showAction = new DismissAction(4, this);

        // The integer given to each ClickListener and CheckChangeListener tells the listeners
        // apart. 0 serves the selector controls (btnCloseSelector and cbOnlyReferenced), and the
        // checkbox and button of one category share a number, from 1 for author up to 7 for
        // rating.
        uiHolder.getBtnCloseSelector().setOnClickListener(new ClickListener(this, 0));
        uiHolder.getBtnClose().setOnClickListener(new ActionClickListener(7, showAction));
        uiHolder.getCbOnlyReferenced().setOnCheckedChangeListener(new CheckChangeListener(this, 0));
        uiHolder.getCbAuthor().setOnCheckedChangeListener(new CheckChangeListener(this, 1));
        uiHolder.getBtnAuthor().setOnClickListener(new ClickListener(this, 1));
        uiHolder.getCbSeries().setOnCheckedChangeListener(new CheckChangeListener(this, 2));
        uiHolder.getBtnSeries().setOnClickListener(new ClickListener(this, 2));
        uiHolder.getCbGenres().setOnCheckedChangeListener(new CheckChangeListener(this, 3));
        uiHolder.getBtnGenres().setOnClickListener(new ClickListener(this, 3));
        uiHolder.getCbKeywords().setOnCheckedChangeListener(new CheckChangeListener(this, 4));
        uiHolder.getBtnKeywords().setOnClickListener(new ClickListener(this, 4));
        uiHolder.getCbLanguage().setOnCheckedChangeListener(new CheckChangeListener(this, 5));
        uiHolder.getBtnLanguage().setOnClickListener(new ClickListener(this, 5));
        uiHolder.getCbStatus().setOnCheckedChangeListener(new CheckChangeListener(this, 6));
        uiHolder.getBtnStatus().setOnClickListener(new ClickListener(this, 6));
        uiHolder.getCbRating().setOnCheckedChangeListener(new CheckChangeListener(this, 7));
        uiHolder.getBtnRating().setOnClickListener(new ClickListener(this, 7));
        RecyclerView layoutRecyclerView = uiHolder.getItemSelectionRecyclerView();
        layoutRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        uiHolder.getItemSelectionRecyclerView().addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // The adapter wraps the same items list that openHandbook clears, so changes made to that
        // list must be followed by an adapter notification.
        uiHolder.getItemSelectionRecyclerView().setAdapter(new ItemAdapter(items, 2));
        RecyclerView itemSelectionRecyclerView = uiHolder.getItemSelectionRecyclerView();
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        // Its listener field is set to a DecorationListener bound to this fragment before the
        // touch listener is registered on the selector RecyclerView.
        ItemTouchListener touchListener = new ItemTouchListener(requireContext, false);
        touchListener.listener = new DecorationListener(2, this);
        itemSelectionRecyclerView.addOnItemTouchListener(touchListener);

        // Gets the same showAction as btnClose, plus the extra argument 2.
        uiHolder.getBtnShow().setOnClickListener(new ShowClickListener(this, showAction, 2));
    }

    /**
     * Replays the stored filters onto page 0. Each entry is dispatched on the ordinal of its kind,
     * then either writes its value straight into a category button through a format string or
     * builds an ItemCallback and gives it that category's list, loading the list first when
     * needed. A category seen at least once gets its checkbox ticked, and all others are unticked.
     * For example, a single entry of ordinal 2 with value "X" sets the series button text to
     * series_arg formatted with "X" and leaves only the series checkbox ticked.
     */
    public final void applyFilters() {
        int resId;
        int authorResId;
        String string;
        FilterSettings filterSettings = filters;
        if (filterSettings != null) {
            boolean authorChecked = false;
            boolean seriesChecked = false;
            boolean genresChecked = false;
            boolean keywordsChecked = false;
            boolean languageChecked = false;
            boolean statusChecked = false;
            boolean ratingChecked = false;
            // Entries are handled in iteration order, so two text entries for the same button
            // leave it showing the later value.
            for (FilterEntry filterEntry : filterSettings) {
                FilterKind kind = filterEntry.kind;
                String value = filterEntry.value;
                // Ordinals 0, 2, 5 and 7 carry display text for the author, series, keywords and
                // language buttons. Ordinals 1, 3 and 6 need the author, series or keyword list
                // from the ItemLoader. 4, 8 and 9 go through useGenresHandbook, useStatusesHandbook and
                // useRatingHandbook. Any other ordinal is ignored.
                switch (kind.ordinal()) {
                    case 0:
                        FilterUiHolder filterUiHolder = uiHolder;
                        authorResId = io.gitlab.solvelia.lxreader.full.R.string.author_arg;
                        if (filterUiHolder != null) {
                            Button btnAuthor = filterUiHolder.getBtnAuthor();
                            string = requireContext().getString(authorResId, value);
                            btnAuthor.setText(string);
                            FilterUiHolder filterUiHolder2 = uiHolder;
                            if (filterUiHolder2 != null) {
                                // Gravity is changed only on buttons that received a value, so
                                // untouched buttons keep the gravity their layout gave them.
                                filterUiHolder2.getBtnAuthor().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                                authorChecked = true;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                            throw null;
                        }
                        break;
                    case 1:
                        ItemCallback itemCallback = new ItemCallback(filterEntry, this, 0);
                        // If the author list is cached, the callback gets it synchronously.
                        // Otherwise the progress bar is shown and the loader receives a
                        // LoaderCallback (tag 0) that carries this ItemCallback. With a null
                        // loader, no request is made.
                        if (authorsLoaded) {
                            itemCallback.invoke(authors);
                        } else {
                            showProgress();
                            ItemLoader itemLoader2 = loader;
                            if (itemLoader2 != null) {
                                itemLoader2.load(new LoaderCallback(this, itemCallback, 0));
                            }
                        }
                        // The checkbox is ticked at once, whether or not the list has arrived yet.
                        authorChecked = true;
                        break;
                    case 2:
                        FilterUiHolder filterUiHolder3 = uiHolder;
                        resId = io.gitlab.solvelia.lxreader.full.R.string.series_arg;
                        if (filterUiHolder3 != null) {
                            Button btnSeries = filterUiHolder3.getBtnSeries();
                            string = requireContext().getString(resId, value);
                            btnSeries.setText(string);
                            FilterUiHolder filterUiHolder4 = uiHolder;
                            if (filterUiHolder4 != null) {
                                filterUiHolder4.getBtnSeries().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                                seriesChecked = true;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                            throw null;
                        }
                        break;
                    // Same cache-or-load pattern as the author list, with ItemCallback tag 1 and
                    // LoaderCallback tag 5.
                    case 3:
                        ItemCallback itemCallback2 = new ItemCallback(filterEntry, this, 1);
                        if (seriesLoaded) {
                            itemCallback2.invoke(series);
                            seriesChecked = true;
                        } else {
                            showProgress();
                            ItemLoader itemLoader3 = loader;
                            if (itemLoader3 != null) {
                                itemLoader3.load(new LoaderCallback(this, itemCallback2, 5));
                            }
                            seriesChecked = true;
                        }
                        break;
                    case 4:
                        // useGenresHandbook itself decides between the cached list and a rebuild, so this
                        // branch only supplies the ItemCallback (tag 2).
                        useGenresHandbook(new ItemCallback(filterEntry, this, 2));
                        genresChecked = true;
                        break;
                    case 5:
                        FilterUiHolder filterUiHolder5 = uiHolder;
                        resId = io.gitlab.solvelia.lxreader.full.R.string.keyword_arg;
                        if (filterUiHolder5 != null) {
                            Button btnKeywords = filterUiHolder5.getBtnKeywords();
                            string = requireContext().getString(resId, value);
                            btnKeywords.setText(string);
                            FilterUiHolder filterUiHolder6 = uiHolder;
                            if (filterUiHolder6 != null) {
                                filterUiHolder6.getBtnKeywords().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                                keywordsChecked = true;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                            throw null;
                        }
                        break;
                    // Keyword lookups use ItemCallback tag 3 and LoaderCallback tag 2; the result
                    // lands in the keyword checkbox, the same one the text entries of ordinal 5
                    // tick.
                    case 6:
                        ItemCallback itemCallback3 = new ItemCallback(filterEntry, this, 3);
                        if (keywordsLoaded) {
                            itemCallback3.invoke(this.keywords);
                            keywordsChecked = true;
                        } else {
                            showProgress();
                            ItemLoader itemLoader4 = loader;
                            if (itemLoader4 != null) {
                                itemLoader4.load(new LoaderCallback(this, itemCallback3, 2));
                            }
                            keywordsChecked = true;
                        }
                        break;
                    case 7:
                        FilterUiHolder filterUiHolder7 = uiHolder;
                        resId = io.gitlab.solvelia.lxreader.full.R.string.language_arg;
                        if (filterUiHolder7 != null) {
                            Button btnLanguage = filterUiHolder7.getBtnLanguage();
                            string = requireContext().getString(resId, value);
                            btnLanguage.setText(string);
                            FilterUiHolder filterUiHolder8 = uiHolder;
                            if (filterUiHolder8 != null) {
                                filterUiHolder8.getBtnLanguage().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                                languageChecked = true;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                            throw null;
                        }
                        break;
                    // Statuses and ratings are built from resources inside their load methods, so
                    // these callbacks run before applyFilters returns the first time.
                    case 8:
                        useStatusesHandbook(new ItemCallback(filterEntry, this, 4));
                        statusChecked = true;
                        break;
                    case 9:
                        useRatingHandbook(new ItemCallback(filterEntry, this, 5));
                        ratingChecked = true;
                        break;
                    default:
                        break;
                }
            }
            // Suppresses the checkbox listeners while the state is restored
            this.updatingCheckboxes = true;
            // Every category checkbox is written, so a category absent from filters is explicitly
            // unticked rather than left in an earlier state.
            FilterUiHolder filterUiHolder9 = uiHolder;
            if (filterUiHolder9 != null) {
                filterUiHolder9.getCbAuthor().setChecked(authorChecked);
                FilterUiHolder filterUiHolder10 = uiHolder;
                if (filterUiHolder10 != null) {
                    filterUiHolder10.getCbSeries().setChecked(seriesChecked);
                    FilterUiHolder filterUiHolder11 = uiHolder;
                    if (filterUiHolder11 != null) {
                        filterUiHolder11.getCbGenres().setChecked(genresChecked);
                        FilterUiHolder filterUiHolder12 = uiHolder;
                        if (filterUiHolder12 != null) {
                            filterUiHolder12.getCbKeywords().setChecked(keywordsChecked);
                            FilterUiHolder filterUiHolder13 = uiHolder;
                            if (filterUiHolder13 != null) {
                                filterUiHolder13.getCbLanguage().setChecked(languageChecked);
                                FilterUiHolder filterUiHolder14 = uiHolder;
                                if (filterUiHolder14 != null) {
                                    filterUiHolder14.getCbStatus().setChecked(statusChecked);
                                    FilterUiHolder filterUiHolder15 = uiHolder;
                                    if (filterUiHolder15 != null) {
                                        filterUiHolder15.getCbRating().setChecked(ratingChecked);
                                        this.updatingCheckboxes = false;
                                        return;
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                throw null;
            }
        }
    }

    /**
     * Switches to the selector page for one category and requests that category's items. The type
     * ordinal picks a HandbookRef naming the matching use...Handbook method with an index from 0
     * to 7. The items list is emptied and the adapter told before the request, and the answer
     * comes back through an ItemCallback bound to this fragment and the type.
     */
    public final void openHandbook(HandbookType type, boolean onlyReferenced) {
        Function1 handbook;
        boolean showOnlyReferenced = false;
        switch (type.ordinal()) {
            case 0:
                handbook = new HandbookRef(1, this, FilterDialogFragment.class, "useAuthorsHandbook", "useAuthorsHandbook(Lkotlin/jvm/functions/Function1;)V", 0);
                break;
            case 1:
                handbook = new HandbookRef(1, this, FilterDialogFragment.class, "useSeriesHandbook", "useSeriesHandbook(Lkotlin/jvm/functions/Function1;)V", 1);
                break;
            case 2:
                // For genres, onlyReferenced picks the referenced-only variant (index 2) or the
                // full one (index 3). showOnlyReferenced is set for both, so genres is the only
                // type that shows cbOnlyReferenced.
                handbook = onlyReferenced ? new HandbookRef(1, this, FilterDialogFragment.class, "useOnlyReferencedGenresHandbook", "useOnlyReferencedGenresHandbook(Lkotlin/jvm/functions/Function1;)V", 2) : new HandbookRef(1, this, FilterDialogFragment.class, "useGenresHandbook", "useGenresHandbook(Lkotlin/jvm/functions/Function1;)V", 3);
                showOnlyReferenced = true;
                break;
            case 3:
                handbook = new HandbookRef(1, this, FilterDialogFragment.class, "useKeywordsHandbook", "useKeywordsHandbook(Lkotlin/jvm/functions/Function1;)V", 4);
                break;
            case 4:
                handbook = new HandbookRef(1, this, FilterDialogFragment.class, "useLanguagesHandbook", "useLanguagesHandbook(Lkotlin/jvm/functions/Function1;)V", 5);
                break;
            case 5:
                handbook = new HandbookRef(1, this, FilterDialogFragment.class, "useStatusesHandbook", "useStatusesHandbook(Lkotlin/jvm/functions/Function1;)V", 6);
                break;
            case 6:
                handbook = new HandbookRef(1, this, FilterDialogFragment.class, "useRatingHandbook", "useRatingHandbook(Lkotlin/jvm/functions/Function1;)V", 7);
                break;
            default:
                // Any ordinal other than 0 to 6 has no handbook and throws before the page or the
                // list is touched.
                throw new NoWhenBranchMatchedException();
        }
        FilterUiHolder filterUiHolder2 = uiHolder;
        if (filterUiHolder2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
            throw null;
        }
        // Page 1 of the flipper holds the item selector
        if (1 != filterUiHolder2.getViewFlipper().getDisplayedChild()) {
            // Direction follows page order: coming from page 0 uses slideLeft, coming from a page
            // after 1 uses slideRight.
            FilterUiHolder filterUiHolder3 = uiHolder;
            if (filterUiHolder3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                throw null;
            } else if (filterUiHolder3.getViewFlipper().getDisplayedChild() < 1) {
                slideLeft();
            } else {
                slideRight();
            }
            FilterUiHolder filterUiHolder4 = uiHolder;
            if (filterUiHolder4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                throw null;
            }
            // The animations must already be set at this point, because ViewFlipper plays the in
            // and out animations it holds when the displayed child changes.
            filterUiHolder4.getViewFlipper().setDisplayedChild(1);
            FilterUiHolder filterUiHolder5 = uiHolder;
            if (filterUiHolder5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                throw null;
            }
            // While the selector shows, the dialog's close button is hidden (8) and the selector's
            // close button shown (0); showMainPage reverses both.
            filterUiHolder5.getBtnClose().setVisibility(View.GONE);
            FilterUiHolder filterUiHolder6 = uiHolder;
            if (filterUiHolder6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                throw null;
            }
            filterUiHolder6.getBtnCloseSelector().setVisibility(View.VISIBLE);
            FilterUiHolder filterUiHolder7 = uiHolder;
            if (filterUiHolder7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                throw null;
            }
            // This only runs when the flipper actually changes page, so opening another handbook
            // while page 1 is already showing leaves the checkbox visibility as it was.
            filterUiHolder7.getCbOnlyReferenced().setVisibility(showOnlyReferenced ? View.VISIBLE : View.GONE);
        }
        // size is read before clear because the adapter is then told about positions starting at 0
        // and running for the old size, which the emptied list can no longer supply.
        ArrayList arrayList = items;
        int size = arrayList.size();
        arrayList.clear();
        FilterUiHolder filterUiHolder8 = uiHolder;
        if (filterUiHolder8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
            throw null;
        }
        RecyclerView.Adapter adapter = filterUiHolder8.getItemSelectionRecyclerView().getAdapter();
        if (adapter != null) {
            adapter.notifyItemRangeRemoved(0, size);
        }
        // Starts the fetch. The ItemCallback keeps both this fragment and the type, so whatever
        // comes back is tied to the category that was opened.
        handbook.invoke(new ItemCallback(this, type));
    }

    /**
     * Returns from the selector to page 0 and does nothing when page 0 is already showing. Besides
     * swapping the two close buttons back, it hides cbOnlyReferenced and unticks it, so the next
     * genres selector starts with the box clear.
     */
    public final void showMainPage() {
        FilterUiHolder filterUiHolder = uiHolder;
        if (filterUiHolder != null) {
            if (filterUiHolder.getViewFlipper().getDisplayedChild() != 0) {
                FilterUiHolder filterUiHolder2 = uiHolder;
                if (filterUiHolder2 != null) {
                    // Mirror of openHandbook: leaving a later page slides right, otherwise left.
                    if (filterUiHolder2.getViewFlipper().getDisplayedChild() > 0) {
                        slideRight();
                    } else {
                        slideLeft();
                    }
                    FilterUiHolder filterUiHolder3 = uiHolder;
                    if (filterUiHolder3 != null) {
                        filterUiHolder3.getViewFlipper().setDisplayedChild(0);
                        FilterUiHolder filterUiHolder4 = uiHolder;
                        if (filterUiHolder4 != null) {
                            filterUiHolder4.getBtnClose().setVisibility(View.VISIBLE);
                            FilterUiHolder filterUiHolder5 = uiHolder;
                            if (filterUiHolder5 != null) {
                                filterUiHolder5.getBtnCloseSelector().setVisibility(View.GONE);
                                FilterUiHolder filterUiHolder6 = uiHolder;
                                if (filterUiHolder6 != null) {
                                    filterUiHolder6.getCbOnlyReferenced().setVisibility(View.GONE);
                                    FilterUiHolder filterUiHolder7 = uiHolder;
                                    if (filterUiHolder7 != null) {
                                        filterUiHolder7.getCbOnlyReferenced().setChecked(false);
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                    throw null;
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
            throw null;
        }
    }

    /**
     * Makes the progress bar visible. Nothing counts overlapping loads, so a single hideProgress
     * call hides it even when several loads were started.
     */
    public final void showProgress() {
        FilterUiHolder filterUiHolder = uiHolder;
        if (filterUiHolder != null) {
            filterUiHolder.getProgressIndicator().setVisibility(View.VISIBLE);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
            throw null;
        }
    }

    /**
     * Static counterpart of showProgress that takes the fragment as a parameter and sets the bar
     * to gone (8). It throws the same way if the view was never created.
     */
    public static final void hideProgress(FilterDialogFragment fragment) {
        FilterUiHolder filterUiHolder = fragment.uiHolder;
        if (filterUiHolder != null) {
            filterUiHolder.getProgressIndicator().setVisibility(View.GONE);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
            throw null;
        }
    }

    /**
     * Selects left-moving in and out animations for the next page change; calling it after
     * setDisplayedChild would only affect the change after that.
     */
    public final void slideLeft() {
        FilterUiHolder filterUiHolder = uiHolder;
        if (filterUiHolder != null) {
            filterUiHolder.getViewFlipper().setInAnimation(requireContext(), io.gitlab.solvelia.lxreader.full.R.anim.show_translate_left);
            FilterUiHolder filterUiHolder2 = uiHolder;
            if (filterUiHolder2 != null) {
                filterUiHolder2.getViewFlipper().setOutAnimation(requireContext(), io.gitlab.solvelia.lxreader.full.R.anim.hide_translate_left);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
            throw null;
        }
    }

    /**
     * Right-moving counterpart of slideLeft, with the same rule that it must precede
     * setDisplayedChild.
     */
    public final void slideRight() {
        FilterUiHolder filterUiHolder = uiHolder;
        if (filterUiHolder != null) {
            filterUiHolder.getViewFlipper().setInAnimation(requireContext(), io.gitlab.solvelia.lxreader.full.R.anim.show_translate_right);
            FilterUiHolder filterUiHolder2 = uiHolder;
            if (filterUiHolder2 != null) {
                filterUiHolder2.getViewFlipper().setOutAnimation(requireContext(), io.gitlab.solvelia.lxreader.full.R.anim.hide_translate_right);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
            throw null;
        }
    }

    /**
     * Takes the dialog built by the base class, requests no title on it, and gives its window a
     * fully transparent ColorDrawable (color 0), so only the inflated layout's own background is
     * drawn.
     */
    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Dialog onCreateDialog = super.onCreateDialog(bundle);
        onCreateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key reaches the dialog, not the activity: itemListener hands it to onBackPressed.
        onCreateDialog.setOnKeyListener(itemListener);
        Window window = onCreateDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        return onCreateDialog;
    }

    /**
     * Inflates library_filter without attaching it to the container, because the fragment
     * machinery attaches the returned view itself.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        return layoutInflater.inflate(io.gitlab.solvelia.lxreader.full.R.layout.library_filter, viewGroup, false);
    }

    /**
     * Filters passed to the constructor win: only when the field is null are they read back from
     * the saved bundle, and a null bundle keeps them null. On API 33 and above the bundle goes
     * through getSerializable("filters", FilterSettings.class); older versions read the "filters" key that onSaveInstanceState writes.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        FilterSettings filterSettings;
        super.onCreate(bundle);
        if (filters == null) {
            if (Build.VERSION.SDK_INT >= 33) {
                filterSettings = bundle != null ? bundle.getSerializable("filters", FilterSettings.class) : null;
            } else {
                filterSettings = bundle != null ? (FilterSettings) bundle.getSerializable("filters") : null;
            }
            filters = filterSettings;
        }
        // Without arguments asDialog is false, so onStart leaves the window size alone.
        Bundle arguments = getArguments();
        this.asDialog = arguments != null ? arguments.getBoolean("asDialog") : false;
    }

    /**
     * Stores filters under "filters" so onCreate can read them back. When filters is null the key
     * is left out, and the restore yields null again.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "outState");
        super.onSaveInstanceState(bundle);
        FilterSettings filterSettings = filters;
        if (filterSettings != null) {
            bundle.putSerializable("filters", filterSettings);
        }
    }

    /**
     * Resizes the dialog window each time the fragment starts, but only in dialog mode and when a
     * dialog exists. Width is always replaced with 80% in integer arithmetic; a 1080 px wide
     * screen gives 1080 * 8 / 10 = 864.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (asDialog) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                // The dialog takes 80% of the screen width
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int widthPixels = displayMetrics.widthPixels;
                int heightPixels = displayMetrics.heightPixels;
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                // When the window has attributes, they are copied, height included, and only the
                // width is overridden afterwards.
                if ((window != null ? window.getAttributes() : null) != null) {
                    Window attributesWindow = dialog.getWindow();
                    params.copyFrom(attributesWindow != null ? attributesWindow.getAttributes() : null);
                } else {
                    // Height is only computed here; a 2400 px tall screen gives 1920. This branch
                    // is also reached when getWindow returns null, and setAttributes below is then
                    // skipped, so the computed size is dropped.
                    params.height = heightPixels * 8 / 10;
                }
                params.width = widthPixels * 8 / 10;
                Window targetWindow = dialog.getWindow();
                if (targetWindow != null) {
                    targetWindow.setAttributes(params);
                }
            }
        }
    }

    /**
     * Delivers the genre list to callback. When the list is cached, that happens synchronously.
     * Otherwise the progress bar is shown, the list is cleared and rebuilt from the ItemTree
     * singleton through appendTreeItem, and the loader then receives the callback inside a
     * LoaderCallback with tag 1. If loader is null, callback is not invoked here and nothing here
     * hides the progress bar.
     */
    public final void useGenresHandbook(Function1 callback) {
        if (genresLoaded) {
            callback.invoke(genres);
            return;
        }
        showProgress();
        genres.clear();
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        // The tree is created and initialised with the context only on the first call; later
        // calls, from any fragment, reuse the instance held in the static field.
        if (ItemTree.instance == null) {
            ItemTree.instance = new ItemTree();
            ItemTree.instance.init(requireContext);
        }
        ItemTree itemTree = ItemTree.instance;
        Intrinsics.checkNotNull(itemTree);
        // Each map value is a root whose subtree is added recursively, so every node appears in
        // depth-first order, parents before their children. The order among roots follows the
        // map's iteration order.
        for (Map.Entry entry : (Set<Map.Entry<Long, TreeItem>>) itemTree.map.entrySet()) {
            appendTreeItem(this, (TreeItem) entry.getValue());
        }
        ItemLoader itemLoader = loader;
        if (itemLoader != null) {
            itemLoader.load(new LoaderCallback(this, callback, 1));
        }
    }

    // Adds the item and its subtree to the genres list, indented by two spaces per level
    public static final void appendTreeItem(FilterDialogFragment fragment, TreeItem treeItem) {
        // A negative depth throws IllegalArgumentException before anything is added to the list.
        int depth = treeItem.depth;
        ArrayList children = treeItem.children;
        if (depth < 0) {
            String message = "Count 'n' must be non-negative, but was " + depth + ".";
            throw new IllegalArgumentException(message);
        }
        String indent;
        // The indent is two spaces per level: depth 0 gives none, depth 1 the literal "  ", and
        // deeper levels repeat it depth times. A node "Name" at depth 3 is therefore stored as six
        // spaces followed by "Name".
        if (depth != 0) {
            indent = "  ";
            int i = 1;
            if (depth != 1) {
                StringBuilder sb = new StringBuilder(2 * depth);
                if (1 <= depth) {
                    while (true) {
                        sb.append("  ");
                        if (i == depth) {
                            break;
                        }
                        i++;
                    }
                }
                indent = sb.toString();
                Intrinsics.checkNotNull(indent);
            }
        } else {
            indent = "";
        }
        // The node is put before its children are visited, which keeps each child listed below its
        // parent under the tree's own id.
        fragment.genres.put(treeItem.id, indent.concat(treeItem.name));
        if (!children.isEmpty()) {
            for (TreeItem child : (ArrayList<TreeItem>) children) {
                appendTreeItem(fragment, child);
            }
        }
    }

    /**
     * Fills four fixed entries with ids 0 to 3 from string resources, marks them loaded and calls
     * back synchronously, so unlike the loader-based lists it never shows the progress bar. Later
     * calls return the cached list without reading the resources again.
     */
    public final void useStatusesHandbook(Function1 callback) {
        if (statusesLoaded) {
            callback.invoke(statuses);
            return;
        }
        statuses.clear();
        SelectionList selectionList = statuses;
        String string = requireContext().getString(io.gitlab.solvelia.lxreader.full.R.string.unspecified);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        selectionList.put(0, string);
        String string2 = requireContext().getString(io.gitlab.solvelia.lxreader.full.R.string.in_reading);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        selectionList.put(1, string2);
        String string3 = requireContext().getString(io.gitlab.solvelia.lxreader.full.R.string.finished_reading);
        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
        selectionList.put(2, string3);
        String string4 = requireContext().getString(io.gitlab.solvelia.lxreader.full.R.string.planned);
        Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
        selectionList.put(3, string4);
        statusesLoaded = true;
        callback.invoke(statuses);
    }

    /**
     * Same pattern as useStatusesHandbook with six entries keyed by long ids. Id 0 is the unrated label,
     * and ids 1 to 5 use rating_arg formatted with the digit as a string; for example, id 3 gets
     * rating_arg with "3".
     */
    public final void useRatingHandbook(Function1 callback) {
        if (ratingsLoaded) {
            callback.invoke(ratings);
            return;
        }
        ratings.clear();
        SelectionList selectionList = ratings;
        String string = requireContext().getString(io.gitlab.solvelia.lxreader.full.R.string.unrated);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        selectionList.put(0L, string);
        SelectionList selectionList2 = ratings;
        String string2 = requireContext().getString(io.gitlab.solvelia.lxreader.full.R.string.rating_arg, "1");
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        selectionList2.put(1L, string2);
        SelectionList selectionList3 = ratings;
        String string3 = requireContext().getString(io.gitlab.solvelia.lxreader.full.R.string.rating_arg, "2");
        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
        selectionList3.put(2L, string3);
        SelectionList selectionList4 = ratings;
        String string4 = requireContext().getString(io.gitlab.solvelia.lxreader.full.R.string.rating_arg, "3");
        Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
        selectionList4.put(3L, string4);
        SelectionList selectionList5 = ratings;
        String string5 = requireContext().getString(io.gitlab.solvelia.lxreader.full.R.string.rating_arg, "4");
        Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
        selectionList5.put(4L, string5);
        SelectionList selectionList6 = ratings;
        String string6 = requireContext().getString(io.gitlab.solvelia.lxreader.full.R.string.rating_arg, "5");
        Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
        selectionList6.put(5L, string6);
        ratingsLoaded = true;
        callback.invoke(ratings);
    }

    /**
     * The handbooks that only the ItemLoader can fill follow the cache-or-load pattern of
     * applyFilters: a cached list is handed to callback at once; otherwise the progress bar is
     * shown and the loader answers through a LoaderCallback whose tag picks the list (0 authors,
     * 5 series, 2 keywords, 3 languages, 4 the genres the library's books reference).
     */
    public final void useAuthorsHandbook(Function1 callback) {
        useHandbook(callback, authorsLoaded, authors, 0);
    }

    public final void useSeriesHandbook(Function1 callback) {
        useHandbook(callback, seriesLoaded, series, 5);
    }

    // The referenced genres are cached in a list of their own.
    public final void useOnlyReferencedGenresHandbook(Function1 callback) {
        useHandbook(callback, referencedGenresLoaded, referencedGenres, 4);
    }

    public final void useKeywordsHandbook(Function1 callback) {
        useHandbook(callback, keywordsLoaded, keywords, 2);
    }

    public final void useLanguagesHandbook(Function1 callback) {
        useHandbook(callback, languagesLoaded, languages, 3);
    }

    private void useHandbook(Function1 callback, boolean loaded, SelectionList list, int tag) {
        if (loaded) {
            callback.invoke(list);
            return;
        }
        showProgress();
        ItemLoader itemLoader = loader;
        if (itemLoader != null) {
            itemLoader.load(new LoaderCallback(this, callback, tag));
        }
    }

    /**
     * Stores the initial filters and the loader. Filters set here take precedence over any saved
     * state when onCreate runs.
     */
    public FilterDialogFragment(FilterSettings filterSettings, ItemLoader itemLoader) {
        this.filters = filterSettings;
        this.loader = itemLoader;
    }

    /**
     * Returns false on page 0, so the back press is handled elsewhere. On any other page it goes
     * back to page 0 and returns true to consume the press.
     */
    @Override
    public final boolean onBackPressed() {
        FilterUiHolder filterUiHolder = this.uiHolder;
        if (filterUiHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("uiHolder");
            throw null;
        } else if (filterUiHolder.getViewFlipper().getDisplayedChild() == 0) {
            return false;
        } else {
            showMainPage();
            return true;
        }
    }
}
