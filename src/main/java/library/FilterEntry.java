/*
 * One condition of the library filter: its kind and its value (ids as decimal strings, names and
 * languages as text).
 */
package library;

import java.io.Serializable;

public final class FilterEntry implements Serializable {
    public final FilterKind kind;
    public final String value;

    public FilterEntry(FilterKind kind, String value) {
        this.kind = kind;
        this.value = value;
    }
}
