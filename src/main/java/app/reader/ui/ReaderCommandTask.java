/*
 * A Function0 that moves work on a ContentSource to the background thread. invoke
 * builds a ReaderSourceTask with the same reader, source and mode and queues it with
 * postBackground at delay 0. It returns without waiting for that task to run.
 */
package app.reader.ui;

import content.ContentSource;
import kotlin.jvm.functions.Function0;
import io.gitlab.solvelia.project_s.ReaderView;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

public final class ReaderCommandTask extends Lambda implements Function0 {
    /**
     * Mapped onto the ReaderSourceTask mode: 0 and 1 pass through unchanged, and any other value
     * becomes 2.
     */
    public final int mode;
    public final ReaderView reader;

    public final ContentSource source;

    public ReaderCommandTask(ReaderView reader, ContentSource source, int mode) {
        super(0);
        this.mode = mode;
        this.reader = reader;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
            {
                ReaderView reader = this.reader;
                ContentSource source = this.source;
                // The task receives the reader and source captured at construction, so later
                // changes to the caller's own variables do not affect it.
                ReaderSourceTask task = new ReaderSourceTask(reader, source, 0);
                BackgroundThread bgT = BackgroundThread.instance();
                bgT.postBackground(task, 0L);
            }
            break;
            case 1:
            {
                ReaderView reader = this.reader;
                ContentSource source = this.source;
                ReaderSourceTask task = new ReaderSourceTask(reader, source, 1);
                BackgroundThread bgT = BackgroundThread.instance();
                bgT.postBackground(task, 0L);
            }
            break;
            default:
            {
                ReaderView reader = this.reader;
                ContentSource source = this.source;
                ReaderSourceTask task = new ReaderSourceTask(reader, source, 2);
                BackgroundThread bgT = BackgroundThread.instance();
                bgT.postBackground(task, 0L);
            }
            break;
        }
        // Returned on every path, since the real work happens later inside the queued task.
        return Unit.INSTANCE;
    }
}
