/*
 * A popup with a spinning progress bar shown over an anchor view while a folder is listed; modal
 * popups keep the focus and are not dismissed by touches outside them.
 */
package app.reader.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

public final class ProgressPopup {
   public final PopupWindow popupWindow;
   public final View anchor;

   public ProgressPopup(View anchor) {
      this.anchor = anchor;
      ProgressBar bar = new ProgressBar(anchor.getContext());
      bar.setIndeterminate(true);
      this.popupWindow = new PopupWindow(bar);
   }

   public final void setModal(boolean modal) {
      this.popupWindow.setFocusable(modal);
      this.popupWindow.setOutsideTouchable(!modal);
   }

   public final void show() {
      if (!this.popupWindow.isShowing()) {
         this.popupWindow.showAtLocation(this.anchor, Gravity.CENTER, 0, 0);
      }
   }

   public final void hide() {
      if (this.popupWindow.isShowing()) {
         this.popupWindow.dismiss();
      }
   }
}
