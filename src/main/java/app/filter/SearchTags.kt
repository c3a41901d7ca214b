/*
 * Holds a list of filter tag objects and moves it in and out of an Android Bundle under the key
 * "SearchTags". load only delegates to restoreTags, so both restore paths behave the same.
 */
package app.filter

import android.os.Bundle
import bundle.BundleLoader
import app.BundleSerializable
import ru.albetro.data.filter.ZoonFilterTagObject
import java.util.ArrayList

class SearchTags(
    tags: ArrayList<ZoonFilterTagObject> = arrayListOf()
) : BundleSerializable
{
    var tags: ArrayList<ZoonFilterTagObject> = tags
        private set

    override fun load(vararg bundle: Bundle?): BundleLoader {
        restoreTags(*bundle)
        return this
    }

    override fun serialize(bundle: Bundle?): Bundle {
        // Writes into the bundle it is given and returns it; on null, a new Bundle is filled and
        // returned.
        return bundle?.apply {
            putParcelableArrayList("SearchTags", tags)
        } ?: Bundle().also {
            it.putParcelableArrayList("SearchTags", tags)
        }
    }

    // Each bundle replaces the tags; a missing list yields an empty one
    fun restoreTags(vararg bundle: Bundle?): SearchTags {
        // With several bundles, the last one wins, and a trailing null bundle resets the tags to
        // empty.
        for (item in bundle) {
            tags = item?.getParcelableArrayList<ZoonFilterTagObject>("SearchTags") ?: arrayListOf()
        }
        return this
    }

    fun setTags(items: ArrayList<ZoonFilterTagObject>?) {
        // Clears and refills the same list object; a null argument leaves it empty.
        tags.clear()
        items?.let { tags.addAll(it) }
    }

    // True only when some tag is a text or geo tag.
    fun hasSelectedTags(): Boolean {
        if (tags.isEmpty()) return false
        for (tag in tags) {
            if (tag.isText || tag.isGeo) return true
        }
        return false
    }

    companion object
}
