/*
 * Tells a library job's listener, on the main thread, that the job ended, with its final counts.
 * The mode names the job: 0 folder indexing, 1 book import (a folder copy when it had more than
 * one item), 2 font import.
 */
package processing;

import callbacks.ProgressListener;

import java.util.List;

import kotlin.jvm.internal.Ref;

public final class ImportDoneTask implements Runnable {
    public final Ref.BooleanRef cancelFlag;
    public final ProgressListener listener;
    public final Ref.IntRef filesAdded;
    public final Ref.IntRef filesSkipped;
    public final List<?> items;
    public final int mode;

    public ImportDoneTask(Ref.BooleanRef cancelFlag, ProgressListener listener, Ref.IntRef filesAdded,
                          Ref.IntRef filesSkipped, List<?> items, int mode) {
        this.cancelFlag = cancelFlag;
        this.listener = listener;
        this.filesAdded = filesAdded;
        this.filesSkipped = filesSkipped;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public final void run() {
        OperationType op;
        switch (mode) {
            case 0:
                op = OperationType.FolderLink;
                break;
            case 1:
                op = items.size() > 1 ? OperationType.FolderCopy : OperationType.FileCopy;
                break;
            default:
                op = OperationType.ImportFonts;
                break;
        }
        listener.onDone(op, cancelFlag.element, filesAdded.element, filesSkipped.element,
                items.size());
    }
}
