/*
 * A one-argument callback with several modes. Mode 17 puts a loaded cover (a Drawable) into a
 * BookViewHolder's cover view.
 */
package util;

import android.graphics.drawable.Drawable;

import app.reader.ui.BookViewHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DispatchCallback extends Lambda implements Function1 {
   public final int mode;
   public final Object target;

   public DispatchCallback(int mode, Object target) {
      super(1);
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object invoke(Object value) {
      switch (this.mode) {
      case 17:
         ((BookViewHolder) this.target).coverView.setImageDrawable((Drawable) value);
         break;
      }
      return Unit.INSTANCE;
   }
}
