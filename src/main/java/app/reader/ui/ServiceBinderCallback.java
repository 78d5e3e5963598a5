/*
 * Chooses one of four database queries from mode once the service binder is ready, and hands the
 * result to a BookListResultHandler for the fragment. Each branch queues two tasks on the
 * DBService that share one holder: the first fills the holder, and the second, built with a
 * Handler on the calling thread's looper, passes it on. Mode 0 runs a FetchTask, mode 1 a search
 * with the fragment's query and sorting, mode 2 a listing with its sorting and filters, and any
 * other mode a ProbeTask with a boolean result.
 */
package app.reader.ui;

import android.os.Handler;
import android.os.Looper;

import dbclient.BookFilters;
import dbclient.BookSorting;
import dbclient.DBServiceBinder;
import dbclient.FetchTask;
import dbclient.ProbeTask;
import dbclient.ServiceCallback;
import dbclient.ServiceTask;
import kotlin.jvm.internal.Ref;
import io.gitlab.solvelia.project_s.db.DBService;

// Runs a database query on the service and delivers the result on the calling thread's looper.
public final class ServiceBinderCallback implements ServiceCallback {
   /**
    * Selects the branch in onServiceReady; every value other than 0, 1 and 2 takes the probe
    * branch.
    */
   public final int mode;
   public final BookListFragment fragment;

   public ServiceBinderCallback(BookListFragment fragment, int mode) {
      this.mode = mode;
      this.fragment = fragment;
   }

   @Override
   public final void onServiceReady(DBServiceBinder binder) {
      switch(this.mode) {
      case 0: {
         BookListFragment fragment = this.fragment;
         BookListResultHandler resultHandler = new BookListResultHandler(fragment);
         DBService service = binder.service;
         // Looper.myLooper() returns null on a thread without a looper, so onServiceReady must be
         // called on a looper thread for the Handler to be built.
         Looper looper = Looper.myLooper();
         Handler handler = new Handler(looper);
         Ref.ObjectRef result = new Ref.ObjectRef();
         service.runTask(new FetchTask(service, result, 1));
         service.runTask(new ServiceTask(service, handler, resultHandler, result));
         break;
      }
      case 1: {
         BookListFragment fragment = this.fragment;
         // Query, sorting and filters are read once, when the service becomes ready; changes the
         // fragment makes later need a new callback.
         String searchQuery = fragment.searchQuery;
         BookSorting sorting = fragment.sorting;
         BookListResultHandler resultHandler = new BookListResultHandler(fragment);
         DBService service = binder.service;
         Looper looper = Looper.myLooper();
         Handler handler = new Handler(looper);
         Ref.ObjectRef result = new Ref.ObjectRef();
         service.runTask(new ServiceTask(service, result, searchQuery, sorting));
         service.runTask(new ServiceTask(service, handler, resultHandler, result));
         break;
      }
      case 2: {
         BookListFragment fragment = this.fragment;
         BookSorting sorting = fragment.sorting;
         BookFilters filters = fragment.filters;
         BookListResultHandler resultHandler = new BookListResultHandler(fragment);
         DBService service = binder.service;
         Looper looper = Looper.myLooper();
         Handler handler = new Handler(looper);
         Ref.ObjectRef result = new Ref.ObjectRef();
         service.runTask(new ServiceTask(service, result, sorting, filters));
         service.runTask(new ServiceTask(service, handler, resultHandler, result));
         break;
      }
      default: {
         BookListFragment fragment = this.fragment;
         BookListResultHandler resultHandler = new BookListResultHandler(fragment);
         DBService service = binder.service;
         Looper looper = Looper.myLooper();
         Handler handler = new Handler(looper);
         Ref.BooleanRef result = new Ref.BooleanRef();
         service.runTask(new ProbeTask(service, result, 0));
         service.runTask(new ServiceTask(service, handler, resultHandler, result));
      }
      }

   }
}
