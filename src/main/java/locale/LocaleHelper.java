/*
 * The locale the app formats numbers and dates in.
 */
package locale;

import java.util.Locale;

public final class LocaleHelper {
   public static Locale getLocale() {
      return Locale.getDefault();
   }
}
