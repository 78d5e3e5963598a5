/*
 * Tells a library job's listener, on the main thread, which item the job is working on.
 */
package processing;

import callbacks.ProgressListener;

public final class ItemProgressTask implements Runnable {
    public final ProgressListener listener;
    public final ProcessItem item;
    public final int mode;

    public ItemProgressTask(ProgressListener listener, ProcessItem item, int mode) {
        this.listener = listener;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public final void run() {
        listener.onItemProgress(item);
    }
}
