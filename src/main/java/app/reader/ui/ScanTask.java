/*
 * Lists the file browser's current directory for display, or applies page insets to a reader view,
 * depending on mode. Mode 1 shows the browser's progress popup and then queues a mode 0 copy of
 * itself with postBackground. Mode 0 asks the engine binding for the directory's entries, wraps
 * and sorts them, and posts a DirScanResultTask with postOnUiThread. The flag and callback pass
 * unchanged through both steps into that result task. Mode 2 pushes the insets into the reader's
 * document view and marks them applied before redrawing.
 */
package app.reader.ui;

import android.view.ViewGroup;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import insets.InsetValues;
import io.gitlab.solvelia.project_s.CREngineNGBinding;
import io.gitlab.solvelia.project_s.FileBrowser;
import io.gitlab.solvelia.project_s.FileInfo;
import io.gitlab.solvelia.project_s.ReaderView;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;

public final class ScanTask implements Runnable {
    /**
     * Selects the branch of run: 0 lists the directory, 1 shows the popup and schedules 0, and any
     * other value applies insets.
     */
    public final int mode;
    /**
     * A FileBrowser in modes 0 and 1 and a ReaderView in mode 2; run casts it according to mode.
     */
    public final Object target;
    /**
     * In modes 0 and 1 it is handed on to DirScanResultTask; in mode 2 it is the second argument
     * to applyPageInsets.
     */
    public final boolean flag;
    /**
     * A Function0 in modes 0 and 1 and an InsetValues in mode 2.
     */
    public final Object payload;

    /**
     * Callers pass 0 or 1 here. Any other mode reaches the default branch, whose cast of a
     * FileBrowser to ReaderView throws ClassCastException.
     */
    public ScanTask(FileBrowser target, boolean flag, Function0 payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object target = this.target;
        boolean flag = this.flag;
        Object payload = this.payload;
        switch (mode) {
            case 0:
            {
                CREngineNGBinding engine;
                FileBrowser browser = (FileBrowser) target;
                Function0 callback = (Function0) payload;
                Logger logger = FileBrowser.log;
                EngineContext state = browser.engineContext;
                // A missing engine context and a missing binding both end the scan after logging.
                // No result task is posted, so the callback is never reached.
                if (state != null) {
                    engine = state.engineBinding;
                } else {
                    engine = null;
                }
                if (engine == null) {
                    logger.error("crEngineNGBinding is null!");
                    return;
                }

                File dir = new File(browser.currentDir);
                // listFiles may return null. An empty list is then still posted, so the result
                // task runs with no entries.
                File[] files = engine.listFiles(dir);
                ArrayList<FileInfo> fileInfoList = new ArrayList<>();
                if (files != null) {
                    int length = files.length;

                    for (int i = 0; i < length; ++i) {
                        File item = files[i];
                        // Null entries are skipped, so the list can be shorter than the array.
                        if (item != null) {
                            fileInfoList.add(new FileInfo(item));
                        }
                    }

                    // The list is sorted here, before the handover, so the UI task receives it in
                    // its final order.
                    CollectionsKt.sortWith(fileInfoList, new FileInfoComparator(browser.sortOrder));
                } else {
                    logger.warn("list is null");
                }

                DirScanResultTask taskScanningDir = new DirScanResultTask(dir, browser, fileInfoList, flag, callback);
                BackgroundThread bgT = BackgroundThread.instance();
                bgT.postOnUiThread(taskScanningDir, 0L);
            }
            break;
            case 1:
            {
                FileBrowser browser = (FileBrowser) target;
                Function0 callback = (Function0) payload;
                ProgressPopup popup = browser.progressPopup;
                if (popup != null) {
                    popup.setModal(true);
                    // Each step reads browser.progressPopup again instead of keeping the first
                    // reference. A null at any point ends in throwUninitialized, and the scan is
                    // not scheduled.
                    ProgressPopup current = browser.progressPopup;
                    if (current != null) {
                        current.popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        current = browser.progressPopup;
                        if (current != null) {
                            current.popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                            current = browser.progressPopup;
                            if (current != null) {
                                current.show();
                                // The queued task carries mode 0 and the same browser, flag and
                                // callback, so the listing runs through postBackground once the
                                // popup is shown.
                                ScanTask task = new ScanTask(browser, flag, callback, 0);
                                BackgroundThread bgT = BackgroundThread.instance();
                                bgT.postBackground(task, 0L);
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("mProgressPopup");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("mProgressPopup");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mProgressPopup");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mProgressPopup");
                    throw null;
                }
            }
            default:
            {
                ReaderView reader = (ReaderView) target;
                InsetValues pageInsets = (InsetValues) payload;
                // Insets are applied, then the flag is set, then the view is redrawn, so the
                // redraw sees both the new insets and insetsApplied.
                reader.docView.applyPageInsets(pageInsets, flag);
                reader.insetsApplied = true;
                reader.redraw(null);
                return;
            }
        }
    }

    public ScanTask(ReaderView target, InsetValues payload, boolean flag) {
        // Fixed at 2 so run takes the inset branch for this constructor.
        this.mode = 2;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
    }
}
