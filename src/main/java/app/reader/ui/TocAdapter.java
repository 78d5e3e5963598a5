/*
 * The book's contents as tree rows: each section indented by its level with its page; a section
 * with sub-sections shows whether it is open, and a tap on that icon opens or closes it. A tap on a
 * row goes to the section's page and closes the dialog.
 */
package app.reader.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.ReaderView;
import io.gitlab.solvelia.project_s.TocItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * rows is the flat list of visible sections, rebuilt from toc and collapsed on every change;
 * collapsed starts empty, so every section starts open.
 */
public final class TocAdapter extends RecyclerView.Adapter<TreeItemHolder> {
   public final ReaderView reader;
   public final List<TocItem> toc;
   public final Dialog dialog;
   public final HashSet<TocItem> collapsed = new HashSet<>();
   public final ArrayList<TocItem> rows = new ArrayList<>();

   public TocAdapter(ReaderView reader, List<TocItem> toc, Dialog dialog) {
      this.reader = reader;
      this.toc = toc;
      this.dialog = dialog;
      buildRows();
   }

   /**
    * Must run after each change to collapsed and before notifying, or positions would point at
    * stale rows.
    */
   public final void buildRows() {
      this.rows.clear();
      addRows(this.toc);
   }

   /**
    * Depth-first, each item before its children, and the children of collapsed items are skipped.
    * Example: A with A1 and A2, then B; with A collapsed the rows are A, B, and with A open they
    * are A, A1, A2, B.
    */
   private void addRows(List<TocItem> items) {
      for (TocItem item : items) {
         this.rows.add(item);
         if (!this.collapsed.contains(item)) {
            addRows(item.children);
         }
      }
   }

   @Override
   public TreeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new TreeItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.reader_toc_item, parent, false));
   }

   @Override
   public void onBindViewHolder(TreeItemHolder holder, int position) {
      TocItem item = this.rows.get(position);
      float density = holder.itemView.getResources().getDisplayMetrics().density;
      ViewGroup.LayoutParams params = holder.levelMarginView.getLayoutParams();
      // Level 1 gets no margin, and each deeper level adds 16 dp converted by density; level 3 at
      // density 2.0 gives 2 × 16 × 2 = 64 px. Levels below 1 are clamped to 0.
      params.width = Math.round(Math.max(0, item.level - 1) * 16 * density);
      holder.levelMarginView.setLayoutParams(params);
      holder.nameView.setText(item.name);
      // Pages are 0-based in TocItem and shown 1-based.
      holder.pageView.setText(String.valueOf(item.page + 1));
      if (item.children.isEmpty()) {
         holder.stateIconView.setVisibility(View.INVISIBLE);
         // Holders are recycled, so a leaf row must drop a toggle listener left by an earlier row
         // with children.
         holder.stateIconView.setOnClickListener(null);
      } else {
         holder.stateIconView.setVisibility(View.VISIBLE);
         holder.stateIconView.setImageResource(this.collapsed.contains(item)
               ? R.drawable.reader_toc_collapsed : R.drawable.reader_toc_expanded);
         holder.stateIconView.setOnClickListener(v -> {
            // remove returns true when the item was collapsed, which opens it; otherwise it is
            // added, which closes it.
            if (!this.collapsed.remove(item)) {
               this.collapsed.add(item);
            }
            buildRows();
            // A whole subtree appears or disappears, so the row count changes and the entire list
            // is redrawn.
            notifyDataSetChanged();
         });
      }
      holder.itemView.setOnClickListener(v -> {
         // Moves through the reader's controller, the same path the search results use, before the
         // dialog closes.
         this.reader.controller.executeCommand(DocCommand.DCMD_GO_PAGE, item.page, true, null);
         this.dialog.dismiss();
      });
   }

   @Override
   public int getItemCount() {
      return this.rows.size();
   }
}
