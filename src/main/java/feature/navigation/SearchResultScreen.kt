/*
 * Starter for SearchResult with request code 500. It always adds the city parser, then adds the
 * category and then the filters, each only when it is non-null.
 */
package feature.navigation

import app.action.ActivityStarter
import feature.ui.activity.SearchResult
import app.filter.SearchTags
import ru.albetro.data.ZoonCategory
import ru.albetro.data.ZoonCity

class SearchResultScreen(city: ZoonCity, category: ZoonCategory?, filters: SearchTags?)
    : ActivityStarter(SearchResult::class.java, requestCode = 500) {
    init {
        addParser(city)
        category?.let {
            addParser(it)
        }
        filters?.let {
            addParser(it)
        }

    }
}
