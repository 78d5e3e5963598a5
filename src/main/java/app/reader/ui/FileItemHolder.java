/*
 * Looks up the file type icon and the name, size and date text views of a file row once in the
 * constructor and keeps them in fields for binding; a layout view of another type throws
 * ClassCastException here.
 */
package app.reader.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.gitlab.solvelia.lxreader.full.R;

import androidx.recyclerview.widget.RecyclerView;

public final class FileItemHolder extends RecyclerView.ViewHolder {
   public final ImageView fileTypeIcon;
   public final TextView fileNameView;
   public final TextView fileSizeView;
   public final TextView fileDateView;

   public FileItemHolder(View itemView) {
      super(itemView);
      View view = itemView.findViewById(R.id.ivFileTypeIcon);
      this.fileTypeIcon = (ImageView)view;
      view = itemView.findViewById(R.id.tvFileName);
      this.fileNameView = (TextView)view;
      view = itemView.findViewById(R.id.tvFileSize);
      this.fileSizeView = (TextView)view;
      view = itemView.findViewById(R.id.tvFileDate);
      this.fileDateView = (TextView)view;
   }
}
