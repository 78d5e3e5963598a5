/*
 * One picked document in a copy or font job: the document, its source path (a file path, or
 * "stream:/" and the stream path) and what the job did with it.
 */
package processing;

import androidx.documentfile.provider.DocumentFile;

public final class ProcessItem {
    public DocumentFile item;
    public String path;
    public ItemStatus status = ItemStatus.Unprocessed;

    public ProcessItem(DocumentFile item, String path) {
        this.item = item;
        this.path = path;
    }
}
