/*
 * The header settings page: the header font face and the status line position (top, bottom,
 * hidden), each stored and applied as it changes.
 */
package app.reader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import io.gitlab.solvelia.lxreader.full.R;

public final class HeaderSettingsPage extends SettingsPage {
   public AutoCompleteTextView statusLinePosition;

   public static void open(FragmentActivity activity) {
      activity.getSupportFragmentManager().beginTransaction()
            .replace(R.id.fragment_container, new HeaderSettingsPage()).addToBackStack(null).commit();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.reader_header_settings, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      // The stored values are shown before the watchers are added, so showing them applies nothing.
      EditText fontFace = view.findViewById(R.id.reader_header_font_face);
      fontFace.setText(this.properties.getProperty("crengine.page.header.font.face", ""));
      fontFace.addTextChangedListener(new EditableWatcher(0, this));
      String[] positions = getResources().getStringArray(R.array.reader_status_line_positions);
      this.statusLinePosition = view.findViewById(R.id.reader_status_line_position);
      this.statusLinePosition.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, positions));
      this.statusLinePosition.setText(positions[this.properties.getInt(0, "window.status.line")], false);
      this.statusLinePosition.addTextChangedListener(new EditableWatcher(1, this));
   }
}
