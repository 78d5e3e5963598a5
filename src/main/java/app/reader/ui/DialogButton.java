/*
 * A dialog button: its label and the action ButtonClickListener runs when it is pressed.
 */
package app.reader.ui;

public final class DialogButton {
   public String label;
   public Runnable action;

   public DialogButton(String label, Runnable action) {
      this.label = label;
      this.action = action;
   }
}
