/*
 * How a library job last went wrong: not at all, canceled, or a folder it could not read.
 */
package processing;

public enum ErrorCode {
    None, Canceled, NoPermissions
}
