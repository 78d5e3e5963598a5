/*
 * The library screen: a search field, the book list (BookListAdapter rows, taps and long presses
 * through ContentsGestureListener), the selection bar, the empty-library text and the panel that
 * shows a running library job. Its lists come from the database service through
 * ServiceBinderCallback (mode 0 all books, 1 search, 2 sorting and filters, 3 the empty probe).
 * It sets a book's reading status and rating from the row's action button, takes the filter
 * dialog's answer, and starts the library jobs on the bound LibraryProcessingService, listening
 * to their progress.
 */
package app.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.ProgressListener;
import dbclient.BookFilters;
import dbclient.BookSorting;
import dbclient.DBServiceAccessor;
import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.ReaderView;
import io.gitlab.solvelia.project_s.db.LibraryDatabase;
import io.gitlab.solvelia.project_s.library.LibraryProcessingService;
import kotlin.jvm.internal.Ref;
import library.FilterSettings;
import processing.ErrorCode;
import processing.OperationType;
import processing.ProcessItem;
import processing.ServiceBinder;
import ui.BackHandler;
import ui.FilterListener;
import widget.ItemTouchListener;

import java.util.ArrayList;

public final class BookListFragment extends Fragment
      implements BookActionListener, ProgressListener, FilterListener, SelectionModeListener, BackHandler {
   public static final int JOB_IMPORT_BOOKS = 0;
   public static final int JOB_IMPORT_FOLDER = 1;
   public static final int JOB_IMPORT_FONTS = 2;

   public final ArrayList<BookInfo> books = new ArrayList<>();
   public BookListAdapter bookListAdapter;
   public String searchQuery;
   public BookSorting sorting = BookSorting.TITLE_ASC;
   public BookFilters filters = new BookFilters();
   public DBServiceAccessor dbAccessor;
   public BookDetailViews progressViews;
   public View progressPanel;
   public View selectionBar;
   public TextView selectionCount;
   public TextView emptyView;

   public static void openBook(BookListFragment fragment, BookInfo book) {
      ReaderView.open(fragment.requireActivity(), book);
   }

   // The search text, the filters and the order come back with a recreated activity.
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (savedInstanceState != null) {
         this.searchQuery = savedInstanceState.getString("searchQuery");
         this.sorting = (BookSorting) savedInstanceState.getSerializable("sorting");
         this.filters = (BookFilters) savedInstanceState.getSerializable("filters");
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putString("searchQuery", this.searchQuery);
      outState.putSerializable("sorting", this.sorting);
      outState.putSerializable("filters", this.filters);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.library_book_list, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Context context = requireContext();
      this.dbAccessor = new DBServiceAccessor(context);
      RecyclerView recyclerView = view.findViewById(R.id.library_books);
      recyclerView.setLayoutManager(new LinearLayoutManager(context));
      recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
      BookListAdapter adapter = new BookListAdapter(context, new CoverLoader(context.getApplicationContext()), this.books);
      adapter.actionListener = this;
      adapter.selectionModeListener = this;
      adapter.markerAction = () -> Toast.makeText(context, R.string.library_book_file_missing, Toast.LENGTH_SHORT).show();
      // Every selection change rebinds rows, so the count is refreshed on each change.
      adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
         @Override
         public void onItemRangeChanged(int positionStart, int itemCount) {
            updateSelectionCount();
         }
      });
      this.bookListAdapter = adapter;
      recyclerView.setAdapter(adapter);
      // Not intercepting, so a row's own buttons still get their clicks.
      ItemTouchListener touch = new ItemTouchListener(context, false);
      touch.listener = new ContentsGestureListener(this, new Ref.IntRef(), recyclerView);
      recyclerView.addOnItemTouchListener(touch);

      this.selectionBar = view.findViewById(R.id.library_selection_bar);
      this.selectionCount = view.findViewById(R.id.library_selection_count);
      view.findViewById(R.id.library_selection_done).setOnClickListener(v -> adapter.setSelectionMode(false));
      this.emptyView = view.findViewById(R.id.library_empty);
      this.progressPanel = view.findViewById(R.id.library_progress_panel);
      BookDetailViews views = new BookDetailViews();
      views.tvTitle = view.findViewById(R.id.library_progress_title);
      views.progressIndicator = view.findViewById(R.id.library_progress_bar);
      views.tvStatus = view.findViewById(R.id.library_progress_status);
      views.tvDetails = view.findViewById(R.id.library_progress_details);
      this.progressViews = views;

      SearchView searchView = view.findViewById(R.id.library_search);
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
         @Override
         public boolean onQueryTextSubmit(String query) {
            searchQuery = query;
            refreshList();
            return true;
         }

         @Override
         public boolean onQueryTextChange(String text) {
            // Clearing the field brings back the whole (filtered) list.
            if (text.isEmpty() && searchQuery != null) {
               searchQuery = null;
               refreshList();
            }
            return false;
         }
      });
      // The library's toolbar and menu show only with this screen.
      requireActivity().findViewById(R.id.library_toolbar).setVisibility(View.VISIBLE);
      refreshList();
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      requireActivity().findViewById(R.id.library_toolbar).setVisibility(View.GONE);
   }

   // Back leaves selection mode first, as the bar's Done button does.
   @Override
   public boolean onBackPressed() {
      if (!this.bookListAdapter.selectionMode) {
         return false;
      }
      this.bookListAdapter.setSelectionMode(false);
      return true;
   }

   // Lists the books again: mode 1 while a search text is set, else mode 2 with filters or an
   // order other than the title's, else 0 (all books by title).
   public final void refreshList() {
      int mode = this.searchQuery != null && !this.searchQuery.isEmpty() ? 1
            : (this.filters.isEmpty() && this.sorting == BookSorting.TITLE_ASC ? 0 : 2);
      this.dbAccessor.runWithService(new ServiceBinderCallback(this, mode));
      this.dbAccessor.runWithService(new ServiceBinderCallback(this, 3));
   }

   public final void showEmptyLibrary(boolean empty) {
      if (this.emptyView != null) {
         this.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
      }
   }

   public final void updateSelectionCount() {
      if (this.selectionCount != null && this.bookListAdapter != null) {
         this.selectionCount.setText(getString(R.string.library_selected_count_, this.bookListAdapter.selectedBooks.size()));
      }
   }

   @Override
   public void onSelectionModeChanged(boolean selectionMode) {
      this.selectionBar.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
      updateSelectionCount();
   }

   @Override
   public void onFiltersChanged(FilterSettings settings) {
      this.filters = new BookFilters(settings);
      this.dbAccessor.runWithService(new ServiceBinderCallback(this, 2));
   }

   // The row's action button: pick the reading status and the rating, saved through the DB service.
   @Override
   public void onBookAction(BookInfo book) {
      Context context = requireContext();
      Ref.IntRef status = new Ref.IntRef();
      status.element = book.getReadingStatus().ordinal();
      View view = LayoutInflater.from(context).inflate(R.layout.library_book_action, null);
      RatingBar ratingBar = view.findViewById(R.id.library_action_rating);
      ratingBar.setRating(book.getRating());
      String[] labels = {getString(R.string.library_no_status), getString(R.string.in_reading),
            getString(R.string.finished_reading), getString(R.string.planned)};
      new AlertDialog.Builder(context)
            .setTitle(R.string.library_book_status_title)
            .setSingleChoiceItems(labels, status.element, (dialog, which) -> status.element = which)
            .setView(view)
            .setPositiveButton(R.string.library_save, (dialog, which) -> {
               BookInfo.ReadingStatus readingStatus = BookInfo.ReadingStatus.values()[status.element];
               int rating = Math.round(ratingBar.getRating());
               this.dbAccessor.runWithService(binder -> binder.service.runTask(() -> {
                  LibraryDatabase database = binder.service.database();
                  database.setReadingStatus(book, readingStatus);
                  database.setRating(book, rating);
                  BackgroundThread.instance().postOnUiThread(this::refreshList, 0L);
               }));
            })
            .show();
   }

   // Runs the job with the bound processing service, this screen listening to it.
   public final void startJob(int job, String folderPath, ArrayList<DocumentFile> docs) {
      ServiceBinder.runJob(requireContext(), this, service -> {
         if (job == JOB_IMPORT_FONTS) {
            LibraryProcessingService.importFonts(service, folderPath, docs);
         } else if (job == JOB_IMPORT_FOLDER) {
            // docs holds the picked tree; its files are gathered off the UI thread.
            ArrayList<DocumentFile> files = new ArrayList<>();
            LibraryProcessingService.collectEntries(docs.get(0), files);
            LibraryProcessingService.importBooks(service, folderPath, files);
         } else {
            LibraryProcessingService.importBooks(service, folderPath, docs);
         }
      });
   }

   public final String jobTitle(OperationType op) {
      if (op == OperationType.FolderLink) {
         return getString(R.string.library_job_index_folder);
      }
      return getString(op == OperationType.ImportFonts ? R.string.library_job_import_fonts : R.string.library_job_import_books);
   }

   @Override
   public void onStarted(OperationType op) {
      BookDetailViews views = this.progressViews;
      // Switched before the panel shows: the indicator takes indeterminate mode only while hidden.
      views.progressIndicator.setIndeterminate(true);
      views.tvTitle.setText(jobTitle(op));
      views.tvStatus.setText("");
      views.tvDetails.setText("");
      this.progressPanel.setVisibility(View.VISIBLE);
   }

   @Override
   public void onCanceled(OperationType op) {
      this.progressViews.tvStatus.setText(R.string.library_job_canceled);
   }

   @Override
   public void onError(ErrorCode code) {
      this.progressPanel.setVisibility(View.GONE);
      Toast.makeText(requireContext(), R.string.library_job_no_permissions, Toast.LENGTH_LONG).show();
   }

   @Override
   public void onItemProgress(ProcessItem item) {
      this.progressViews.tvStatus.setText(new java.io.File(item.path).getName());
   }

   @Override
   public void onItemDone(ProcessItem item, int index, int total, int added, int skipped) {
      BookDetailViews views = this.progressViews;
      views.progressIndicator.setIndeterminate(false);
      views.progressIndicator.setMax(total);
      views.progressIndicator.setProgress(index + 1);
      views.tvStatus.setText(new java.io.File(item.path).getName());
      views.tvDetails.setText(getString(R.string.library_job_item_counts_, index + 1, total, added, skipped));
   }

   // The job's counts in a dialog; its button lists the books again.
   @Override
   public void onDone(OperationType op, boolean canceled, int added, int skipped, int total) {
      this.progressPanel.setVisibility(View.GONE);
      String title = jobTitle(op);
      if (canceled) {
         title = title + " · " + getString(R.string.library_job_canceled);
      }
      DialogButton button = new DialogButton(getString(R.string.library_ok), this::refreshList);
      new AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(getString(R.string.library_job_counts_, added, skipped, total))
            .setCancelable(false)
            .setPositiveButton(button.label, new ButtonClickListener(button, 0))
            .show();
   }
}
