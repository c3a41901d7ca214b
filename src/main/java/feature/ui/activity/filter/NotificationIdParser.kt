/*
 * Carries a notification id through a Bundle, with Long.MIN_VALUE as the unset value that callers
 * test against.
 */
package feature.ui.activity.filter

import android.os.Bundle
import app.BundleSerializable

data class NotificationIdParser(
    var id: Long = Long.MIN_VALUE
): BundleSerializable {

    override fun serialize(bundle: Bundle?): Bundle {
        return (bundle?: Bundle()).apply {
            putLong(Id, id)
        }
    }

    override fun load(vararg bundle: Bundle?): NotificationIdParser {
        // The current id is the default, so a missing key or null bundle keeps it.
        bundle.forEach { bundleOne ->
            id = bundleOne?.getLong(Id, id) ?: id
        }
        return this
    }

    companion object {
        private const val Id = "NotificationIdParser.KeyPlaceId"
    }

}
