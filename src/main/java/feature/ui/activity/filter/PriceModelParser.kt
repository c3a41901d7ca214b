/*
 * Carries a title, a selected category id and an optional list of price categories through Android
 * Bundles. All three are written in serialize and restored in readFrom, which load calls.
 */
package feature.ui.activity.filter

import android.os.Bundle
import bundle.BundleLoader
import app.BundleSerializable
import ru.albetro.data.price.ZoonPriceCategories

class PriceModelParser(
    var title: String = "",
    var selectedCatId: String = "",
    var categories: ArrayList<ZoonPriceCategories>? = null
) : BundleSerializable {

    override fun load(vararg bundle: Bundle?): BundleLoader = apply { readFrom(*bundle) }

    override fun serialize(bundle: Bundle?): Bundle = (bundle ?: Bundle()).also {
        it.putString(BUNDLE_KEY_TITLE, title)
        it.putString(BUNDLE_KEY_CATEGORY_ID, selectedCatId)
        it.putParcelableArrayList(BUNDLE_KEY_CATEGORY_LIST, categories)
    }

    fun readFrom(vararg bundle: Bundle?) = apply {
        bundle.forEach {
            title = it?.getString(BUNDLE_KEY_TITLE) ?: title
            selectedCatId = it?.getString(BUNDLE_KEY_CATEGORY_ID) ?: selectedCatId
            // Unlike the two strings, the list is overwritten for every bundle, so a null bundle
            // or one without the list leaves categories null even if an earlier bundle set it.
            categories =
                it?.getParcelableArrayList<ZoonPriceCategories>(BUNDLE_KEY_CATEGORY_LIST)
        }
    }

    companion object {
        private const val BUNDLE_KEY_TITLE = "PriceModelParser.Title"
        private const val BUNDLE_KEY_CATEGORY_ID = "PriceModelParser.CategoryId"
        private const val BUNDLE_KEY_CATEGORY_LIST = "PriceModelParser.CategoryList"
    }

}
