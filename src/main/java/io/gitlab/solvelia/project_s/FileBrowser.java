/*
 * The file browser: lists a folder (from the app's external files folder) in
 * MainActivity's container, folders first and files in the chosen order. A tap on a folder enters
 * it, back leaves it, a tap on a file opens the reader on it; the menu sorts the list or adds the
 * folder to the library (indexed in place by LibraryProcessingService) and tells the job's counts,
 * or that it was canceled or a folder could not be read.
 */
package io.gitlab.solvelia.project_s;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import app.reader.ui.EngineContext;
import app.reader.ui.FileInfoComparator;
import app.reader.ui.FileItemHolder;
import app.reader.ui.Logger;
import app.reader.ui.ProgressPopup;
import app.reader.ui.ScanTask;
import callbacks.ProgressListener;
import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.library.LibraryProcessingService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import processing.ErrorCode;
import processing.OperationType;
import processing.ProcessItem;
import processing.ServiceBinder;
import ui.BackHandler;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as a BackHandler, so back moves up one folder until the root is reached, and as the
 * ProgressListener of the folder indexing jobs it starts.
 */
public final class FileBrowser extends Fragment implements BackHandler, ProgressListener {
   /**
    * Each browser makes its own engine binding here instead of taking the one TaskRunner locks.
    */
   public EngineContext engineContext;
   /**
    * The app's external files folder; back navigation never goes above it.
    */
   public String rootDir;
   public String currentDir;
   public int sortOrder = FileInfoComparator.SORT_BY_NAME;
   /**
    * Null while there is no view, which makes scan do nothing.
    */
   public ProgressPopup progressPopup;
   public FileListAdapter adapter;
   public RecyclerView fileList;
   public MaterialToolbar toolbar;

   public static void open(FragmentActivity activity) {
      // Added to the back stack, so a back press that onBackPressed declines pops the browser off.
      activity.getSupportFragmentManager().beginTransaction()
            .replace(R.id.fragment_container, new FileBrowser()).addToBackStack(null).commit();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.engineContext = new EngineContext();
      this.engineContext.engineBinding = new CREngineNGBinding();
      this.rootDir = requireContext().getExternalFilesDir(null).getAbsolutePath();
      this.currentDir = this.rootDir;
      // Saved values replace the defaults just set, so a recreated browser reopens in the folder
      // and order it last showed.
      if (savedInstanceState != null) {
         this.currentDir = savedInstanceState.getString("currentDir");
         this.sortOrder = savedInstanceState.getInt("sortOrder");
      }
   }

   // The shown folder and the order survive recreation.
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putString("currentDir", this.currentDir);
      outState.putInt("sortOrder", this.sortOrder);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.file_browser, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      this.toolbar = view.findViewById(R.id.browser_toolbar);
      this.toolbar.inflateMenu(R.menu.browser_menu);
      this.toolbar.setOnMenuItemClickListener(item -> {
         int id = item.getItemId();
         if (id == R.id.browser_menu_index) {
            indexFolder();
         } else {
            // Only size and date are matched by id; any other item id falls back to name order.
            this.sortOrder = id == R.id.browser_sort_size ? FileInfoComparator.SORT_BY_SIZE
                  : id == R.id.browser_sort_date ? FileInfoComparator.SORT_BY_DATE : FileInfoComparator.SORT_BY_NAME;
            // A new order rescans and scrolls back to the top of the list.
            scan(true);
         }
         return true;
      });
      this.fileList = view.findViewById(R.id.browser_list);
      this.fileList.setLayoutManager(new LinearLayoutManager(getContext()));
      this.adapter = new FileListAdapter(this);
      this.fileList.setAdapter(this.adapter);
      this.progressPopup = new ProgressPopup(view);
      // Posted so that the popup is shown once the view is in its window.
      view.post(() -> scan(true));
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // The popup is hidden before it is dropped, and the null then stops any later scan that runs
      // after the view is gone.
      this.progressPopup.hide();
      this.progressPopup = null;
      this.adapter = null;
   }

   // Lists currentDir while the view is there; the toolbar names the folder once its list is shown.
   public final void scan(boolean toTop) {
      if (this.progressPopup == null) {
         return;
      }
      Function0<Unit> callback = () -> {
         // The toolbar is checked because the callback may run after the view has gone.
         if (this.toolbar != null) {
            this.toolbar.setTitle(this.currentDir);
         }
         return Unit.INSTANCE;
      };
      // Run directly on the calling thread, not posted.
      new ScanTask(this, toTop, callback, 1).run();
   }

   public final void onItemClick(FileInfo item) {
      if (item.isDirectory()) {
         // Entering a folder uses its plain path, and the new folder always starts at the top.
         this.currentDir = item.getPathName();
         scan(true);
      } else {
         // A new BookInfo built from the file carries only its file info; nothing is looked up in
         // the library first.
         ReaderView.open(requireActivity(), new BookInfo(item));
      }
   }

   @Override
   public boolean onBackPressed() {
      // At the root this returns false, so the caller handles back itself. Example: with root
      // /x/files and current /x/files/Books, one back press shows /x/files and the next one
      // returns false.
      if (this.currentDir.equals(this.rootDir)) {
         return false;
      }
      this.currentDir = new File(this.currentDir).getParent();
      scan(true);
      return true;
   }

   // Indexes the current folder in place with the bound processing service.
   public final void indexFolder() {
      // Copied into a local first, so navigating away while the job waits does not change which
      // folder gets indexed.
      String dir = this.currentDir;
      ServiceBinder.runJob(requireContext(), this, service -> LibraryProcessingService.indexFolder(service, dir));
   }

   @Override
   public void onStarted(OperationType op) {
   }

   @Override
   public void onCanceled(OperationType op) {
   }

   @Override
   public void onError(ErrorCode code) {
      // Every error code shows the same permissions message, and only while the fragment still has
      // a context, since the job may end after it is detached.
      Context context = getContext();
      if (context != null) {
         Toast.makeText(context, R.string.library_job_no_permissions, Toast.LENGTH_LONG).show();
      }
   }

   @Override
   public void onItemProgress(ProcessItem item) {
   }

   @Override
   public void onItemDone(ProcessItem item, int index, int total, int added, int skipped) {
   }

   @Override
   public void onDone(OperationType op, boolean canceled, int added, int skipped, int total) {
      Context context = getContext();
      if (context != null) {
         // Example: 3 added, 1 skipped and 4 in total fill the message's three arguments in that
         // order.
         String text = canceled ? getString(R.string.library_job_canceled)
               : getString(R.string.browser_index_done_, added, skipped, total);
         Toast.makeText(context, text, Toast.LENGTH_LONG).show();
      }
   }

   static {
      Logger logger = new Logger();
      // The tag under which this class's log lines appear.
      logger.tag = "FileBrowser";
      log = logger;
   }

   public static final Logger log;

   // The rows of the listed folder: type icon, name, size (files only) and date.
   public static final class FileListAdapter extends RecyclerView.Adapter<FileItemHolder> {
      public final FileBrowser browser;
      /**
       * Starts empty, so the list shows no rows until it is filled.
       */
      public ArrayList<FileInfo> items = new ArrayList<>();

      public FileListAdapter(FileBrowser browser) {
         this.browser = browser;
      }

      @Override
      public FileItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_browser_item, parent, false);
         FileItemHolder holder = new FileItemHolder(view);
         // The position is read when the row is tapped, so a recycled or moved row opens the item
         // it shows at that moment; NO_POSITION, seen while a row is being removed, is ignored.
         view.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
               this.browser.onItemClick(this.items.get(position));
            }
         });
         return holder;
      }

      @Override
      public void onBindViewHolder(FileItemHolder holder, int position) {
         FileInfo item = this.items.get(position);
         holder.fileTypeIcon.setImageResource(item.isDirectory() ? R.drawable.browser_folder : R.drawable.browser_file);
         holder.fileNameView.setText(item.getFileName());
         // Folders show an empty size; files show a short, locale-formatted size such as "1.2 MB".
         holder.fileSizeView.setText(item.isDirectory() ? "" : Formatter.formatShortFileSize(holder.itemView.getContext(), item.getSize()));
         // The create time is shown in the default locale's short date and time form.
         holder.fileDateView.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(item.getCreateTime())));
      }

      @Override
      public int getItemCount() {
         return this.items.size();
      }
   }
}
