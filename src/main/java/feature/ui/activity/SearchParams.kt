/*
 * Three small query holders shared by the search model and the filters screen. Each one writes
 * itself into a Bundle and reads itself back from any number of bundles. Loading runs over the
 * bundles in order, so a later bundle that has a key overrides an earlier one, and a bundle
 * without the key leaves the value alone. serialize returns the bundle it wrote into, so the three
 * calls can be chained into one bundle.
 */
package feature.ui.activity

import android.os.Bundle
import app.BundleSerializable
import app.filter.SearchTags
import com.google.android.gms.maps.model.LatLng
import ru.albetro.data.ZoonCategory
import ru.albetro.data.ZoonCity
import ru.albetro.data.filter.ZoonFilterTagObject

/**
 * Where the search looks: the city, whether places near the user come first, and the center of
 * the area last shown on the map. A bundle without a key keeps the current value.
 */
class SearchGeoParams(
    var city: ZoonCity = ZoonCity(),
    var nearby: Boolean = false,
    var center: LatLng? = null
) : BundleSerializable {

    fun isNearby() = nearby

    /**
     * The map center when one was reported, otherwise the city center.
     */
    fun location(): LatLng = center ?: city.latLng

    override fun serialize(bundle: Bundle?): Bundle {
        return city.serialize(bundle ?: Bundle()).apply {
            putBoolean(Nearby, nearby)
            // A null center is written too; load then treats it as absent.
            putParcelable(Center, center)
        }
    }

    override fun load(vararg bundle: Bundle?): SearchGeoParams {
        // The city reads all bundles itself; a result that is not a ZoonCity keeps the current
        // city.
        city = (city.load(*bundle) as? ZoonCity) ?: city
        bundle.forEach { b ->
            if (b != null && b.containsKey(Nearby)) nearby = b.getBoolean(Nearby)
            // A bundle without a center, or with a null one, keeps the current center, so load
            // never clears a center once it is set.
            center = b?.getParcelable(Center) ?: center
        }
        return this
    }

    companion object {
        private const val Nearby = "SearchGeoParams.Nearby"
        private const val Center = "SearchGeoParams.Center"
    }
}

/**
 * The chosen order of the results, kept as the server's "sort" tag; null is the default order.
 */
class SearchSortParams(var tag: ZoonFilterTagObject? = null) : BundleSerializable {

    /** The server sort value, e.g. "rating" or "distance"; null for the default order. */
    fun value(): String? = tag?.kvs?.get(SortKey)

    override fun serialize(bundle: Bundle?): Bundle {
        return (bundle ?: Bundle()).apply {
            putParcelable(Tag, tag)
            // The TagSet flag tells load that this bundle carries an order, so a null tag written
            // here still resets the order to the default.
            putBoolean(TagSet, true)
        }
    }

    /** Only bundles written by serialize change the order; a null tag there means default. */
    override fun load(vararg bundle: Bundle?): SearchSortParams {
        bundle.forEach { b ->
            if (b != null && b.getBoolean(TagSet, false)) tag = b.getParcelable(Tag)
        }
        return this
    }

    companion object {
        /**
         * SortKey is the key inside a tag's kvs that holds the sort value; SortType is the tag
         * type that marks a sort tag.
         */
        const val SortKey = "sort"
        const val SortType = "sort"
        private const val Tag = "SearchSortParams.Tag"
        private const val TagSet = "SearchSortParams.TagSet"
    }
}

/**
 * What the search selects: the category (null for all) and the selected tags.
 */
class SearchFilterParams(
    var category: ZoonCategory? = null,
    val tags: SearchTags = SearchTags()
) : BundleSerializable {

    override fun serialize(bundle: Bundle?): Bundle {
        val out = tags.serialize(bundle ?: Bundle())
        // With no category, nothing is written for it, and a later load keeps whatever category
        // the reader already had.
        return category?.serialize(out) ?: out
    }

    /** A bundle without a category keeps the current one; tags follow SearchTags.load. */
    override fun load(vararg bundle: Bundle?): SearchFilterParams {
        // A category is taken only when the bundles gave it an id; otherwise the current one
        // stays.
        val loaded = ZoonCategory().apply { load(*bundle) }
        if (loaded.id != null) category = loaded
        // Tags are loaded only from bundles that carry them, so a bundle holding only geo or sort
        // values leaves the selected tags alone.
        if (bundle.any { it?.containsKey(TagsKey) == true }) {
            tags.load(*bundle.filter { it?.containsKey(TagsKey) == true }.toTypedArray())
        }
        return this
    }

    companion object {
        private const val TagsKey = "SearchTags"
    }
}
