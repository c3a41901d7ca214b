package app.location

import storage.prefs.core.EventTracker

class HostConfig {
    companion object {
        var host: String? = null

        val apiUrl: String
            get() = (EventTracker.get(PrefKey.DevHost) as String).let {
                // Example: "api" becomes "api/"; a value already ending in "/" is kept.
                if (!it.endsWith("/")) "$it/" else it
            }

    }
}
