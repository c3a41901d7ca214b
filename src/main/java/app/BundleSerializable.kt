/*
 * Pairs load with serialize, so one object can round-trip through intent extras and saved state.
 */
package app

import android.os.Bundle
import bundle.BundleLoader

/**
 * Writes its values into the given bundle (a new one when null) and returns it, so that several
 * parsers can fill one intent's extras and read them back on the other side.
 */
interface BundleSerializable : BundleLoader {
    fun serialize(bundle: Bundle?): Bundle
}
