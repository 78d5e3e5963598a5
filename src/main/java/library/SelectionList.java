/*
 * One filter category's choices for the selector: ids and display names in list order. The genre
 * lists hold the genre tree's rows, their names indented two spaces per level.
 */
package library;

import java.util.ArrayList;

public final class SelectionList {
    public final ArrayList<Long> ids = new ArrayList<>();
    public final ArrayList<String> names = new ArrayList<>();

    // tree is true for the indented genre tree list, whose names carry their indent.
    public SelectionList(boolean tree) {
    }

    public void put(long id, String name) {
        ids.add(id);
        names.add(name);
    }

    public void clear() {
        ids.clear();
        names.clear();
    }

    // The name stored for the id without its indent, or null when the list does not hold it.
    public String nameOf(long id) {
        int index = ids.indexOf(id);
        return index < 0 ? null : names.get(index).trim();
    }
}
