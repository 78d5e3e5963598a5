/*
 * Scrolls the reader by a fixed delta when invoked as an Action, first clearing the controller's
 * pending action under its lock, as PageScrollAction does.
 */
package app.reader.ui;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import io.gitlab.solvelia.project_s.ReaderController;

public final class ScrollAction extends Lambda implements Function0 {
   public final ReaderController controller;
   public final int delta;

   public ScrollAction(ReaderController controller, int delta) {
      super(0);
      this.controller = controller;
      this.delta = delta;
   }

   @Override
   public final Object invoke() {
      ReaderController controller = this.controller;
      synchronized(controller.pendingLock) {
         controller.pendingAction = null;
      }

      // Unlike PageScrollAction, this always scrolls by delta and never by page.
      this.controller.executeCommand(DocCommand.DCMD_SCROLL_BY, this.delta, true, null);
      return Unit.INSTANCE;
   }
}
