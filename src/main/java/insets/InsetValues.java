/*
 * Page insets in pixels handed to the reader's document view.
 */
package insets;

public final class InsetValues {
   public int left;
   public int top;
   public int right;
   public int bottom;

   public InsetValues(int left, int top, int right, int bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }
}
