/*
 * Carries an optional place id through a Bundle and can strip it from a Bundle again.
 */
package feature.ui.activity.filter

import android.os.Bundle
import app.BundleSerializable

data class PlaceIdParser(
    var placeId: String? = null
): BundleSerializable {

    override fun serialize(bundle: Bundle?): Bundle {
        return (bundle ?: Bundle()).apply {
            putString(Id, placeId)
        }
    }

    override fun load(vararg bundle: Bundle?): PlaceIdParser {
        bundle.forEach { bundleOne ->
            placeId = bundleOne?.getString(Id) ?: placeId
        }
        return this
    }

    companion object {
        private const val Id = "PlaceModelParser.KeyPlaceId"

        /**
         * Removing the key means a later load of this bundle keeps the previous placeId instead of
         * reading one.
         */
        fun clear(bundle: Bundle) {
            bundle.remove(Id)
        }
    }
}
