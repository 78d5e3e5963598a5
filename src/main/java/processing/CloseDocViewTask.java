/*
 * A library job's last step on the background thread: closes the document view the job's tasks
 * opened. Wakes the job through lockObj when done.
 */
package processing;

import io.gitlab.solvelia.project_s.LVDocViewWrapper;

public final class CloseDocViewTask implements Runnable {
    public final LVDocViewWrapper docView;
    public final Object lockObj;
    public final int mode;

    public CloseDocViewTask(LVDocViewWrapper docView, Object lockObj, int mode) {
        this.docView = docView;
        this.lockObj = lockObj;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            docView.close();
        } finally {
            synchronized (lockObj) {
                lockObj.notify();
            }
        }
    }
}
