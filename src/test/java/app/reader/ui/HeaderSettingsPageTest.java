/*
 * Header settings from the library's menu: the font face and the status line position are stored,
 * applied once to the open reader's document, and there again after a restart.
 */
package app.reader.ui;

import android.widget.EditText;

import io.gitlab.solvelia.lxreader.full.R;
import io.gitlab.solvelia.project_s.BookInfo;
import io.gitlab.solvelia.project_s.FileInfo;
import io.gitlab.solvelia.project_s.LVDocViewWrapper;
import io.gitlab.solvelia.project_s.ReaderView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeaderSettingsPageTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Shared so that a second activity can open the page again; idling the looper runs the
    * transaction that puts the page into the fragment container.
    */
   static HeaderSettingsPage openPage(MainActivity activity) {
      shadowOf(activity).clickMenuItem(R.id.library_menu_header_settings);
      ShadowLooper.idleMainLooper();
      return (HeaderSettingsPage) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
   }

   @Test
   public void storesAndAppliesHeaderSettings() throws Exception {
      TestHost.registerServices();
      File file = tmp.newFile("tale.fb2");
      // A minimal FictionBook document is enough for the reader to load, and it needs a document
      // before header settings can apply.
      Files.writeString(file.toPath(), "<FictionBook><body><section><p>Text.</p></section></body></FictionBook>");
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      ReaderView.open(activity, new BookInfo(new FileInfo(file)));
      ShadowLooper.idleMainLooper();
      ReaderView reader = (ReaderView) activity.getSupportFragmentManager().findFragmentByTag(ReaderView.FRAGMENT_TAG);
      // The document view exists only after loading ends, so the test waits before taking it.
      TestHost.waitFor(() -> reader.loaded);
      LVDocViewWrapper docView = reader.docView;

      HeaderSettingsPage page = openPage(activity);
      EditText face = page.requireView().findViewById(R.id.reader_header_font_face);
      face.setText("serif");
      // Typing alone stores the face and applies it at once, with no confirm step.
      assertEquals("serif", page.properties.getProperty("crengine.page.header.font.face"));
      assertEquals("serif", docView.getHeaderFontFace());
      // The same text again applies nothing.
      docView.setHeaderFontFace("other");
      face.setText("serif");
      // The page applies only a change in the text, so the face set straight on the document
      // stays.
      assertEquals("other", docView.getHeaderFontFace());

      // Picks the third position entry; passing false to setText sets the text without filtering
      // the dropdown, and the index 2 is what gets stored.
      page.statusLinePosition.setText(page.statusLinePosition.getAdapter().getItem(2).toString(), false);
      assertEquals(2, page.properties.getInt(0, "window.status.line"));
      assertEquals(2, docView.getStatusLinePosition());

      // A fresh activity reads the stored properties, so the page shows the same face and position
      // again.
      MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
      HeaderSettingsPage again = openPage(restarted);
      assertEquals("serif", ((EditText) again.requireView().findViewById(R.id.reader_header_font_face)).getText().toString());
      assertEquals(again.statusLinePosition.getAdapter().getItem(2).toString(), again.statusLinePosition.getText().toString());
   }
}
