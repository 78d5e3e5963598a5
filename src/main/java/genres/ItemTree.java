/*
 * The FB2 genre tree, read once from res/raw/genres.txt: one genre a line, "code name", indented
 * two spaces per nesting level. Ids are the line numbers, counted from 1, so they stay the same
 * between runs.
 */
package genres;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ItemTree {
    public static ItemTree instance;

    // The roots by id, in file order.
    public final LinkedHashMap<Long, TreeItem> map = new LinkedHashMap<>();

    public void init(Context context) {
        ArrayList<TreeItem> parents = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(io.gitlab.solvelia.lxreader.full.R.raw.genres), StandardCharsets.UTF_8))) {
            long id = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                id++;
                String text = line.trim();
                int depth = line.indexOf(text) / 2;
                int space = text.indexOf(' ');
                TreeItem item = new TreeItem(id, text.substring(0, space), text.substring(space + 1), depth);
                while (parents.size() > depth) {
                    parents.remove(parents.size() - 1);
                }
                if (depth == 0) {
                    map.put(id, item);
                } else {
                    parents.get(depth - 1).children.add(item);
                }
                parents.add(item);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public TreeItem findById(long id) {
        return find(map.values(), id);
    }

    private static TreeItem find(Iterable<TreeItem> items, long id) {
        for (TreeItem item : items) {
            TreeItem found = item.id == id ? item : find(item.children, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
