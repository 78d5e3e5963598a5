/*
 * The screens' window-insets listener. The filter dialog's form pads its view by the system bars;
 * the search panel's form pads its top bar, bottom bar and content so that none lies under them.
 */
package insets;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomappbar.BottomAppBar;

import app.reader.ui.BackgroundThread;
import app.reader.ui.ScanTask;
import app.reader.ui.SearchFragment;
import io.gitlab.solvelia.project_s.ReaderView;

/**
 * Which form runs is decided only by which fields are set: a non-null reader picks the reader
 * form, a null searchFragment picks plain padding of the view, and anything else picks the search
 * panel form.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int mode;
    public SearchFragment searchFragment;
    public AppBarLayout appBarLayout;
    public BottomAppBar bottomAppBar;
    public int actionBarSize;
    public ViewGroup contentView;
    public ReaderView reader;

    /**
     * Leaves searchFragment and reader null, so onApplyWindowInsets takes the plain-padding
     * branch.
     */
    public InsetsListener(int mode) {
        this.mode = mode;
    }

    public InsetsListener(SearchFragment searchFragment, AppBarLayout appBarLayout, MaterialToolbar topAppBar,
                          BottomAppBar bottomAppBar, int actionBarSize, ViewGroup contentView, int mode) {
        this.mode = mode;
        this.searchFragment = searchFragment;
        this.appBarLayout = appBarLayout;
        this.bottomAppBar = bottomAppBar;
        this.actionBarSize = actionBarSize;
        this.contentView = contentView;
    }

    // The reader's form: hands the system bars' insets to the reader's document as page insets.
    public InsetsListener(ReaderView reader, int mode) {
        this.mode = mode;
        this.reader = reader;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Only the system bars are read; other inset types such as the keyboard do not move any
        // padding here.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        if (reader != null) {
            InsetValues values = new InsetValues(bars.left, bars.top, bars.right, bars.bottom);
            // The page insets are posted to the UI thread as a ScanTask rather than applied
            // inline, and the insets are returned unchanged so child views still receive them.
            BackgroundThread.instance().postOnUiThread(new ScanTask(reader, values, true), 0L);
            return insets;
        }
        if (searchFragment == null) {
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        }
        // The root keeps only the side insets; the top inset goes to the app bar and the bottom
        // inset to the bottom bar, so neither is padded twice.
        view.setPadding(bars.left, 0, bars.right, 0);
        appBarLayout.setPadding(0, bars.top, 0, 0);
        bottomAppBar.setPadding(0, 0, 0, bars.bottom);
        boolean bottomBarShown = bottomAppBar.getVisibility() == View.VISIBLE;
        // A visible app bar already absorbs the status bar through its own top padding, so the
        // content needs none; a hidden one leaves the content to take bars.top itself.
        int top = appBarLayout.getVisibility() == View.VISIBLE ? 0 : bars.top;
        // Example: bars.bottom 48, actionBarSize 56 and the bottom bar shown give a bottom padding
        // of 104; with the bar hidden it is 48.
        contentView.setPadding(0, top, 0, bars.bottom + (bottomBarShown ? actionBarSize : 0));
        return insets;
    }
}
