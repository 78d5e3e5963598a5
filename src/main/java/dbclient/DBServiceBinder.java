/*
 * The binder DBService hands to its clients; it gives them the running service.
 */
package dbclient;

import android.os.Binder;

import io.gitlab.solvelia.project_s.db.DBService;

public final class DBServiceBinder extends Binder {
   public final DBService service;

   public DBServiceBinder(DBService service) {
      this.service = service;
   }
}
