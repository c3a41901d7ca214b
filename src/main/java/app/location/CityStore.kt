/*
 * Keeps the current city id in memory and tells whether it equals the stored last city id.
 */
package app.location

import storage.prefs.local.PrefStore

class CityStore {
    companion object {
        var cityId: String = ""
        val isLastCity: Boolean
            get() = cityId == PrefStore.get(PrefKey.LastCityId)
    }
}
