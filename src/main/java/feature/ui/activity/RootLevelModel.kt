package feature.ui.activity

import android.os.Bundle
import bundle.BundleLoader
import feature.ui.activity.filter.PushModelParser
import feature.ui.activity.filter.RootOpen
import feature.ui.activity.filter.SendAnalytivEventByStart

class RootLevelModel : BaseFeatureModel() {
    override fun load(vararg bundle: Bundle?): BundleLoader {
        loadBundles(*bundle)
        return this
    }

    val rootOpenParser = RootOpen()
    private val pushParser = PushModelParser()
    // The event a notification asks to send when it opens this screen; sent on the first load
    // only, so a restored screen does not send it again.
    private var startEvent: SendAnalytivEventByStart? = SendAnalytivEventByStart()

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
        startEvent?.load(*bundle)
        startEvent = null
        return this
    }
}
