/*
 * Holds map padding and an optional centre point and moves them through a Bundle, so a map screen
 * can be set up from its arguments.
 */
package feature.ui.activity.filter

import android.os.Bundle
import com.google.android.gms.maps.model.LatLng
import app.BundleSerializable

data class GoogleMapModelParser(
    var mapPaddingTop: Int = 0,
    var mapPaddingBottom: Int = 0,
    var centerIn: LatLng? = null
): BundleSerializable {

    override fun serialize(bundle: Bundle?): Bundle {
        return (bundle ?: Bundle()).apply {
            putInt(Top, mapPaddingTop)
            putInt(Bottom, mapPaddingBottom)
            putParcelable(Center, centerIn)
        }
    }

    override fun load(vararg bundle: Bundle?): GoogleMapModelParser {
        // Current values serve as defaults, so each bundle only changes the keys it contains and a
        // null bundle changes nothing; later bundles win.
        bundle.forEach { bundleOne ->
            mapPaddingTop = bundleOne?.getInt(Top, mapPaddingTop) ?: mapPaddingTop
            mapPaddingBottom = bundleOne?.getInt(Bottom, mapPaddingBottom) ?: mapPaddingBottom
            centerIn = bundleOne?.getParcelable(Center) ?: centerIn
        }
        return this
    }

    companion object {
        private const val Top = "GoogleMapModelParser.Top"
        private const val Bottom = "GoogleMapModelParser.Bottom"
        private const val Center = "GoogleMapModelParser.Center"
    }

}
