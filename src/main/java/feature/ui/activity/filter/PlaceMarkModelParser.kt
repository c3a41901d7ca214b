/*
 * Copies one integer mark into and out of Android Bundles, and load delegates to readFrom.
 */
package feature.ui.activity.filter

import android.os.Bundle
import bundle.BundleLoader
import app.BundleSerializable

data class PlaceMarkModelParser(var placeMark: Int = Int.MIN_VALUE) : BundleSerializable {

    override fun load(vararg bundle: Bundle?): BundleLoader = apply { readFrom(*bundle) }

    override fun serialize(bundle: Bundle?): Bundle = (bundle ?: Bundle()).also {
        it.putInt(BUNDLE_KEY_MARK, placeMark)
    }

    /**
     * Later bundles override earlier ones, while a null bundle or an absent key keeps the current
     * value, so a mark of 5 followed by a bundle without it leaves 5.
     */
    fun readFrom(vararg bundle: Bundle?) = apply {
        bundle.forEach {
            placeMark = it?.getInt(BUNDLE_KEY_MARK, placeMark) ?: placeMark
        }
    }

    companion object {
        private const val BUNDLE_KEY_MARK = "PlaceMarkModelParser.Mark"
    }
}
