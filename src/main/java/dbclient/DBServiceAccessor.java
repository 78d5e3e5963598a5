/*
 * Binds the database service on first use and runs callbacks (asked for on the main thread) with
 * its binder.
 * Callbacks asked for before the service is connected wait and run in order once it is; the
 * binding is kept for later calls.
 */
package dbclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

import io.gitlab.solvelia.project_s.db.DBService;

public class DBServiceAccessor {
   public final Context context;
   private final ArrayList<ServiceCallback> pending = new ArrayList<>();
   private DBServiceBinder binder;
   private boolean binding;
   private final ServiceConnection connection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
         binder = (DBServiceBinder)service;
         ArrayList<ServiceCallback> callbacks = new ArrayList<>(pending);
         pending.clear();
         for (ServiceCallback callback : callbacks) {
            callback.onServiceReady(binder);
         }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         binder = null;
      }
   };

   public DBServiceAccessor(Context context) {
      this.context = context;
   }

   public void runWithService(ServiceCallback callback) {
      if (this.binder != null) {
         callback.onServiceReady(this.binder);
         return;
      }
      this.pending.add(callback);
      if (!this.binding) {
         this.binding = true;
         // The application context keeps the binding alive past the screen that asked for it.
         Context app = this.context.getApplicationContext();
         app.bindService(new Intent(app, DBService.class), this.connection, Context.BIND_AUTO_CREATE);
      }
   }
}
