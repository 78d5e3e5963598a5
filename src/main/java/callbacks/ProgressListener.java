/*
 * What a screen hears from the library-processing jobs, always on the main thread: a job started,
 * was canceled or failed, an item is in work or done, and the job's end with its counts.
 */
package callbacks;

import processing.ErrorCode;
import processing.OperationType;
import processing.ProcessItem;

public interface ProgressListener {
    void onStarted(OperationType op);

    void onCanceled(OperationType op);

    void onError(ErrorCode code);

    void onItemProgress(ProcessItem item);

    void onItemDone(ProcessItem item, int index, int total, int added, int skipped);

    void onDone(OperationType op, boolean canceled, int added, int skipped, int total);
}
