/*
 * Saves one optional string key to Bundles and restores it in readFrom, which load calls.
 */
package feature.ui.activity.filter

import android.os.Bundle
import bundle.BundleLoader
import app.BundleSerializable

open class StartPositionModelParser(
    open var key: String? = null
) : BundleSerializable {

    override fun load(vararg bundle: Bundle?): BundleLoader = apply { readFrom(*bundle) }

    override fun serialize(bundle: Bundle?): Bundle = (bundle ?: Bundle()).also {
        it.putString(KEY, key)
    }

    fun readFrom(vararg bundle: Bundle?) = apply {
        bundle.filterNotNull().forEach {
            // Writes through the open key property, so subclass overrides see the value, and an
            // absent key keeps the current value.
            key = it.getString(KEY) ?: key
        }
    }

    companion object {
        private const val KEY = "StartPositionModelParser.Key"
    }
}
