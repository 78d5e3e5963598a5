/*
 * A page of reader settings: holds the properties it edits; applyChanges keeps them for the next
 * start and hands them to the open reader, if any.
 */
package app.reader.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import io.gitlab.solvelia.project_s.ReaderView;

public abstract class SettingsPage extends Fragment {
   public ReaderProperties properties;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.properties = ReaderProperties.load(requireContext());
   }

   public final void applyChanges() {
      this.properties.save(requireContext());
      Fragment reader = getParentFragmentManager().findFragmentByTag(ReaderView.FRAGMENT_TAG);
      if (reader instanceof ReaderView) {
         ((ReaderView) reader).applySettings(this.properties);
      }
   }
}
