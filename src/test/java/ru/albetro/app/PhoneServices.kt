package ru.albetro.app

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Plays the phone's part that Robolectric has no Google Play services for: the services answer
 * "available", location is granted (or left to ask for) and switched on, and the fused location client reports one
 * fixed point (the centre of the first city of the stub server's data) at once.
 */
object PhoneServices {
    const val LATITUDE = 55.7558
    const val LONGITUDE = 37.6173

    /** With granted false the location permission is left for the app to ask, as on a first run. */
    fun prepare(granted: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }

    fun location() = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = LATITUDE
        longitude = LONGITUDE
        time = System.currentTimeMillis()
    }

    @Implements(GoogleApiAvailability::class)
    class ShadowGoogleApiAvailability {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    @Implements(FusedLocationProviderClient::class)
    class ShadowFusedLocationProviderClient {
        @Implementation
        fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
            callback.onLocationResult(LocationResult.create(listOf(location())))
            return Tasks.forResult(null)
        }

        @Implementation
        fun getLastLocation(): Task<Location> = Tasks.forResult(location())

        @Implementation
        fun removeLocationUpdates(callback: LocationCallback): Task<Void> = Tasks.forResult(null)
    }
}
