/*
 * A view model whose whole state is one GoogleMapModelParser. load and addBundles pass each given
 * bundle, in order, to the parser's load. serialize writes the parser into the given bundle, or
 * into a new one when that is null.
 */
package feature.ui.fragment.impl

import android.os.Bundle
import androidx.lifecycle.ViewModel
import bundle.BundleLoader
import app.BundleSerializable
import feature.ui.activity.filter.GoogleMapModelParser

/**
 * Контроллер представленя Детальной информации о месте
 */
class PlaceDetailsViewModel : ViewModel(), BundleSerializable {

    val state = GoogleMapModelParser()

    override fun load(vararg bundles: Bundle?): BundleLoader {
        addBundles(*bundles)
        return this
    }

    fun addBundles(vararg bundles: Bundle?) = apply {
        bundles.forEach {bundle -> state.load(bundle) }
    }

    override fun serialize(bundle: Bundle?): Bundle {
        return state.serialize(bundle ?: Bundle())
    }

}
