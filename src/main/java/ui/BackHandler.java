/*
 * A screen that handles the back key itself; returns false when the press is left to the default.
 */
package ui;

public interface BackHandler {
    boolean onBackPressed();
}
