/*
 * The library-processing service's broadcast receiver. Mode 3: the notification's Cancel
 * broadcast ("ltreader.library.progress.cancel") asks the running job to stop.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.gitlab.solvelia.project_s.library.LibraryProcessingService;

/**
 * Sets the cancel flag that IndexBooksTask.canceled reads before each item.
 */
public final class ProgressReceiver extends BroadcastReceiver {
    public final int mode;
    public final LibraryProcessingService service;

    public ProgressReceiver(int mode, LibraryProcessingService service) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any other mode or action is ignored. Calling equals on the constant keeps a null action
        // from throwing.
        if (mode == 3 && "ltreader.library.progress.cancel".equals(intent.getAction())) {
            LibraryProcessingService.log.info("cancel requested");
            // Written under mSyncLock, the same lock canceled() reads under, so the next item
            // check sees the request.
            synchronized (service.mSyncLock) {
                service.mCancelRequested = true;
            }
        }
    }
}
