/*
 * Hears the filters the filter dialog's Show button applies.
 */
package ui;

import library.FilterSettings;

public interface FilterListener {
    void onFiltersChanged(FilterSettings filters);
}
