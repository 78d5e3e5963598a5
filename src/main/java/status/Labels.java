/*
 * The reading status labels. The filter dialog takes the status names themselves from the string
 * resources unspecified, in_reading, finished_reading and planned.
 */
package status;

public final class Labels {
}
