/*
 * Stores a place id in Android Bundles and hands it out once through takePlaceId.
 */
package feature.ui.activity.filter

import android.os.Bundle
import bundle.BundleLoader
import app.BundleSerializable

data class PushModelParser(private var placeId: String = "") : BundleSerializable {

    override fun load(vararg bundle: Bundle?): BundleLoader = apply { readFrom(*bundle) }

    override fun serialize(bundle: Bundle?): Bundle = (bundle ?: Bundle()).also {
        it.putString(BUNDLE_KEY_PLACE_ID, placeId)
    }

    fun readFrom(vararg bundle: Bundle?) = apply {
        bundle.filterNotNull().forEach {
            placeId = it.getString(BUNDLE_KEY_PLACE_ID) ?: placeId
        }
    }

    /**
     * Returns the current id and resets it to an empty string, so a second call returns empty
     * until readFrom loads a new id.
     */
    fun takePlaceId() = placeId.also { placeId = "" }

    companion object {
        private const val BUNDLE_KEY_PLACE_ID = "PushModelParser.Id"
    }
}
