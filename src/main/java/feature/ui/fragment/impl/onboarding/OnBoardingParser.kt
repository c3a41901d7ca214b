/*
 * Moves an onboarding type and int array in and out of a Bundle under fixed keys; serialize fills
 * the given bundle or a new one.
 */
package feature.ui.fragment.impl.onboarding

import android.os.Bundle
import bundle.BundleLoader
import app.BundleSerializable

class OnBoardingParser(
    type: String? = null,
    var arr: IntArray? = null,
) : BundleSerializable {

    var type: String? = type
        private set

    override fun serialize(bundle: Bundle?): Bundle {
        return (bundle ?: Bundle()).also {
            it.putString("OnBoardingParser.type", type)
            it.putIntArray("OnBoardingParser.Arr", arr)
        }
    }

    override fun load(vararg bundle: Bundle?): BundleLoader {
        return parseBundles(*bundle)
    }

    fun parseBundles(vararg bundles: Bundle?): OnBoardingParser {
        // Each bundle overwrites both fields, so the last one wins and a null bundle clears them.
        for (bundle in bundles) {
            this.type = bundle?.getString("OnBoardingParser.type")
            this.arr = bundle?.getIntArray("OnBoardingParser.Arr")
        }
        return this
    }

    companion object

}
