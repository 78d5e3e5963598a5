/*
 * The reader screen: shows the open book's current page in MainActivity's container. The book is
 * loaded into docView in the background; keys, taps and scrolls move through the controller, each
 * move saving the reading position into the library database (latest request only). Its menu shows
 * the contents, the search panel and the header settings.
 */
package io.gitlab.solvelia.project_s;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.reader.ui.BackgroundThread;
import app.reader.ui.HeaderSettingsPage;
import app.reader.ui.Logger;
import app.reader.ui.PageScrollAction;
import app.reader.ui.ReaderCommandTask;
import app.reader.ui.ReaderPanel;
import app.reader.ui.ReaderProperties;
import app.reader.ui.RefreshRunnable;
import app.reader.ui.ScrollAction;
import app.reader.ui.SearchFragment;
import app.reader.ui.TocAdapter;
import content.ContentSource;
import history.SearchHistoryStore;
import insets.InsetsListener;
import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.db.LibraryDatabase;

public final class ReaderView extends Fragment {
   public static final String FRAGMENT_TAG = "reader";
   public final LVDocViewWrapper docView = new LVDocViewWrapper();
   /** Raised for each scheduled save; a SavePositionTask saves only while its id is the latest. */
   public volatile long savePositionRequestId;
   public volatile boolean insetsApplied;
   /** Set by ReaderSourceTask once the book is in docView. */
   public volatile boolean loaded;
   public BookInfo book;
   public ContentSource source;
   public ReaderController controller;
   public ReaderPanel panel;
   public Context appContext;

   public static void open(FragmentActivity activity, BookInfo book) {
      ReaderView reader = new ReaderView();
      Bundle args = new Bundle();
      args.putParcelable("bookInfo", book);
      reader.setArguments(args);
      activity.getSupportFragmentManager().beginTransaction()
            .replace(R.id.fragment_container, reader, FRAGMENT_TAG).addToBackStack(null).commit();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.book = requireArguments().getParcelable("bookInfo");
      this.appContext = requireContext().getApplicationContext();
      this.controller = new ReaderController(this);
      if (getParentFragmentManager().findFragmentByTag("search") instanceof SearchFragment) {
         attachSearch((SearchFragment) getParentFragmentManager().findFragmentByTag("search"));
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.reader_view, container, false);
   }

   @SuppressLint("ClickableViewAccessibility")
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      this.panel = new ReaderPanel(this, view);
      MaterialToolbar toolbar = view.findViewById(R.id.reader_toolbar);
      toolbar.setTitle(this.book.getTitle() != null ? this.book.getTitle() : this.book.getFileInfo().getFileName());
      toolbar.inflateMenu(R.menu.reader_menu);
      toolbar.setOnMenuItemClickListener(item -> {
         if (item.getItemId() == R.id.reader_menu_contents) {
            showContents();
         } else if (item.getItemId() == R.id.reader_menu_search) {
            showSearch();
         } else {
            HeaderSettingsPage.open(requireActivity());
         }
         return true;
      });
      ReaderController controller = this.controller;
      view.setOnKeyListener((v, keyCode, event) ->
            event.getAction() == KeyEvent.ACTION_DOWN && controller.onKey(keyCode));
      view.requestFocus();
      // A tap on the right half pages down, on the left half up; a drag scrolls by its distance.
      GestureDetector gestures = new GestureDetector(requireContext(), new GestureDetector.SimpleOnGestureListener() {
         @Override
         public boolean onDown(MotionEvent e) {
            return true;
         }

         @Override
         public boolean onSingleTapUp(MotionEvent e) {
            int direction = e.getX() > panel.pageText.getWidth() / 2f ? 1 : -1;
            controller.perform(new PageScrollAction(controller, true, direction, 0));
            return true;
         }

         float rest;

         @Override
         public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The document scrolls by lines: the drag is gathered until it makes whole lines.
            int lineHeight = Math.max(1, panel.pageText.getLineHeight());
            this.rest += distanceY;
            int lines = (int) (this.rest / lineHeight);
            if (lines != 0) {
               this.rest -= lines * lineHeight;
               controller.perform(new ScrollAction(controller, lines));
            }
            return true;
         }
      });
      // Each tap turns a page, however soon after another: no tap is taken as a double tap.
      gestures.setOnDoubleTapListener(null);
      this.panel.pageText.setOnTouchListener((v, event) -> gestures.onTouchEvent(event));
      // The document lays its pages out for the size of the page view.
      this.panel.pageText.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
         if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            synchronized (this.docView) {
               this.docView.resize(right - left, bottom - top);
            }
            redraw("resize");
         }
      });
      ViewCompat.setOnApplyWindowInsetsListener(view, new InsetsListener(this, 0));
      if (this.source == null) {
         this.source = new ContentSource(this.book);
         new ReaderCommandTask(this, this.source, 0).invoke();
      } else if (this.loaded) {
         ReaderPanel.refresh(this.panel);
      }
   }

   // Leaving saves the latest move at once, before the library, coming back, lists the books again.
   @Override
   public void onStop() {
      super.onStop();
      if (this.controller.latestSave != null) {
         this.controller.latestSave.run();
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if (this.source != null) {
         new ReaderCommandTask(this, this.source, 2).invoke();
      }
   }

   /** Refreshes the panel on the UI thread; reason only tells the log what changed. */
   public final void redraw(Object reason) {
      log.debug("redraw " + reason);
      BackgroundThread.instance().postOnUiThread(new RefreshRunnable(this.panel, 1), 0L);
   }

   public final void savePosition(Bookmark bookmark) {
      this.book.setLastPosition(bookmark);
      LibraryDatabase.get(this.appContext).saveLastPosition(this.book, bookmark);
   }

   /** Hands the header settings to docView and redraws. */
   public final void applySettings(ReaderProperties properties) {
      synchronized (this.docView) {
         this.docView.setHeaderFontFace(properties.getProperty("crengine.page.header.font.face", ""));
         this.docView.setStatusLinePosition(properties.getInt(0, "window.status.line"));
      }
      redraw(properties);
   }

   public final void showContents() {
      Context context = requireContext();
      RecyclerView list = new RecyclerView(context);
      list.setLayoutManager(new LinearLayoutManager(context));
      AlertDialog dialog = new MaterialAlertDialogBuilder(context)
            .setTitle(R.string.reader_contents).setView(list).show();
      list.setAdapter(new TocAdapter(this, this.docView.getToc(), dialog));
   }

   public final void showSearch() {
      SearchFragment search = new SearchFragment(this.book);
      Bundle args = new Bundle();
      args.putBoolean("asDialog", true);
      args.putInt("toolbar", 1);
      search.setArguments(args);
      attachSearch(search);
      search.show(getParentFragmentManager(), "search");
   }

   // The search panel searches this reader's book; one restored with the activity is attached again.
   public final void attachSearch(SearchFragment search) {
      search.docView = this.docView;
      search.historyProvider = new SearchHistoryStore(requireContext(), this.book);
   }

   static {
      Logger logger = new Logger();
      logger.tag = "reader";
      log = logger;
   }

   public static final Logger log;
}
