/*
 * Reads the stored dev host and ensures it ends with a slash, so "a/b" becomes "a/b/".
 */
package app.location

import storage.prefs.local.PrefStore

class HostConfig {
    companion object {
        var host: String? = null

        val apiUrl: String
            get() = (PrefStore.get(PrefKey.DevHost) as String).let {
                if (!it.endsWith("/")) "$it/" else it
            }

    }
}
