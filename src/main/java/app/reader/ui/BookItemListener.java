/*
 * The type of BookListAdapter's itemListener slot; the adapter keeps it but calls nothing on it.
 */
package app.reader.ui;

public interface BookItemListener {
}
