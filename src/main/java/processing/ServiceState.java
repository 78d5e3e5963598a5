/*
 * The library-processing service's progress snapshot: whether a job started, completed or was
 * canceled, the item in work, each item's status by path, percent and counters, the last
 * operation and the last error. Guarded by the service's mSyncLock.
 */
package processing;

import java.util.HashMap;

public final class ServiceState {
    public boolean started;
    public boolean completed;
    public boolean canceled;
    public String currentItem;
    public HashMap<String, ItemStatus> items;
    public int percent;
    public int addedCount;
    public int skippedCount;
    public int totalFiles;
    public OperationType lastOperation;
    public ErrorCode lastError;
}
