/*
 * Tracks the device location on its own handler thread and saves it in the MyGeo preference as
 * "lat:lng". Adding or removing an observer posts message 0, which starts fused updates when the
 * observer count is one and stops them at zero. Starting requires Play services, the fine location
 * permission and an enabled provider. While tracking is active, a last-location poll (1) runs
 * after ten seconds and schedules a clear (2) five seconds later, and a live update cancels both.
 * startService must run before addObserver or removeObserver, because they use the lateinit
 * instance.
 */
package app.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import app.error.ErrorCode
import app.error.NullableFlag
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import app.action.PermissionRequest
import storage.prefs.local.PrefStore
import java.util.Observable
import java.util.Observer

class LocationThread private constructor(
    context: Context
) : HandlerThread("AppPrefGeo"), Handler.Callback
{
    // Limits how often a disabled-provider check sends a NullableFlag. Because of the
    // post-decrement, values 2 and 1 pass and 0 fails, so at most two flags are sent until the
    // count is reset.
    private var retryCount: Int = 2
    // Created in onLooperPrepared and null until then, so messages posted before that are dropped
    // by the safe calls.
    private var handler: Handler? = null
    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult?) {
            // A live fix cancels the pending poll and clear, so the fix is neither overwritten by
            // the last-known location nor wiped. A null result clears the stored value.
            handler?.removeMessages(1)
            handler?.removeMessages(2)
            storeLocation(result?.lastLocation)
        }
    }

    // 0: start or stop updates depending on the observers, 1: ask for the last known location,
    // 2: no location arrived in time, clear the stored one
    @SuppressLint("MissingPermission")
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            0 -> {
                // Cancels the pending timers first, so repeated checks never stack polls or
                // clears.
                handler?.removeMessages(1)
                handler?.removeMessages(2)
                // A count of one starts updates. Two or more observers keep the current state and
                // only rearm the poll, and zero stops updates.
                val isActive = when (PrefStore.observerCount(PrefKey.MyGeo)) {
                    1 -> {
                        val googleApi = GoogleApiAvailability.getInstance()
                        val api = googleApi.isGooglePlayServicesAvailable(fusedLocationClient.applicationContext)
                        // A nonzero Play services status means the services cannot be used; the
                        // status is forwarded in an ErrorCode event and tracking stays off.
                        if (api != 0) {
                            ErrorCode(api).send()
                            false
                        } else if (
                            androidx.core.content.ContextCompat.checkSelfPermission(
                                fusedLocationClient.applicationContext,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            // Without the permission a PermissionRequest event is sent, and
                            // tracking stays off until the next check.
                            PermissionRequest(
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ).send()
                            false
                        } else {
                            val locationManager = fusedLocationClient.applicationContext
                                .getSystemService(Context.LOCATION_SERVICE) as LocationManager

                            // Either the GPS provider or the network provider is enough.
                            val isProviderEnabled =
                                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

                            if (isProviderEnabled) {
                                // Asks for updates every 1000 ms at balanced power accuracy. With
                                // a null looper, callbacks arrive on this handler thread.
                                fusedLocationClient.requestLocationUpdates(LocationRequest.create().apply {
                                    interval = 1000L
                                    priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                                },
                                    locationCallback, null)
                                true
                            } else {
                                if (retryCount-- > 0) {
                                    NullableFlag().send()
                                }
                                false
                            }
                        }
                    }
                    0 -> {
                        // Resets the retry count, so the next observer again gets up to two flag
                        // notifications.
                        retryCount = 2
                        fusedLocationClient.removeLocationUpdates(locationCallback)
                        false
                    }
                    else -> {
                        true
                    }
                }
                if (isActive) {
                    // Only an active state schedules the poll, 10 seconds from now.
                    handler?.sendEmptyMessageDelayed(1, 10000L)
                }
            }
            1 -> {
                // Drops an older clear, so only the one scheduled below can fire.
                handler?.removeMessages(2)
                fusedLocationClient
                    .lastLocation
                    .addOnSuccessListener(LocationSuccessListener.instance)
                // The success listener does not cancel this message, so the stored location is
                // cleared after 5 s unless a live update arrives first.
                handler?.sendEmptyMessageDelayed(2, 5000L)
            }
            2 -> clearLocation()
        }
        // Returning false makes Handler also call its own handleMessage, which is empty for a
        // plain Handler.
        return false
    }

    override fun onLooperPrepared() {
        // Runs on the new thread once its looper exists, and routes every message to handleMessage
        // above.
        handler = Handler(looper, this)
    }

    private fun sendLocationCheck() {
        handler?.sendEmptyMessage(0)
    }

    companion object {
        /**
         * Assigned by startService; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: LocationThread

        fun startService(context: Context) {
            // Locks on the companion, so assigning and starting the thread happen as one step.
            synchronized(this) {
                instance = LocationThread(context)
                instance.start()
            }
        }

        fun clearLocation() =
            storeLocation(null)

        /**
         * Returns latitude then longitude, or null when getLatLng finds no valid pair.
         */
        fun getLocation(): DoubleArray? =
            getLatLng()?.let {
                doubleArrayOf(
                    it.latitude,
                    it.longitude
                )
            }

        fun getLatLng(): LatLng? =
            (PrefStore.get(PrefKey.MyGeo) as String)
                .split(":").let {
                    if (it.size == 2) {
                        LatLng(
                            it[0].toDouble(),
                            it[1].toDouble()
                        )
                    } else {
                        null
                    }
                }

        fun addObserver(observer: Observer, target: Observable? = null) {
            // Registers first, so the check posted next already sees the new observer count.
            PrefStore.addObserver(PrefKey.MyGeo, observer, target)
            instance.sendLocationCheck()
        }

        fun removeObserver(observer: Observer) {
            // Unregisters first, so a count that drops to zero stops updates in the check.
            PrefStore.removeObserver(PrefKey.MyGeo, observer)
            instance.sendLocationCheck()
        }

        internal fun storeLocation(location: Location?) {
            // Null removes the MyGeo key; otherwise latitude and longitude are joined by a colon,
            // which is the format getLatLng splits.
            if (location == null) {
                PrefStore.remove(PrefKey.MyGeo)
            } else {
                PrefStore.put(PrefKey.MyGeo,
                    "${location.latitude}:${location.longitude}"
                )
            }
        }

    }
}
