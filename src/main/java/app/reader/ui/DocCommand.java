/*
 * The commands the reader sends to its document view: page down or up by a number of pages,
 * scroll by a delta, and go to a page.
 */
package app.reader.ui;

public enum DocCommand {
   DCMD_PAGEDOWN,
   DCMD_PAGEUP,
   DCMD_SCROLL_BY,
   DCMD_GO_PAGE
}
