/*
 * Receives a filter category's SelectionList. Built with a stored id filter entry and a tag
 * (0 author, 1 series, 2 genres, 3 keywords, 4 status, 5 rating), it puts that id's name on the
 * category's button; built with a HandbookType, it shows the list in the selector.
 */
package ui;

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
        // Tags 0-3 are HandbookType ordinals; 4 is STATUSES, any other RATING.
        DecorationListener.showName(fragment, tag == 4 ? HandbookType.STATUSES : tag < 0 || tag > 4 ? HandbookType.RATING : HandbookType.values()[tag], name);
        return Unit.INSTANCE;
    }
}
