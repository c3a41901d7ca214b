/*
 * Starter for SearchSortingFilters that passes false and 1005 to ActivityStarter and registers
 * each supplied parser in order.
 */
package feature.navigation

import app.BundleSerializable
import app.action.ActivityStarter
import feature.ui.activity.SearchSortingFilters

class SearchSortingFiltersScreen(vararg parsers: BundleSerializable)
    : ActivityStarter(SearchSortingFilters::class.java, false, 1005) {
    init {
        parsers.forEach {
            addParser(it)
        }
    }
}
