/*
 * Saves a tab position and subPosition as strings in Bundles and restores them in readFrom.
 */
package feature.ui.activity.filter

import android.os.Bundle
import bundle.BundleLoader
import app.BundleSerializable

class TabModelParser(
    var position: String? = null,
    var subPosition: String? = null,
) : BundleSerializable {

    override fun load(vararg bundle: Bundle?): BundleLoader = apply { readFrom(*bundle) }

    override fun serialize(bundle: Bundle?): Bundle = (bundle ?: Bundle()).also {
        it.putString(BUNDLE_KEY_POSITION, position)
        it.putString(BUNDLE_KEY_SUBPOSITION, subPosition)
    }

    fun readFrom(vararg bundle: Bundle?) = apply {
        bundle.forEach {
            // A null bundle sets both fields to null, while a bundle lacking a key keeps the
            // current value through the getString default. For example, bundles ["a", null] end
            // with position null.
            position = it?.getString(BUNDLE_KEY_POSITION, position)
            subPosition = it?.getString(BUNDLE_KEY_SUBPOSITION, subPosition)
        }
    }

    companion object {
        private const val BUNDLE_KEY_POSITION = "TabModelParser.Position"
        private const val BUNDLE_KEY_SUBPOSITION = "TabModelParser.SubPosition"
    }
}
