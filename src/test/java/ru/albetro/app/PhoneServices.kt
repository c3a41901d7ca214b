/*
 * Stands in for Google Play services and the phone's location settings in Robolectric tests. Tests
 * call prepare before launching a screen and list the two shadow classes in @Config with
 * com.google.android.gms instrumented, so Robolectric swaps these implementations in for the real
 * ones. Both shadows hand out the same point built by location. allow replays, for a screen that
 * has just asked, what tapping Allow in the system dialog does.
 */
package ru.albetro.app

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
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
import org.robolectric.android.controller.ActivityController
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

    /** With granted false the location permission is left for the app to ask, as on a first run; with locationOn false the phone's location is switched off. */
    fun prepare(granted: Boolean = true, locationOn: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        // granted = false only skips granting; it revokes nothing already granted.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Both the GPS and the network provider are set, so a check of either one sees the same
        // on/off state.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn)
    }

    /** The system's dialog for the screen's last request pauses it; "Allow" grants and hands the result back. */
    fun allow(screen: ActivityController<out Activity>) {
        // The screen's most recent request; its code and permissions are handed back unchanged.
        val asked = shadowOf(screen.get()).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        // Paused before the result and resumed after it, as when the system dialog covers the
        // screen.
        screen.pause()
        // Every requested permission is reported granted, with one result per permission.
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        screen.resume()
    }

    fun location() = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = LATITUDE
        longitude = LONGITUDE
        // Stamped with the current time so the fix reads as fresh.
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
