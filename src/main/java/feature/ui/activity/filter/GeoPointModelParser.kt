/*
 * Saves an optional map coordinate into a Bundle and restores it, keeping the last non-null value
 * found.
 */
package feature.ui.activity.filter

import android.os.Bundle
import com.google.android.gms.maps.model.LatLng
import app.BundleSerializable

class GeoPointModelParser(
    var latLng: LatLng? = null
): BundleSerializable {

    override fun serialize(bundle: Bundle?): Bundle {
        return (bundle ?: Bundle()).apply {
            putParcelable(Key, latLng)
        }
    }

    override fun load(vararg bundle: Bundle?): GeoPointModelParser {
        // Bundles are read in order; a later bundle holding a LatLng overrides an earlier one, and
        // a null bundle changes nothing.
        bundle.forEach { bundleOne ->
            latLng = bundleOne?.getParcelable(Key) ?: latLng
        }
        return this
    }

    companion object {
        private const val Key = "GeoPointModelParser.LatLng"
    }

}
