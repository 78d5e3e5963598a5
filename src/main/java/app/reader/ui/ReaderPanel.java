/*
 * The reader's page panel: the current page's text and the status line ("page N of M"), shown at
 * the top, at the bottom or not at all, in the header font face the document view holds.
 */
package app.reader.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.LVDocViewWrapper;
import io.gitlab.solvelia.project_s.ReaderView;

public final class ReaderPanel {
   public final ReaderView reader;
   public final TextView pageText;
   public final TextView statusTop;
   public final TextView statusBottom;

   public ReaderPanel(ReaderView reader, View view) {
      this.reader = reader;
      this.pageText = view.findViewById(R.id.reader_page_text);
      this.statusTop = view.findViewById(R.id.reader_status_top);
      this.statusBottom = view.findViewById(R.id.reader_status_bottom);
   }

   public static void refresh(ReaderPanel panel) {
      LVDocViewWrapper docView = panel.reader.docView;
      String text;
      String status;
      String face;
      int position;
      synchronized (docView) {
         text = docView.getPageText();
         status = panel.pageText.getContext().getString(R.string.reader_page_of,
               docView.getCurrentPage() + 1, docView.getPageCount());
         face = docView.getHeaderFontFace();
         position = docView.getStatusLinePosition();
      }
      panel.pageText.setText(text);
      Typeface typeface = face == null || face.isEmpty() ? Typeface.DEFAULT : Typeface.create(face, Typeface.NORMAL);
      // Status line positions: 0 top, 1 bottom, 2 hidden.
      TextView[] lines = {panel.statusTop, panel.statusBottom};
      for (int i = 0; i < lines.length; i++) {
         lines[i].setText(status);
         lines[i].setTypeface(typeface);
         lines[i].setVisibility(i == position ? View.VISIBLE : View.GONE);
      }
   }
}
