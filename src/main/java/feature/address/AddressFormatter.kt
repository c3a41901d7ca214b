/*
 * Turns the straight-line distance between the user's last known point and a place into a short
 * Russian text, choosing the unit by size.
 */
package feature.address

import android.location.Location
import app.location.LocationThread
import com.google.android.gms.maps.model.LatLng

/**
 * Расстояние от пользователя до места в виде текста: "350 м", "1,2 км", "25 км".
 */
object AddressFormatter {

    /**
     * Null when the place has no location or the user's location is unknown.
     */
    fun format(location: LatLng?): String? {
        val place = location ?: return null
        val user = LocationThread.getLatLng() ?: return null
        val result = FloatArray(1)
        Location.distanceBetween(user.latitude, user.longitude, place.latitude, place.longitude, result)
        val meters = result[0]
        // For example 350.7 m gives "350 м" (truncated), 1234 m gives "1,2 км", and 25400 m gives
        // "25 км".
        return when {
            meters < 1000 -> "${meters.toInt()} м"
            // The comma swap gives the same separator whatever the default locale prints.
            meters < 10000 -> String.format("%.1f км", meters / 1000).replace(".", ",")
            else -> "${(meters / 1000).toInt()} км"
        }
    }
}
