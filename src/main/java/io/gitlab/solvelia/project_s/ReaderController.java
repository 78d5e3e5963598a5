/*
 * Drives the open book of a ReaderView: keys, taps and scroll gestures become PageScrollAction and
 * ScrollAction, set as the pending action and run; executeCommand runs a command on the document
 * view, redraws the reader and schedules saving the new position.
 */
package io.gitlab.solvelia.project_s;

import android.view.KeyEvent;

import app.reader.ui.BackgroundThread;
import app.reader.ui.DocCommand;
import app.reader.ui.EngineClient;
import app.reader.ui.PageScrollAction;
import app.reader.ui.SavePositionTask;
import kotlin.jvm.functions.Function0;

public final class ReaderController implements EngineClient {
   /** A save waits this long, so of several quick moves only the latest request saves. */
   public static final long SAVE_DELAY = 500L;
   public final ReaderView reader;
   public final Object pendingLock = new Object();
   public Function0 pendingAction;
   /** The latest save scheduled; the reader runs it at once when it stops. */
   public SavePositionTask latestSave;

   public ReaderController(ReaderView reader) {
      this.reader = reader;
   }

   public final void perform(Function0 action) {
      synchronized (this.pendingLock) {
         this.pendingAction = action;
      }
      action.invoke();
   }

   /** Page keys page, arrow keys scroll by a line; returns whether the key was used. */
   public final boolean onKey(int keyCode) {
      switch (keyCode) {
         case KeyEvent.KEYCODE_PAGE_DOWN:
         case KeyEvent.KEYCODE_VOLUME_DOWN:
            perform(new PageScrollAction(this, true, 1, 0));
            return true;
         case KeyEvent.KEYCODE_PAGE_UP:
         case KeyEvent.KEYCODE_VOLUME_UP:
            perform(new PageScrollAction(this, true, -1, 0));
            return true;
         case KeyEvent.KEYCODE_DPAD_DOWN:
            perform(new PageScrollAction(this, false, 1, 1));
            return true;
         case KeyEvent.KEYCODE_DPAD_UP:
            perform(new PageScrollAction(this, false, -1, -1));
            return true;
         default:
            return false;
      }
   }

   @Override
   public final void executeCommand(DocCommand command, int param, boolean savePosition, Object callback) {
      ReaderView reader = this.reader;
      LVDocViewWrapper docView = reader.docView;
      Bookmark bookmark;
      synchronized (docView) {
         if (!docView.doCommand(command, param)) {
            ReaderView.log.debug("command " + command + " " + param + " did nothing");
            return;
         }
         bookmark = docView.getCurrentPosition();
      }
      reader.redraw(command);
      if (savePosition) {
         SavePositionTask task = new SavePositionTask(++reader.savePositionRequestId, reader, reader.book, bookmark);
         this.latestSave = task;
         BackgroundThread.instance().postBackground(task, SAVE_DELAY);
      }
   }
}
