/*
 * The library database service: clients bind it (see dbclient.DBServiceAccessor) and queue
 * database work with runTask, which runs each task in order on the service's own thread.
 */
package io.gitlab.solvelia.project_s.db;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import dbclient.DBServiceBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DBService extends Service {
   private ExecutorService executor;

   @Override
   public void onCreate() {
      super.onCreate();
      this.executor = Executors.newSingleThreadExecutor();
   }

   @Override
   public void onDestroy() {
      this.executor.shutdown();
      super.onDestroy();
   }

   @Override
   public IBinder onBind(Intent intent) {
      return new DBServiceBinder(this);
   }

   public final void runTask(Runnable task) {
      this.executor.execute(task);
   }

   public final LibraryDatabase database() {
      return LibraryDatabase.get(this);
   }
}
