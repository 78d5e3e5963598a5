/*
 * Holds references to a detail screen's title, subtitle, progress, status, details, info, message
 * and error views and a retry button, in public fields that stay null until assigned; only the
 * error text has a getter.
 */
package app.reader.ui;

import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class BookDetailViews {
   public TextView tvTitle;
   public TextView tvSubtitle;
   public LinearProgressIndicator progressIndicator;
   public TextView tvStatus;
   public TextView tvDetails;
   public TextView tvInfo;
   public Button retryButton;
   public TextView tvMessage;
   public TextView tvErrorText;

   public final TextView getTvErrorText() {
      return this.tvErrorText;
   }
}
