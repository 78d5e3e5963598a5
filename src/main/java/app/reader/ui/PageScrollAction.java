/*
 * Moves the reader by one page or by scrollDelta when invoked as an Action, after clearing the
 * controller's pending action.
 */
package app.reader.ui;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import io.gitlab.solvelia.project_s.ReaderController;

public final class PageScrollAction extends Lambda implements Function0 {
   public final ReaderController controller;
   public final boolean byPage;
   public final int direction;
   public final int scrollDelta;

   public PageScrollAction(ReaderController controller, boolean byPage, int direction, int scrollDelta) {
      super(0);
      this.controller = controller;
      this.byPage = byPage;
      this.direction = direction;
      this.scrollDelta = scrollDelta;
   }

   @Override
   public final Object invoke() {
      ReaderController controller = this.controller;
      // The pending slot is cleared under pendingLock, the same lock ScrollAction uses, before the
      // command is sent.
      synchronized(controller.pendingLock) {
         controller.pendingAction = null;
      }

      if (this.byPage) {
         DocCommand command;
         // Only the sign of direction matters: positive pages down, and zero or negative pages up,
         // always by one page; scrollDelta is unused in this branch.
         if (this.direction > 0) {
            command = DocCommand.DCMD_PAGEDOWN;
         } else {
            command = DocCommand.DCMD_PAGEUP;
         }

         this.controller.executeCommand(command, 1, true, null);
      } else {
         this.controller.executeCommand(DocCommand.DCMD_SCROLL_BY, this.scrollDelta, true, null);
      }

      return Unit.INSTANCE;
   }
}
