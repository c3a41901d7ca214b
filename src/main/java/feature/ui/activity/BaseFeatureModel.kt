/*
 * Screen model that reads the city, category and search tags from bundles and writes them back in
 * a fixed order. loadBundles and serialize are the two halves of that round trip, and load just
 * forwards to loadBundles.
 */
package feature.ui.activity

import android.os.Bundle
import androidx.lifecycle.ViewModel
import app.BundleSerializable
import app.filter.SearchTags
import bundle.BundleLoader
import ru.albetro.data.ZoonCategory
import ru.albetro.data.ZoonCity

/**
 * The state a screen shares with its fragments: the city, the chosen category (filters) and the
 * search tags. All three travel through the intent and the saved state.
 */
open class BaseFeatureModel : ViewModel(), BundleSerializable {

    /**
     * Starts as the last stored city; a bundle carrying a city replaces it.
     */
    var city: ZoonCity = ZoonCity.loadLastCity()

    /**
     * category returns null while this has no id; setting category to null puts back an empty
     * ZoonCategory.
     */
    var filters: ZoonCategory = ZoonCategory()

    /**
     * The chosen category, or null when none is chosen (no id). Setting null clears the filters.
     */
    var category: ZoonCategory?
        get() = filters.takeIf { it.id != null }
        set(value) {
            filters = value ?: ZoonCategory()
        }

    val searchParams = SearchTags()

    /**
     * Later bundles override earlier ones; null bundles are skipped.
     */
    open fun loadBundles(vararg bundle: Bundle?): BaseFeatureModel {
        val bundles = bundle.filterNotNull().toTypedArray()
        // With no non-null bundle nothing changes, and the current city, filters and tags are
        // kept.
        if (bundles.isNotEmpty()) {
            city = city.load(*bundles)
            filters.updateFromBundle(*bundles)
            // Tags are replaced only when some bundle carries them, and only from those bundles;
            // otherwise the current tags stay.
            if (bundles.any { it.containsKey(SEARCH_TAGS_KEY) }) {
                searchParams.setTags(SearchTags().restoreTags(*bundles.filter { it.containsKey(SEARCH_TAGS_KEY) }.toTypedArray()).tags)
            }
        }
        return this
    }

    override fun load(vararg bundle: Bundle?): BundleLoader = loadBundles(*bundle)

    override fun serialize(bundle: Bundle?): Bundle {
        return searchParams.serialize(filters.serialize(city.serialize(bundle ?: Bundle())))
    }

    private companion object {
        const val SEARCH_TAGS_KEY = "SearchTags"
    }
}
