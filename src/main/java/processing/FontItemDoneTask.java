/*
 * Tells a library job's listener, on the main thread, that an item is done: its index among the
 * job's items and the added and skipped counts so far. The font job sends it, and so do the book
 * tasks.
 */
package processing;

import callbacks.ProgressListener;

import java.util.List;

import kotlin.jvm.internal.Ref;

public final class FontItemDoneTask implements Runnable {
    public final ProgressListener listener;
    public final ProcessItem item;
    public final int index;
    public final List<?> items;
    public final Ref.IntRef filesAdded;
    public final Ref.IntRef filesSkipped;
    public final int mode;

    public FontItemDoneTask(ProgressListener listener, ProcessItem item, int index, List<?> items,
                            Ref.IntRef filesAdded, Ref.IntRef filesSkipped, int mode) {
        this.listener = listener;
        this.item = item;
        this.index = index;
        this.items = items;
        this.filesAdded = filesAdded;
        this.filesSkipped = filesSkipped;
        this.mode = mode;
    }

    @Override
    public final void run() {
        listener.onItemDone(item, index, items.size(), filesAdded.element, filesSkipped.element);
    }
}
