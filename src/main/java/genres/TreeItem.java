/*
 * One genre of the genre tree: its tree id, FB2 genre code, display name, nesting depth (0 for a
 * root) and the genres nested under it.
 */
package genres;

import java.util.ArrayList;

public final class TreeItem {
    public final long id;
    public final String code;
    public final String name;
    public final int depth;
    public final ArrayList<TreeItem> children = new ArrayList<>();

    public TreeItem(long id, String code, String name, int depth) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.depth = depth;
    }
}
