/*
 * What a library job did with one item: not yet handled, added, skipped (a name the job ignores),
 * skipped as a copy already in the library, failed, or not a supported type.
 */
package processing;

public enum ItemStatus {
    Unprocessed, Ok, Skipped, SkippedCopy, Failed, UnsupportedType
}
