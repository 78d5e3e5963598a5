/*
 * Rows of the search panel's two lists: mode 0 shows past queries (SearchHistoryEntry), mode 1 the
 * found places (SearchResultItem), one text line each.
 */
package app.reader.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import dbclient.SearchHistoryEntry;
import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.SearchResultItem;

/**
 * The list is held as given, not copied; its owner changes it and then calls the notify methods.
 */
public final class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.RowHolder> {
    public final int mode;
    public final List items;

    /**
     * The history constructor always uses mode 0.
     */
    public SearchListAdapter(HistoryList history) {
        this(history, 0);
    }

    /**
     * The mode decides the cast in onBindViewHolder, so an element of the other type for the mode
     * throws ClassCastException.
     */
    public SearchListAdapter(List items, int mode) {
        this.mode = mode;
        this.items = items;
    }

    @Override
    public final RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params; the
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_item, parent, false);
        return new RowHolder(view);
    }

    @Override
    public final void onBindViewHolder(RowHolder holder, int position) {
        Object item = items.get(position);
        // Mode 1 shows results; any other mode value is treated as history.
        if (mode == 1) {
            holder.text.setText(((SearchResultItem) item).text);
        } else {
            holder.text.setText(((SearchHistoryEntry) item).text);
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * The text view is looked up once per row view and reused on each bind.
     */
    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public RowHolder(View view) {
            super(view);
            this.text = view.findViewById(R.id.searchItemText);
        }
    }
}
