/*
 * Saves a book's last reading position only while the request it was created for is still current.
 * run compares its stored id with the view's savePositionRequestId. A mismatch or a missing
 * bookInfo makes the task do nothing, so of several queued tasks only one whose id matches at run
 * time saves.
 */
package app.reader.ui;

import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.Bookmark;
import io.gitlab.solvelia.project_s.ReaderView;

public final class SavePositionTask implements Runnable {
    public final long requestId;
    public final ReaderView reader;
    public final BookInfo bookInfo;
    public final Bookmark bookmark;

    public SavePositionTask(long requestId, ReaderView reader, BookInfo bookInfo, Bookmark bookmark) {
        this.requestId = requestId;
        this.reader = reader;
        this.bookInfo = bookInfo;
        this.bookmark = bookmark;
    }

    @Override
    public final void run() {
        if (this.requestId == this.reader.savePositionRequestId && this.bookInfo != null) {
            ReaderView.log.debug("saving last position");
            this.reader.savePosition(this.bookmark);
        }

    }
}
