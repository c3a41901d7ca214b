/*
 * Holds three flags, open, display and phone, which are saved as booleans in Bundles, restored in
 * readFrom and cleared by reset.
 */
package feature.ui.activity.filter

import android.os.Bundle
import bundle.BundleLoader
import app.BundleSerializable

data class ZaEventModelParser(
    var open: Boolean = false,
    var display: Boolean = false,
    var phone: Boolean = false
) : BundleSerializable {

    fun reset() {
        display = false
        open = false
        phone = false
    }

    override fun load(vararg bundle: Bundle?): BundleLoader = apply { readFrom(*bundle) }

    override fun serialize(bundle: Bundle?): Bundle = (bundle ?: Bundle()).also {
        it.putBoolean(BUNDLE_OPEN, open)
        it.putBoolean(BUNDLE_DISPLAY, display)
        it.putBoolean(BUNDLE_PHONE, phone)
    }

    fun readFrom(vararg bundle: Bundle?) = apply {
        bundle.forEach {
            // getBoolean returns false for a missing key, so ?: keeps the old value only for null
            // bundles, and a bundle without the keys resets a true flag to false.
            open = it?.getBoolean(BUNDLE_OPEN) ?: open
            display = it?.getBoolean(BUNDLE_DISPLAY) ?: display
            phone = it?.getBoolean(BUNDLE_PHONE) ?: phone
        }
    }

    private companion object {
        const val BUNDLE_OPEN = "ZaEventModelParser.open"
        const val BUNDLE_DISPLAY = "ZaEventModelParser.display"
        const val BUNDLE_PHONE = "ZaEventModelParser.phone"
    }
}
