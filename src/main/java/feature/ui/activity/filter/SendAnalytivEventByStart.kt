/*
 * Carries an analytics event by name through Bundles and dispatches it from readFrom.
 */
package feature.ui.activity.filter

import android.os.Bundle
import bundle.BundleLoader
import app.BundleSerializable
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent

data class SendAnalytivEventByStart(private var event: AnalyticsEvent? = null) :
    BundleSerializable {

    override fun load(vararg bundle: Bundle?): BundleLoader = apply { readFrom(*bundle) }

    override fun serialize(bundle: Bundle?): Bundle = (bundle ?: Bundle()).also {
        it.putString(EVENT, event?.name)
    }

    fun readFrom(vararg bundle: Bundle?) = apply {
        bundle.filterNotNull().forEach {
            val bundleKey = it.getString(EVENT)
            // valueOf throws IllegalArgumentException for a name that matches no constant.
            if (bundleKey != null) event = AnalyticsEvent.valueOf(bundleKey)
        }
        // Dispatches after all bundles are read, on every readFrom call while event is set, even
        // when no bundle carried the key.
        event?.let { EventTracker(it).dispatch() }
    }


    companion object {
        private const val EVENT = "SendAnalytivEventByStart.Event"

        /**
         * Removing the key stops later reads of this bundle from setting the event.
         */
        fun clearEvent(bundle: Bundle) {
            bundle.remove(EVENT)
        }
    }
}
