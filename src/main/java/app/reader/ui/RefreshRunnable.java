/*
 * Calls ReaderPanel.refresh on its panel when run; both mode values take the same path, so mode
 * changes nothing.
 */
package app.reader.ui;

public final class RefreshRunnable implements Runnable {
    public final int mode;
    public final ReaderPanel panel;

    public RefreshRunnable(ReaderPanel panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public final void run() {
        if (mode != 0) {
            ReaderPanel panel = this.panel;
            ReaderPanel.refresh(panel);
        } else {
            ReaderPanel panel = this.panel;
            ReaderPanel.refresh(panel);
        }
    }
}
