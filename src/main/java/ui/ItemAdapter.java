/*
 * The filter dialog's selector rows: one text row per name in items. It also keeps which list and
 * category the rows came from, so a tapped row's position gives the chosen id.
 */
package ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import library.SelectionList;

public final class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList items;
    public final int mode;
    // Set by ItemCallback when it fills items.
    public SelectionList list;
    public HandbookType type;

    public ItemAdapter(ArrayList items, int mode) {
        this.items = items;
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(io.gitlab.solvelia.lxreader.full.R.layout.library_filter_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText((String) items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
