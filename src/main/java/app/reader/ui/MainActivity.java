/*
 * The launcher activity: a toolbar with the library menu above the container that shows the
 * library screen (BookListFragment) and the screens opened from it. The menu opens the filter
 * dialog, the order picker, the document pickers that start the library jobs (books, a folder, fonts), the file
 * browser and the header settings. Back is first offered to a shown fragment that is a BackHandler.
 */
package app.reader.ui;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;

import dbclient.BookFilters;
import dbclient.BookSorting;
import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.FileBrowser;
import io.gitlab.solvelia.project_s.FilterDialogFragment;
import library.LibraryItemLoader;
import ui.BackHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The result launchers are registered in field initializers, while the activity is still being
 * constructed, because registerForActivityResult must be called before the activity reaches the
 * started state.
 */
public final class MainActivity extends AppCompatActivity {
   /**
    * Tag the library fragment is added under in onCreate; libraryFragment looks it up by this tag,
    * and every menu action and picker result reaches the library that way.
    */
   public static final String LIBRARY_TAG = "library";

   /**
    * OpenMultipleDocuments hands back an empty list when the picker is canceled, and startJob
    * returns at once on that.
    */
   public final ActivityResultLauncher<String[]> addBooksLauncher = registerForActivityResult(
         new ActivityResultContracts.OpenMultipleDocuments(), uris -> startJob(BookListFragment.JOB_IMPORT_BOOKS, uris));
   public final ActivityResultLauncher<String[]> importFontsLauncher = registerForActivityResult(
         new ActivityResultContracts.OpenMultipleDocuments(), uris -> startJob(BookListFragment.JOB_IMPORT_FONTS, uris));
   /**
    * OpenDocumentTree hands back null when the picker is canceled, and onFolderPicked returns at
    * once on that.
    */
   public final ActivityResultLauncher<Uri> addFolderLauncher = registerForActivityResult(
         new ActivityResultContracts.OpenDocumentTree(), this::onFolderPicked);
   // The library jobs' notifications (and their Cancel) need this permission; the jobs run either way.
   public final ActivityResultLauncher<String> notificationsLauncher = registerForActivityResult(
         new ActivityResultContracts.RequestPermission(), granted -> { });

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.library_main);
      MaterialToolbar toolbar = findViewById(R.id.library_toolbar);
      setSupportActionBar(toolbar);
      // A saved state means the activity is being recreated, and the fragment manager then
      // restores the library fragment itself. Adding it again would stack a second copy, and the
      // permission prompt would return on every rotation.
      if (savedInstanceState == null) {
         // POST_NOTIFICATIONS is a runtime permission only from API level 33; older systems grant
         // it at install.
         if (Build.VERSION.SDK_INT >= 33) {
            this.notificationsLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
         }
         getSupportFragmentManager().beginTransaction()
               .replace(R.id.fragment_container, new BookListFragment(), LIBRARY_TAG).commit();
      } else if (getSupportFragmentManager().findFragmentByTag("filters") instanceof FilterDialogFragment) {
         // A filter dialog restored with the activity answers the library again, with its loader.
         FilterDialogFragment dialog = (FilterDialogFragment) getSupportFragmentManager().findFragmentByTag("filters");
         // The listener and loader are plain fields set from the activity, so a dialog restored
         // with the activity is given them again from this new instance.
         dialog.listener = libraryFragment();
         dialog.loader = new LibraryItemLoader(this);
      }
      getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
         @Override
         public void handleOnBackPressed() {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // Fragments are walked from last to first, so the most recently added one gets the
            // first chance. The first visible BackHandler that returns true consumes the press.
            for (int i = fragments.size() - 1; i >= 0; i--) {
               Fragment fragment = fragments.get(i);
               if (fragment instanceof BackHandler && fragment.isVisible() && ((BackHandler) fragment).onBackPressed()) {
                  return;
               }
            }
            // Not handled: the usual back (pop the back stack, or leave).
            setEnabled(false);
            getOnBackPressedDispatcher().onBackPressed();
            setEnabled(true);
         }
      });
   }

   public final BookListFragment libraryFragment() {
      return (BookListFragment) getSupportFragmentManager().findFragmentByTag(LIBRARY_TAG);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.library_menu, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      if (id == R.id.library_menu_filter) {
         BookListFragment library = libraryFragment();
         // The dialog gets its own BookFilters object built from the library's current filters,
         // not the library's instance. The tag "filters" is the one onCreate looks up to reconnect
         // a restored dialog.
         FilterDialogFragment dialog = new FilterDialogFragment(new BookFilters(library.filters), new LibraryItemLoader(this));
         Bundle args = new Bundle();
         args.putBoolean("asDialog", true);
         dialog.setArguments(args);
         dialog.listener = library;
         dialog.show(getSupportFragmentManager(), "filters");
      } else if (id == R.id.library_menu_sort) {
         BookListFragment library = libraryFragment();
         new AlertDialog.Builder(this).setTitle(R.string.library_menu_sort)
               .setSingleChoiceItems(R.array.library_sortings, library.sorting.ordinal(), (dialog, which) -> {
                  library.sorting = BookSorting.values()[which];
                  library.refreshList();
                  dialog.dismiss();
               }).show();
      } else if (id == R.id.library_menu_add_books) {
         this.addBooksLauncher.launch(new String[] {"*/*"});
      } else if (id == R.id.library_menu_add_folder) {
         // A null starting location lets the picker open where it chooses.
         this.addFolderLauncher.launch(null);
      } else if (id == R.id.library_menu_import_fonts) {
         this.importFontsLauncher.launch(new String[] {"*/*"});
      } else if (id == R.id.library_menu_file_browser) {
         FileBrowser.open(this);
      } else if (id == R.id.library_menu_header_settings) {
         HeaderSettingsPage.open(this);
      } else {
         return super.onOptionsItemSelected(item);
      }
      return true;
   }

   // Picked files: one job over all of them, named after the first for the notification.
   public final void startJob(int job, List<Uri> uris) {
      if (uris == null || uris.isEmpty()) {
         return;
      }
      // One DocumentFile per picked uri, in picking order, so the job is named after the first;
      // picking three books gives one job named after the first book.
      ArrayList<DocumentFile> docs = new ArrayList<>();
      for (Uri uri : uris) {
         docs.add(DocumentFile.fromSingleUri(this, uri));
      }
      libraryFragment().startJob(job, docs.get(0).getName(), docs);
   }

   public final void onFolderPicked(Uri uri) {
      if (uri == null) {
         return;
      }
      DocumentFile tree = DocumentFile.fromTreeUri(this, uri);
      // The folder goes in as a single-element list and the job is named after the folder itself.
      ArrayList<DocumentFile> docs = new ArrayList<>();
      docs.add(tree);
      libraryFragment().startJob(BookListFragment.JOB_IMPORT_FOLDER, tree.getName(), docs);
   }
}
