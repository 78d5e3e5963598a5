/*
 * Hears when a BookListAdapter enters or leaves selection mode.
 */
package app.reader.ui;

public interface SelectionModeListener {
   void onSelectionModeChanged(boolean selectionMode);
}
