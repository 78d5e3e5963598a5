/*
 * What LibraryProcessingService.onBind returns: gives a bound client the running service.
 */
package processing;

import android.os.Binder;

import io.gitlab.solvelia.project_s.library.LibraryProcessingService;

public final class ServiceBinder extends Binder {
    public final LibraryProcessingService service;

    public ServiceBinder(LibraryProcessingService service) {
        this.service = service;
    }

    public final LibraryProcessingService getService() {
        return service;
    }
}
