/*
 * The filter dialog's ItemLoader over the library database: reads the handbooks on the background
 * thread and answers on the UI thread with one array of SelectionLists indexed by the
 * LoaderCallback tags (0 authors, 2 keywords, 3 languages, 4 referenced genres, 5 series; 1 stays
 * null because the full genre tree is built by the dialog itself).
 */
package library;

import android.content.Context;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import app.reader.ui.BackgroundThread;
import genres.ItemTree;
import genres.TreeItem;
import io.gitlab.solvelia.project_s.db.LibraryDatabase;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class LibraryItemLoader implements ItemLoader {
    public final Context context;

    public LibraryItemLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void load(Function1 callback) {
        BackgroundThread.instance().postBackground(() -> {
            LibraryDatabase database = LibraryDatabase.get(context);
            LinkedHashMap<Long, String> authors = database.loadAuthors();
            LinkedHashMap<Long, String> series = database.loadSeries();
            LinkedHashMap<Long, String> keywords = database.loadKeywords();
            LinkedHashMap<Long, String> languages = database.loadLanguages();
            HashSet<String> genreCodes = database.loadReferencedGenres();
            BackgroundThread.instance().postOnUiThread(() -> {
                SelectionList[] lists = new SelectionList[6];
                lists[0] = toList(authors);
                lists[2] = toList(keywords);
                lists[3] = toList(languages);
                lists[5] = toList(series);
                // The genre tree is only touched on the UI thread, where the dialog also builds it.
                if (ItemTree.instance == null) {
                    ItemTree.instance = new ItemTree();
                    ItemTree.instance.init(context);
                }
                lists[4] = new SelectionList(true);
                for (TreeItem root : ItemTree.instance.map.values()) {
                    appendReferenced(lists[4], root, genreCodes);
                }
                callback.invoke(lists);
            }, 0);
        }, 0);
    }

    private static SelectionList toList(LinkedHashMap<Long, String> items) {
        SelectionList list = new SelectionList(false);
        for (Map.Entry<Long, String> entry : items.entrySet()) {
            list.put(entry.getKey(), entry.getValue());
        }
        return list;
    }

    // Adds the item, indented as the dialog's genre list, when it or one of its descendants is referenced.
    private static boolean appendReferenced(SelectionList list, TreeItem item, HashSet<String> codes) {
        int index = list.ids.size();
        boolean referenced = false;
        for (TreeItem child : item.children) {
            referenced |= appendReferenced(list, child, codes);
        }
        if (referenced || codes.contains(item.code)) {
            list.ids.add(index, item.id);
            list.names.add(index, StringsKt.repeat("  ", item.depth) + item.name);
            return true;
        }
        return false;
    }
}
