/*
 * A library job's start, cancel or error message to its listener, run on the main thread. The
 * code says which: 0 fonts started, 1 indexing canceled, 2 import started, 3 import canceled,
 * 4 fonts canceled, 5 indexing started, 6 a folder could not be read.
 */
package processing;

import callbacks.ProgressListener;

public final class ProgressCallback implements Runnable {
    public final ProgressListener listener;
    public final int code;

    public ProgressCallback(ProgressListener listener, int code) {
        this.listener = listener;
        this.code = code;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                listener.onStarted(OperationType.ImportFonts);
                break;
            case 1:
                listener.onCanceled(OperationType.FolderLink);
                break;
            case 2:
                listener.onStarted(OperationType.FileCopy);
                break;
            case 3:
                listener.onCanceled(OperationType.FileCopy);
                break;
            case 4:
                listener.onCanceled(OperationType.ImportFonts);
                break;
            case 5:
                listener.onStarted(OperationType.FolderLink);
                break;
            case 6:
                listener.onError(ErrorCode.NoPermissions);
                break;
            default:
                break;
        }
    }
}
