/*
 * Loads the filter choices that come from the library (authors, series, keywords, languages, the
 * genres its books reference) and hands them to the callback on the UI thread.
 */
package library;

import kotlin.jvm.functions.Function1;

public interface ItemLoader {
    void load(Function1 callback);
}
