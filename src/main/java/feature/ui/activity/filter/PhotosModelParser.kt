/*
 * Passes an optional list of photos between screens as a parcelable array list in a Bundle.
 */
package feature.ui.activity.filter

import android.os.Bundle
import app.BundleSerializable
import ru.albetro.data.photo.ZoonPhoto

data class PhotosModelParser(
    var data: ArrayList<ZoonPhoto>? = null
): BundleSerializable {

    override fun serialize(bundle: Bundle?): Bundle {
        return (bundle ?: Bundle()).apply {
            putParcelableArrayList(Key, data)
        }
    }

    // Only the first bundle is read
    override fun load(vararg bundle: Bundle?): PhotosModelParser {
        // If the first bundle is null or lacks the list, the current data stays.
        data = bundle.firstOrNull()?.getParcelableArrayList(Key) ?: data
        return this
    }

    companion object {
        private const val Key = "PhotosModelParser.List"
    }

}
