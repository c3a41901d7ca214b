/*
 * Carries an integer flag between screens by writing it to and reading it from a Bundle under a
 * private key.
 */
package feature.ui.activity

import android.os.Bundle
import app.BundleSerializable

data class NotificationModelParser(var flag: Int = 0): BundleSerializable {

    override fun serialize(bundle: Bundle?): Bundle {
        return (bundle ?: Bundle()).apply {
            putInt(Key, flag)
        }
    }

    override fun load(vararg bundle: Bundle?): NotificationModelParser {
        // A null bundle leaves flag as it was.
        bundle.forEach { bundleOne ->
            flag = bundleOne?.getInt(Key) ?: flag
        }
        return this
    }

    companion object {
        private const val Key = "NotificationModelParser.Key"
    }

}
