/*
 * One file (or "archive.zip@/entry") found by the folder indexing job, and what the job did with it.
 */
package processing;

public final class PathItem {
    public String path;
    public ItemStatus status = ItemStatus.Unprocessed;

    public PathItem(String path) {
        this.path = path;
    }
}
