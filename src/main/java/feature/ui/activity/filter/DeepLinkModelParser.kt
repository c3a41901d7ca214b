/*
 * Stores an optional deep link path in a Bundle and reads it back.
 */
package feature.ui.activity.filter

import android.os.Bundle
import app.BundleSerializable

class DeepLinkModelParser(
    var path: String? = null
): BundleSerializable {

    override fun serialize(bundle: Bundle?): Bundle {
        return (bundle ?: Bundle()).apply {
            putString(Key, path)
        }
    }

    // A null bundle clears the path
    override fun load(vararg bundle: Bundle?): DeepLinkModelParser {
        // The current path is passed as the default, so a bundle lacking the key keeps the current
        // value.
        bundle.forEach { bundleOne ->
            path = bundleOne?.getString(Key, path)
        }
        return this
    }

    companion object {
        private const val Key = "DeepLinkModelParser.Path"
    }

}
