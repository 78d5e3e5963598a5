/*
 * Work to run once the database service is bound: receives the service's binder on the main
 * thread.
 */
package dbclient;

public interface ServiceCallback {
   void onServiceReady(DBServiceBinder binder);
}
