/*
 * Holds the reading status labels the filter dialog reads.
 */
package ui;

import status.Labels;

public final class StatusNames {
    public static final Labels labels = new Labels();
}
