/*
 * Receives a filter category's SelectionList. Built with a stored id filter entry and a tag
 * (0 author, 1 series, 2 genres, 3 keywords, 4 status, 5 rating), it puts that id's name on the
 * category's button; built with a HandbookType, it shows the list in the selector.
 */
package ui;

import android.widget.Button;

import io.gitlab.solvelia.project_s.FilterDialogFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import library.FilterEntry;
import library.SelectionList;

public final class ItemCallback implements Function1 {
    public final FilterEntry entry;
    public final FilterDialogFragment fragment;
    public final int tag;
    public final HandbookType type;

    public ItemCallback(FilterEntry entry, FilterDialogFragment fragment, int tag) {
        this.entry = entry;
        this.fragment = fragment;
        this.tag = tag;
        this.type = null;
    }

    public ItemCallback(FilterDialogFragment fragment, HandbookType type) {
        this.entry = null;
        this.fragment = fragment;
        this.tag = -1;
        this.type = type;
    }

    @Override
    public Object invoke(Object result) {
        SelectionList list = (SelectionList) result;
        FilterUiHolder ui = fragment.uiHolder;
        if (type != null) {
            ItemAdapter adapter = (ItemAdapter) ui.getItemSelectionRecyclerView().getAdapter();
            adapter.list = list;
            adapter.type = type;
            fragment.items.clear();
            fragment.items.addAll(list.names);
            adapter.notifyDataSetChanged();
            return Unit.INSTANCE;
        }
        String name = list.nameOf(Long.parseLong(entry.value));
        if (name == null) {
            return Unit.INSTANCE;
        }
        Button button;
        switch (tag) {
            case 0:
                button = ui.getBtnAuthor();
                name = fragment.getString(io.gitlab.solvelia.lxreader.full.R.string.author_arg, name);
                break;
            case 1:
                button = ui.getBtnSeries();
                name = fragment.getString(io.gitlab.solvelia.lxreader.full.R.string.series_arg, name);
                break;
            case 2:
                button = ui.getBtnGenres();
                break;
            case 3:
                button = ui.getBtnKeywords();
                name = fragment.getString(io.gitlab.solvelia.lxreader.full.R.string.keyword_arg, name);
                break;
            case 4:
                button = ui.getBtnStatus();
                break;
            default:
                button = ui.getBtnRating();
                break;
        }
        button.setText(name);
        button.setGravity(8388627);
        return Unit.INSTANCE;
    }
}
