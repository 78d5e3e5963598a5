/*
 * Looks up the level margin, state icon, name and page views of a tree row once in the constructor
 * and keeps them in fields, so binding code avoids repeated findViewById calls; a view of another
 * type in the layout throws ClassCastException here.
 */
package app.reader.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import io.gitlab.solvelia.lxreader.full.R;

import androidx.recyclerview.widget.RecyclerView;

public final class TreeItemHolder extends RecyclerView.ViewHolder {
   public final Space levelMarginView;
   public final ImageView stateIconView;
   public final TextView nameView;
   public final TextView pageView;

   public TreeItemHolder(View itemView) {
      super(itemView);
      View view = itemView.findViewById(R.id.level_margin);
      this.levelMarginView = (Space)view;
      view = itemView.findViewById(R.id.tree_item_state_imgview);
      this.stateIconView = (ImageView)view;
      view = itemView.findViewById(R.id.name);
      this.nameView = (TextView)view;
      view = itemView.findViewById(R.id.page);
      this.pageView = (TextView)view;
   }
}
