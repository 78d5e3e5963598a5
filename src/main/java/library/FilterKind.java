/*
 * What a filter entry's value means: a display name, a database id, a genre tree id, a reading
 * status ordinal or a rating. Pairs of NAME and ID kinds belong to one filter category.
 */
package library;

public enum FilterKind {
    AUTHOR_NAME,
    AUTHOR_ID,
    SERIES_NAME,
    SERIES_ID,
    GENRE_ID,
    KEYWORD_NAME,
    KEYWORD_ID,
    LANGUAGE,
    STATUS_ID,
    RATING_ID
}
