/*
 * Shows a search panel for a book, either embedded or as a dialog, with a list of past queries and
 * a list of results. Lifecycle order sets it up: onCreate restores bookInfo and reads asDialog,
 * onCreateView inflates the panel, and onViewCreated binds views, chooses the toolbar, builds both
 * lists and wires listeners. onStart then sizes the dialog window. Several listeners share one
 * Ref.BooleanRef, one main-looper Handler and one SearchRunnable. The dismiss and result listeners
 * share one dismiss object.
 */
package app.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.textfield.TextInputLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import history.SearchHistoryStore;
import insets.InsetsListener;
import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.LVDocViewWrapper;
import io.gitlab.solvelia.project_s.MenuHelper;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import widget.ItemTouchListener;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;

/** @noinspection unused*/
public final class SearchFragment extends DialogFragment {
    /**
     * Set by the constructor or, after recreation through the no-argument constructor, restored in
     * onCreate from the "bookInfo" entry that onSaveInstanceState writes.
     */
    public BookInfo bookInfo;
    /**
     * Optional. When null, onViewCreated skips loading history, and the history list keeps
     * whatever the history list already holds.
     */
    public SearchHistoryStore historyProvider;
    /**
     * Read from the "asDialog" argument. onStart resizes the dialog window only when it is true.
     */
    public boolean asDialog;
    public LVDocViewWrapper docView;
    public SearchListAdapter historyAdapter;
    public SearchListAdapter resultAdapter;
    public RecyclerView historyRecyclerView;
    public RecyclerView resultRecyclerView;
    public ViewGroup historyLayout;
    public ViewGroup notFoundLayout;
    public SettingsHolder settings;
    /**
     * Starts as empty text, case-insensitive, with no search done; the constructor sets these.
     */
    public final SearchState state = new SearchState();
    /**
     * The backing list handed to resultAdapter. It is final, so the adapter keeps the same
     * instance for the fragment's life.
     */
    public final ArrayList results = new ArrayList();
    /**
     * Handed to the history adapter in onViewCreated.
     */
    public final HistoryList searchHistory = new HistoryList(1);

    /**
     * Requests no title, which Android accepts only before window content is set. It
     * also gives the window a ColorDrawable of 0, a fully transparent colour, so only the panel's
     * own background shows.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        return dialog;
    }

    /**
     * Restores bookInfo only if the constructor left it null, so a value passed in directly is
     * never replaced by saved state. API 33 and later read the saved Bundle through a different
     * call than older releases; on older ones a missing entry leaves the field null. asDialog is
     * false when the fragment has no arguments.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        if (this.bookInfo == null) {
            if (SDK_INT >= 33) {
                if (savedInstanceState != null) {
                    this.bookInfo = savedInstanceState.getParcelable("bookInfo", BookInfo.class);
                }
            } else {
                BookInfo restored = null;
                if (savedInstanceState != null) {
                    restored = (BookInfo) savedInstanceState.getParcelable("bookInfo");
                }

                if (restored != null) {
                    this.bookInfo = restored;
                }
            }
        }

        Bundle arguments = this.getArguments();
        this.asDialog = arguments != null ? arguments.getBoolean("asDialog") : false;
    }

    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        return inflater.inflate(R.layout.text_search_panel, container, false);
    }

    /**
     * Writes the book only when present. Otherwise onCreate finds no entry after recreation and
     * bookInfo stays null.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        BookInfo info = this.bookInfo;
        if (info != null) {
            outState.putParcelable("bookInfo", info);
        }

    }

    /**
     * Acts only in dialog mode. Width is always set to 80 percent of the screen width: 1080 pixels
     * gives 1080 * 8 / 10 = 864. If the window already has attributes, they are copied first and
     * its height is kept. Only without them does the height become 80 percent, so 2400 gives 1920.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (this.asDialog) {
            Dialog dialog = getDialog();
            if (dialog != null) {

                DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                Window window = dialog.getWindow();
                if ((window != null ? window.getAttributes() : null) != null) {
                    Window currentWindow = dialog.getWindow();
                    lp.copyFrom(currentWindow != null ? currentWindow.getAttributes() : null);
                } else {
                    lp.height = height * 8 / 10;
                }
                lp.width = width * 8 / 10;

                Window targetWindow = dialog.getWindow();
                if (targetWindow != null) {
                    targetWindow.setAttributes(lp);
                }
            }
        }

    }

    /**
     * The "toolbar" argument chooses the bars: 1 shows the top app bar, 2 shows the bottom bar and
     * pads the content by the action bar height, and any other value or no arguments hides both.
     * Each RecyclerView field is read again before every use. A null list or adapter ends in
     * throwUninitialized.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        BaseBundle bBundle = getArguments();
        int toolbarMode = 0;
        if (bBundle != null) {
            toolbarMode = bBundle.getInt("toolbar", 0);
        }

        AppBarLayout appBarLayout = view.findViewById(R.id.appBarLayout);
        MaterialToolbar topAppBar = view.findViewById(R.id.topAppBar);
        BottomAppBar bottomAppBar = view.findViewById(R.id.bottomAppBar);
        ViewGroup contentView = view.findViewById(R.id.contentLayout);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        TextInputLayout searchTextInputLayout = view.findViewById(R.id.searchTextLayout);
        CheckBox cbCaseSensitivity = view.findViewById(R.id.cbCaseSensitivity);
        View findViewById = view.findViewById(R.id.searchResultRecyclerView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.resultRecyclerView = (RecyclerView) findViewById;
        findViewById = view.findViewById(R.id.searchNotFoundLayout);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.notFoundLayout = (ViewGroup) findViewById;
        findViewById = view.findViewById(R.id.searchHistoryLayout);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.historyLayout = (ViewGroup) findViewById;
        findViewById = view.findViewById(R.id.searchHistoryRecyclerView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.historyRecyclerView = (RecyclerView) findViewById;
        View findViewById2 = view.findViewById(R.id.btnClearHistory);

        // Unlike the views stored in fields above, the clear-history button is cast without a
        // check.
        Button btnClearHistory = (Button) findViewById2;

        Context requireContext = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");

        // The theme's action bar height in pixels, 0 if the theme does not define it. It is used
        // for the bottom padding and handed to the insets listener. recycle releases the array
        // once the value is read.
        TypedArray ta = requireContext.obtainStyledAttributes(new int[]{
                android.R.attr.actionBarSize
        });
        Intrinsics.checkNotNullExpressionValue(ta, "obtainStyledAttributes(...)");
        int actionBarSize = ta.getDimensionPixelSize(0, 0);
        ta.recycle();

        Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");

        Menu menu = topAppBar.getMenu();
        Intrinsics.checkNotNullExpressionValue(menu, "getMenu(...)");

        // Both menus are prepared whatever the toolbar mode, even for a bar that is about to be
        // hidden.
        MenuHelper.prepareMenu(context, menu);

        context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");

        menu = bottomAppBar.getMenu();

        Intrinsics.checkNotNullExpressionValue(menu, "getMenu(...)");
        MenuHelper.prepareMenu(context, menu);

        if (toolbarMode != 1) {
            if (toolbarMode != 2) {
                appBarLayout.setVisibility(View.GONE);
                bottomAppBar.setVisibility(View.GONE);
            } else {
                appBarLayout.setVisibility(View.GONE);
                bottomAppBar.setVisibility(View.VISIBLE);
                // Pads the content's bottom by the action bar height, the space taken by the
                // now-visible bottom bar.
                contentView.setPadding(0, 0, 0, actionBarSize);
            }
        } else {
            appBarLayout.setVisibility(View.VISIBLE);
            bottomAppBar.setVisibility(View.GONE);
        }

        // Focus goes to the query field. This is skipped when the TextInputLayout holds no
        // EditText.
        if (searchTextInputLayout.getEditText() != null) {
            //noinspection DataFlowIssue
            searchTextInputLayout.getEditText().requestFocus();
        }

        this.historyAdapter = new SearchListAdapter(this.searchHistory);

        RecyclerView recyclerView = this.historyRecyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSearchHistoryRecyclerView");
            throw null;
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView = this.historyRecyclerView;
            if (recyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mSearchHistoryRecyclerView");
                throw null;
            } else {
                SearchListAdapter adapter = this.historyAdapter;
                if (adapter != null) {
                    recyclerView.setAdapter(adapter);
                    recyclerView = this.historyRecyclerView;
                    if (recyclerView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mSearchHistoryRecyclerView");
                        throw null;
                    } else {
                        recyclerView.addItemDecoration(new DividerItemDecoration(this.getContext(), DividerItemDecoration.VERTICAL));
                        // History is requested only after historyAdapter is attached to its list.
                        // The callback also receives this fragment.
                        SearchHistoryStore provider = this.historyProvider;
                        if (provider != null) {
                            provider.loadHistory(new HistoryLoadedCallback(this, 0));
                        }
                        this.resultAdapter = new SearchListAdapter(this.results, 1);

                        // The result list is set up the same way as the history list, with its own
                        // adapter over results.
                        recyclerView = this.resultRecyclerView;
                        if (recyclerView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mSearchResultRecyclerView");
                            throw null;
                        } else {
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            recyclerView = this.resultRecyclerView;
                            if (recyclerView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mSearchResultRecyclerView");
                                throw null;
                            } else {
                                adapter = this.resultAdapter;
                                if (adapter != null) {
                                    recyclerView.setAdapter(adapter);
                                    recyclerView = this.resultRecyclerView;
                                    if (recyclerView == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("mSearchResultRecyclerView");
                                        throw null;
                                    } else {
                                        recyclerView.addItemDecoration(new DividerItemDecoration(this.getContext(), DividerItemDecoration.VERTICAL));

                                        // The insets listener receives both bars, the content view
                                        // and the action bar height, and is set on the root view.
                                        InsetsListener listener2 = new InsetsListener(this, appBarLayout, topAppBar, bottomAppBar, actionBarSize, contentView, 3);

                                        ViewCompat.setOnApplyWindowInsetsListener(view, listener2);

                                        // One object is handed to all three DismissClickListeners
                                        // and to the result click listener, so the top-bar,
                                        // bottom-bar, cancel and result-row paths share one
                                        // action.
                                        DismissAction normalDismiss = new DismissAction(6, this);
                                        topAppBar.setNavigationOnClickListener(new DismissClickListener(normalDismiss, 0));
                                        bottomAppBar.setNavigationOnClickListener(new DismissClickListener(normalDismiss, 1));

                                        btnCancel.setOnClickListener(new DismissClickListener(normalDismiss, 2));

                                        // Starts true. The same Ref.BooleanRef instance goes to the
                                        // text watcher, the checkbox listener and the history
                                        // click listener, so a change made by one is seen by the
                                        // others.
                                        Ref.BooleanRef caseSensNeedsRepeat = new Ref.BooleanRef();
                                        caseSensNeedsRepeat.element = true;

                                        // One Handler bound to the main looper and one
                                        // SearchRunnable instance are shared by the editor,
                                        // checkbox and history listeners.
                                        Handler delayedHandler = new Handler(Looper.getMainLooper());
                                        SearchRunnable searchTask = new SearchRunnable(this, 0);

                                        // Registered only when the layout has an EditText; the
                                        // text watcher below has the same guard.
                                        if (searchTextInputLayout.getEditText() != null) {
                                            //noinspection DataFlowIssue
                                            searchTextInputLayout.getEditText().setOnEditorActionListener(new SearchEditorListener(delayedHandler, searchTask, this, cbCaseSensitivity, searchTextInputLayout));
                                        }

                                        if (searchTextInputLayout.getEditText() != null) {
                                            //noinspection DataFlowIssue
                                            searchTextInputLayout.getEditText().addTextChangedListener(new SearchTextWatcher(caseSensNeedsRepeat, this));
                                        }

                                        // The checkbox listener receives the input layout as well,
                                        // along with the shared flag, handler and runnable.
                                        cbCaseSensitivity.setOnCheckedChangeListener(new CaseSensitivityListener(caseSensNeedsRepeat, delayedHandler, searchTask, this, searchTextInputLayout));

                                        btnClearHistory.setOnClickListener(new ActionClickListener(10, this));

                                        recyclerView = this.historyRecyclerView;
                                        if (recyclerView == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("mSearchHistoryRecyclerView");
                                            throw null;
                                        } else {
                                            Context touchContext = this.requireContext();
                                            Intrinsics.checkNotNullExpressionValue(touchContext, "requireContext(...)");

                                            ItemTouchListener historyItemTouch = new ItemTouchListener(touchContext, false);

                                            // A tap on a history row goes to a listener given the
                                            // same flag, input layout, checkbox, handler and
                                            // runnable as the editor path.
                                            historyItemTouch.listener = new HistoryItemClickListener(this, caseSensNeedsRepeat, searchTextInputLayout, cbCaseSensitivity, delayedHandler, searchTask);
                                            recyclerView.addOnItemTouchListener(historyItemTouch);

                                            recyclerView = this.resultRecyclerView;
                                            if (recyclerView == null) {
                                                Intrinsics.throwUninitializedPropertyAccessException("mSearchResultRecyclerView");
                                                throw null;
                                            } else {
                                                touchContext = this.requireContext();
                                                Intrinsics.checkNotNullExpressionValue(touchContext, "requireContext(...)");

                                                ItemTouchListener resultItemTouch = new ItemTouchListener(touchContext, false);

                                                // A tap on a result row goes to a listener holding
                                                // the shared dismiss object.
                                                resultItemTouch.listener = new ResultItemClickListener(this, normalDismiss, 1);
                                                recyclerView.addOnItemTouchListener(resultItemTouch);
                                            }
                                        }
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("mSearchResultAdapter");
                                    throw null;
                                }
                            }
                        }
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mSearchHistoryAdapter");
                    throw null;
                }
            }
        }
    }

    /**
     * The public no-argument constructor is what the fragment framework uses when recreating.
     * bookInfo then starts null and is restored in onCreate.
     */
    public SearchFragment() {
        this(null);
    }

    /**
     * Starts with an empty query, case-insensitive matching and no search done, whichever
     * constructor is used.
     */
    public SearchFragment(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
        this.state.query = "";
        this.state.caseSensitive = false;
        this.state.searchDone = false;
    }

    static {
        // A single logger tagged "search" serves the class. It is assigned in this static block
        // and declared below, which Java allows because the block only assigns it.
        Logger logger = new Logger();
        logger.tag = "search";
        log = logger;
    }

    public static final Logger log;
}
