/*
 * Implementations return the filled object from load, allowing chained use.
 */
package bundle

import android.os.Bundle

/**
 * Reads its values from the given bundles in order; a later bundle overrides an earlier one.
 */
interface BundleLoader {
    fun load(vararg bundle: Bundle?): BundleLoader
}
