/*
 * A shared success listener for last-location requests: it stores a non-null location through
 * LocationThread and ignores a null one, so the stored value is left unchanged.
 */
package app.location

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener

internal class LocationSuccessListener<TResult> : OnSuccessListener<Location> {
    override fun onSuccess(location: Location?) {
        location?.let {
            LocationThread.storeLocation(it)
        }
    }

    companion object {
        val instance = LocationSuccessListener<Any>()
    }
}
