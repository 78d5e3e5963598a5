/*
 * The library filter: at most one entry per category (author, series, genre, keyword, language,
 * status, rating), iterated in the order they were added. Serializable so the filter dialog can
 * keep it in its saved state.
 */
package library;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class FilterSettings implements Serializable, Iterable<FilterEntry> {
    private final ArrayList<FilterEntry> entries = new ArrayList<>();

    // Adds the entry in place of any entry of the same category.
    public void add(FilterEntry entry) {
        removeCategory(entry.kind);
        entries.add(entry);
    }

    // Drops every entry of the category the kind belongs to (a NAME kind and its ID kind together).
    public void removeCategory(FilterKind kind) {
        int category = category(kind);
        entries.removeIf(entry -> category(entry.kind) == category);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    @Override
    public Iterator<FilterEntry> iterator() {
        return entries.iterator();
    }

    // Categories numbered as ui.HandbookType: authors, series, genres, keywords, languages, statuses, rating.
    private static int category(FilterKind kind) {
        switch (kind) {
            case AUTHOR_NAME:
            case AUTHOR_ID:
                return 0;
            case SERIES_NAME:
            case SERIES_ID:
                return 1;
            case GENRE_ID:
                return 2;
            case KEYWORD_NAME:
            case KEYWORD_ID:
                return 3;
            case LANGUAGE:
                return 4;
            case STATUS_ID:
                return 5;
            default:
                return 6;
        }
    }
}
