package feature.ui.activity

import android.os.Bundle
import core.BundleLoader
import feature.ui.activity.filter.PushModelParser
import feature.ui.activity.filter.RootOpenModelParser

class RootLevelModel : BaseFeatureModel() {
    override fun parse(bundle: Array<Bundle>): BundleLoader {
        loadBundles(*bundle)
        return this
    }

    val rootOpenParser = RootOpenModelParser()
    private val pushParser = PushModelParser()

    fun isCityEmpty(): Boolean {
        // A null, empty or whitespace-only id counts as no city.
        return city.id.isNullOrBlank()
    }

    val placeId: String?
        get() = pushParser.takePlaceId().takeIf { it.isNotBlank() }

    override fun loadBundles(vararg bundle: Bundle?): BaseFeatureModel {
        // The base model reads first. Then each non-null bundle is fed, in order, to both parsers.
        super.loadBundles(*bundle)
        for (item in bundle.filterNotNull()) {
            pushParser.readFrom(item)
            rootOpenParser.readFrom(item)
        }
        return this
    }
}
