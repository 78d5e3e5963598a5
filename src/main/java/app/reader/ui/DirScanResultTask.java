/*
 * Runs on the UI thread with a folder's sorted entries: unless the browser has moved on to another
 * folder meanwhile, shows them as file rows (back at the top when scrollToTop is set), hides the progress
 * popup and runs the callback.
 */
package app.reader.ui;

import io.gitlab.solvelia.project_s.FileBrowser;
import io.gitlab.solvelia.project_s.FileInfo;
import kotlin.jvm.functions.Function0;

import java.io.File;
import java.util.ArrayList;

public final class DirScanResultTask implements Runnable {
   public final File dir;
   public final FileBrowser browser;
   public final ArrayList<FileInfo> entries;
   public final boolean scrollToTop;
   public final Function0 callback;

   public DirScanResultTask(File dir, FileBrowser browser, ArrayList<FileInfo> entries, boolean scrollToTop, Function0 callback) {
      this.dir = dir;
      this.browser = browser;
      this.entries = entries;
      this.scrollToTop = scrollToTop;
      this.callback = callback;
   }

   @Override
   public final void run() {
      FileBrowser browser = this.browser;
      // A newer scan is on its way: it shows its own list and hides the popup.
      if (!this.dir.equals(new File(browser.currentDir))) {
         return;
      }
      if (browser.progressPopup != null) {
         browser.progressPopup.hide();
      }
      if (browser.adapter == null) {
         return;
      }
      browser.adapter.items = this.entries;
      browser.adapter.notifyDataSetChanged();
      if (this.scrollToTop) {
         browser.fileList.scrollToPosition(0);
      }
      if (this.callback != null) {
         this.callback.invoke();
      }
   }
}
