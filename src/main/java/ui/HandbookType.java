/*
 * The filter categories whose choices the filter dialog's selector lists.
 */
package ui;

public enum HandbookType {
    AUTHORS,
    SERIES,
    GENRES,
    KEYWORDS,
    LANGUAGES,
    STATUSES,
    RATING
}
