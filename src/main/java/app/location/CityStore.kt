package app.location

import storage.prefs.core.EventTracker

class CityStore {
    companion object {
        var cityId: String = ""
        /**
         * True only when cityId equals the stored last city id.
         */
        val isLastCity: Boolean
            get() = cityId == EventTracker.get(PrefKey.LastCityId)
    }
}
