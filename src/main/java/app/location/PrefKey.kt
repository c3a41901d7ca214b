/*
 * Typed handle for one stored setting. The value type comes from the default, so LastCityGeoLat is
 * a Double key and 0.0 is read while nothing is stored. The class is open so further key groups
 * can subclass it.
 */
package app.location

/**
 * A stored setting: its name in the preferences file and the value read while none is stored.
 */
open class PrefKey<T>(val name: String, val default: T) {
    companion object {
        /** Host of the app's server; points at the local server in stubs/ on this machine. */
        val DevHost = PrefKey("DevHost", "http://127.0.0.1:8765/")
        val LastCityId = PrefKey("LastCityId", "")
        val LastCityName = PrefKey("LastCityName", "")
        val LastCityGeoLat = PrefKey("LastCityGeoLat", 0.0)
        val LastCityGeoLon = PrefKey("LastCityGeoLon", 0.0)
        val Login = PrefKey("Login", "")
        val Password = PrefKey("Password", "")
        /**
         * A null default gives nothing to infer the type from, so the type is written out.
         */
        val UserAuthLoginType = PrefKey<String?>("UserAuthLoginType", null)
        /** "lat:lng" while a location is known. */
        val MyGeo = PrefKey("MyGeo", "")
        val UserEmail = PrefKey("UserEmail", "")
        val UserId = PrefKey("UserId", "")
        val UserName = PrefKey("UserName", "")
    }
}
