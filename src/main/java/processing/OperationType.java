/*
 * The library jobs: copying a picked folder or file into the library, indexing a folder in place,
 * importing fonts.
 */
package processing;

public enum OperationType {
    None, FolderCopy, FileCopy, FolderLink, ImportFonts
}
