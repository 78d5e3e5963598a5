/*
 * A database-service task that sets its holder to whether the library holds any book.
 */
package dbclient;

import io.gitlab.solvelia.project_s.db.DBService;
import kotlin.jvm.internal.Ref;

public final class ProbeTask implements Runnable {
   public final DBService service;
   public final Ref.BooleanRef result;

   // The mode the caller passes picks nothing: there is one probe.
   public ProbeTask(DBService service, Ref.BooleanRef result, int mode) {
      this.service = service;
      this.result = result;
   }

   @Override
   public final void run() {
      this.result.element = this.service.database().hasBooks();
   }
}
