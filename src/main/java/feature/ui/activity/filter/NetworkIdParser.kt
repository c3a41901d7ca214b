/*
 * Carries an optional network id string through a Bundle under a private key.
 */
package feature.ui.activity.filter

import android.os.Bundle
import app.BundleSerializable

data class NetworkIdParser(
    var id: String? = null
): BundleSerializable {

    override fun serialize(bundle: Bundle?): Bundle {
        return (bundle?: Bundle()).apply {
            putString(Id, id)
        }
    }

    override fun load(vararg bundle: Bundle?): NetworkIdParser {
        // A null bundle or a missing key leaves id unchanged; the last bundle with an id wins.
        bundle.forEach { bundleOne ->
            id = bundleOne?.getString(Id)?: id
        }
        return this
    }

    companion object {
        private const val Id = "NetworkIdParser.KeyPlaceId"
    }

}
