/*
 * Background work on a reader's content source: mode 0 loads the book at its saved position, mode 1
 * reloads it at the current position, mode 2 closes it. After loading, the reader's settings are
 * applied and its panel is refreshed on the UI thread.
 */
package app.reader.ui;

import content.ContentSource;
import io.gitlab.solvelia.project_s.Bookmark;
import io.gitlab.solvelia.project_s.LVDocViewWrapper;
import io.gitlab.solvelia.project_s.ReaderView;

public final class ReaderSourceTask implements Runnable {
   public final ReaderView reader;
   public final ContentSource source;
   public final int mode;

   public ReaderSourceTask(ReaderView reader, ContentSource source, int mode) {
      this.reader = reader;
      this.source = source;
      this.mode = mode;
   }

   @Override
   public final void run() {
      ReaderView reader = this.reader;
      LVDocViewWrapper docView = reader.docView;
      if (this.mode == 2) {
         reader.loaded = false;
         synchronized (docView) {
            docView.close();
         }
         return;
      }
      synchronized (docView) {
         Bookmark position = this.mode == 0 ? this.source.book.getLastPosition() : docView.getCurrentPosition();
         if (!this.source.load(docView)) {
            WorkerLog.log.error("cannot load " + this.source.book);
            return;
         }
         if (position != null && position.getPosition() > 0) {
            docView.goToPosition(position.getPosition());
         }
      }
      reader.applySettings(ReaderProperties.load(reader.appContext));
      reader.loaded = true;
      BackgroundThread.instance().postOnUiThread(new RefreshRunnable(reader.panel, 0), 0L);
   }
}
