/*
 * Receives the ItemLoader's answer (SelectionLists indexed by tag: 0 authors, 2 keywords,
 * 3 languages, 4 referenced genres, 5 series), stores the tag's list in the dialog's cache, marks
 * it loaded, hides the progress and hands the list on. Tag 1 is the full genre tree, which the
 * dialog has already built.
 */
package ui;

import io.gitlab.solvelia.project_s.FilterDialogFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import library.SelectionList;

public final class LoaderCallback implements Function1 {
    public final FilterDialogFragment fragment;
    public final Function1 callback;
    public final int tag;

    public LoaderCallback(FilterDialogFragment fragment, Function1 callback, int tag) {
        this.fragment = fragment;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public Object invoke(Object result) {
        // The dialog may have closed while the loader ran.
        if (!fragment.isAdded()) {
            return Unit.INSTANCE;
        }
        SelectionList list;
        switch (tag) {
            case 0:
                list = fragment.authors;
                fragment.authorsLoaded = true;
                break;
            case 1:
                list = fragment.genres;
                fragment.genresLoaded = true;
                break;
            case 2:
                list = fragment.keywords;
                fragment.keywordsLoaded = true;
                break;
            case 3:
                list = fragment.languages;
                fragment.languagesLoaded = true;
                break;
            case 4:
                list = fragment.referencedGenres;
                fragment.referencedGenresLoaded = true;
                break;
            default:
                list = fragment.series;
                fragment.seriesLoaded = true;
                break;
        }
        if (tag != 1) {
            SelectionList loaded = ((SelectionList[]) result)[tag];
            list.clear();
            for (int i = 0; i < loaded.ids.size(); i++) {
                list.put(loaded.ids.get(i), loaded.names.get(i));
            }
        }
        FilterDialogFragment.hideProgress(fragment);
        callback.invoke(list);
        return Unit.INSTANCE;
    }
}
