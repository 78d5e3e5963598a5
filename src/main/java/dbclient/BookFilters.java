/*
 * The filters a library listing is narrowed by: the filter dialog's settings, as the query takes
 * them.
 */
package dbclient;

import library.FilterEntry;
import library.FilterSettings;

public final class BookFilters extends FilterSettings {
   public BookFilters() {
   }

   public BookFilters(FilterSettings copyFrom) {
      for (FilterEntry entry : copyFrom) {
         this.add(entry);
      }
   }
}
