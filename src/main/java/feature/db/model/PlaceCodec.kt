/*
 * Packs action lists, category lists and coordinates into single strings and parses them back,
 * joining entries with one separator. The pairs actionsToString/parseActions,
 * categoriesToString/parseCategories and geoToString/parseGeo are meant to round-trip. Entry JSON
 * that itself contains the separator would be split apart when read back.
 */
package feature.db.model

import com.google.android.gms.maps.model.LatLng
import ru.albetro.data.ZoonCategory
import ru.albetro.data.action.OrganizationActionImpl

object PlaceCodec {

    /**
     * The escapes make this three literal dollar signs; Kotlin's split(String) treats it as plain
     * text, not a regex.
     */
    private const val dataEntriesSeparator = "\$\$\$"

    @JvmStatic
    fun actionsToString(actions: ArrayList<OrganizationActionImpl>): String {
        val result = StringBuilder()
        // The separator goes only between entries, so an empty list encodes as an empty string.
        for ((index, sub) in actions.withIndex()) {
            result.append(sub.toJson())
            if (index < actions.size - 1) {
                result.append(dataEntriesSeparator)
            }
        }
        return result.toString()
    }

    @JvmStatic
    fun categoriesToString(cats: ArrayList<ZoonCategory>): String {
        val result = StringBuilder()
        // Categories with a null id are dropped before joining, so the separator count follows
        // only the kept ones.
        val withId = cats.filter { it.id != null  }
        for ((index, sub) in withId.withIndex()) {
            result.append(sub.toJson())
            if (index < withId.size - 1) {
                result.append(dataEntriesSeparator)
            }
        }
        return result.toString()
    }

    @JvmStatic
    fun geoToString(geo: LatLng): String {
        // For example, LatLng(55.75, 37.61) becomes "55.75$$$37.61".
        return geo.latitude.toString() + dataEntriesSeparator + geo.longitude.toString()
    }


    @JvmStatic
    fun parseGeo(encoded: String?): LatLng? {
        if (encoded != null) {
            val data = encoded.split(dataEntriesSeparator)
            // Input without a separator or with a non-numeric part throws here rather than
            // returning null.
            return LatLng(data[0].toDouble(), data[1].toDouble())
        }
        else {
            return null
        }
    }

    @JvmStatic
    fun parseActions(encoded: String?): ArrayList<OrganizationActionImpl> {
        val result = ArrayList<OrganizationActionImpl>()
        if (encoded != null) {
            val data = encoded.split(dataEntriesSeparator)
            for (sub in data) {
                val action = OrganizationActionImpl.fromJson(sub)
                // Pieces for which fromJson returns null are skipped, including the single empty
                // piece from an empty string.
                if (action != null) {
                    result.add(action)
                }
            }
        }
        return result
    }

    @JvmStatic
    fun parseCategories(encoded: String?): ArrayList<ZoonCategory> {
        val result = ArrayList<ZoonCategory>()
        // Strings of three characters or fewer give an empty list. Each piece goes to the
        // ZoonCategory constructor unchanged.
        if (encoded != null && encoded.length > 3) {
            val data = encoded.split(dataEntriesSeparator)
            for (sub in data) {
                result.add(ZoonCategory(sub))
            }
        }
        return result
    }

}
