/*
 * Units a size can be given in; ReaderUtils.convert turns a value from one unit into another.
 */
package app.reader.ui;

public enum SizeUnit {
   DP,
   PX
}
