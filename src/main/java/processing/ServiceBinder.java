/*
 * What LibraryProcessingService.onBind returns: gives a bound client the running service. Its
 * runJob binds the service for a screen and runs one library job with it.
 */
package processing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.function.Consumer;

import callbacks.ProgressListener;
import io.gitlab.solvelia.project_s.library.LibraryProcessingService;

public final class ServiceBinder extends Binder {
    public final LibraryProcessingService service;

    public ServiceBinder(LibraryProcessingService service) {
        this.service = service;
    }

    public final LibraryProcessingService getService() {
        return service;
    }

    // Once bound, the listener hears the job's messages on the UI thread, and the job runs on its
    // own thread (it blocks while its tasks run on the background thread); the binding ends with it.
    public static void runJob(Context context, ProgressListener listener, Consumer<LibraryProcessingService> job) {
        Context app = context.getApplicationContext();
        app.bindService(new Intent(app, LibraryProcessingService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                LibraryProcessingService service = ((ServiceBinder) binder).getService();
                service.mProgressListener = listener;
                service.mMainHandler = new Handler(Looper.getMainLooper());
                ServiceConnection connection = this;
                new Thread(() -> {
                    job.accept(service);
                    service.mMainHandler.post(() -> app.unbindService(connection));
                }).start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
