/*
 * A database-service task that fills its holder with every book of the library, ordered by title.
 */
package dbclient;

import io.gitlab.solvelia.project_s.db.DBService;
import kotlin.jvm.internal.Ref;

public final class FetchTask implements Runnable {
   public final DBService service;
   public final Ref.ObjectRef result;

   // The mode the caller passes picks nothing: there is one way to fetch all books.
   public FetchTask(DBService service, Ref.ObjectRef result, int mode) {
      this.service = service;
      this.result = result;
   }

   @Override
   public final void run() {
      this.result.element = this.service.database().loadAllBooks();
   }
}
