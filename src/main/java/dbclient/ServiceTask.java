/*
 * A database-service task, one of four by mode: 0 fills the holder with a search by text, 1 with
 * a listing by sorting and filters, 2 hands the holder's book list to a BookListResultHandler on
 * the Handler's thread, 3 does the same with the holder's boolean (whether the library has books).
 * Tasks run in order on the service's thread, so a delivering task sees what an earlier one put in
 * the holder.
 */
package dbclient;

import android.os.Handler;

import app.reader.ui.BookListResultHandler;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.db.DBService;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;

public final class ServiceTask implements Runnable {
   public final int mode;
   public final DBService service;
   public final Ref.ObjectRef result;
   public final Ref.BooleanRef flag;
   public final String query;
   public final BookSorting sorting;
   public final BookFilters filters;
   public final Handler handler;
   public final BookListResultHandler resultHandler;

   private ServiceTask(int mode, DBService service, Ref.ObjectRef result, Ref.BooleanRef flag, String query,
         BookSorting sorting, BookFilters filters, Handler handler, BookListResultHandler resultHandler) {
      this.mode = mode;
      this.service = service;
      this.result = result;
      this.flag = flag;
      this.query = query;
      this.sorting = sorting;
      this.filters = filters;
      this.handler = handler;
      this.resultHandler = resultHandler;
   }

   public ServiceTask(DBService service, Ref.ObjectRef result, String query, BookSorting sorting) {
      this(0, service, result, null, query, sorting, null, null, null);
   }

   public ServiceTask(DBService service, Ref.ObjectRef result, BookSorting sorting, BookFilters filters) {
      this(1, service, result, null, null, sorting, filters, null, null);
   }

   public ServiceTask(DBService service, Handler handler, BookListResultHandler resultHandler, Ref.ObjectRef result) {
      this(2, service, result, null, null, null, null, handler, resultHandler);
   }

   public ServiceTask(DBService service, Handler handler, BookListResultHandler resultHandler, Ref.BooleanRef flag) {
      this(3, service, null, flag, null, null, null, handler, resultHandler);
   }

   @Override
   public final void run() {
      switch (this.mode) {
      case 0:
         this.result.element = this.service.database().searchBooks(this.query, this.sorting);
         break;
      case 1:
         this.result.element = this.service.database().listBooks(this.sorting, this.filters);
         break;
      case 2: {
         ArrayList<BookInfo> books = (ArrayList<BookInfo>)this.result.element;
         this.handler.post(() -> this.resultHandler.onBooks(books));
         break;
      }
      default: {
         boolean hasBooks = this.flag.element;
         this.handler.post(() -> this.resultHandler.onProbe(hasBooks));
      }
      }
   }
}
