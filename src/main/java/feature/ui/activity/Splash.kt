/*
 * Runs the startup screen, which either opens Tutorial or waits for a location update before
 * loading settings and opening the root screen. On start it logs the screen. Unless the tutorial
 * flag is set, it then marks itself to finish on stop and observes LocationThread, and each
 * notification calls AuthModel.loadSettings. AuthModel sends an AuthRequest, reads the stored
 * place ids and refreshes those organizations when there are any. It then posts CityCheckTask to
 * push the root screen.
 */
package feature.ui.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import core.UiEvent
import app.base.BaseActivity
import app.action.ActivityStarter
import app.action.PermissionResult
import storage.prefs.local.PrefStore
import feature.db.DatabaseManager.PlaceRepository
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.navigation.RootLevelScreen
import feature.pref.BadgeKey
import java.util.Observable
import java.util.Observer
import app.error.NullableFlag
import app.location.CityStore
import app.location.LocationThread
import app.location.PrefKey
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.EmptyModelResponse
import ru.albetro.api.organization2.AuthRequest
import ru.albetro.api.organization2.OrganizationsByIdsRequest
import ru.albetro.app.R
import ru.albetro.data.ZoonCity

class Splash : BaseActivity<Splash.AuthModel>(), Observer {

    override val layoutId: Int = R.layout.activity_splash

    override val modelClass: Class<AuthModel> = AuthModel::class.java

    /**
     * Ensures the denial event is sent at most once per Splash instance, while clearing the
     * location still happens on every denial.
     */
    private var gpsDenialSent = false

    /**
     * Set once Splash goes on to load settings; the root screen then replaces it.
     */
    private var finishOnStop = false

    private fun subscribe() {
        LocationThread.addObserver(this)
    }

    private fun onGpsDenied() {
        if (!gpsDenialSent) {
            gpsDenialSent = true
            val event = EventTracker(AnalyticsEvent.did_answer_gps_access)
            event.addParam("is_not_allowed", null)
            event.send()
        }
        LocationThread.clearLocation()
    }

    override fun handleAction(arg: UiEvent) {
        when (arg) {
            is PermissionResult -> {
                // Only the first requested permission is examined. A null grantResults never
                // equals PERMISSION_GRANTED, so it counts as a denial.
                // An interrupted request, with empty arrays, counts as a denial too.
                if (arg.permission.isEmpty() || arg.permission[0] == Manifest.permission.ACCESS_FINE_LOCATION) {
                    if (arg.grantResults?.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                        subscribe()
                        val event = EventTracker(AnalyticsEvent.did_answer_gps_access)
                        event.addParam("is_allowed", null)
                        event.send()
                    } else {
                        onGpsDenied()
                    }
                }
            }
            is NullableFlag -> {
                // A null or true flag goes to the base handler; only an explicit false is treated
                // like a refused location permission.
                if (arg.isNull || arg.isTrue) {
                    super.handleAction(arg)
                } else {
                    onGpsDenied()
                }
            }
            else -> super.handleAction(arg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a stored value of exactly true shows the restore button; clicking it drops the
        // DevHost preference and closes Splash.
        if (PrefStore.get(BadgeKey.DevSettings) == true) {
            val restore = findViewById<View>(R.id.restoreProd)!!.apply {
                visibility = View.VISIBLE
            }

            restore.setOnClickListener {
                PrefStore.remove(PrefKey.DevHost)
                this@Splash.finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        EventTracker(ScreenName.scr_welcome).send()

        // The stored value must be a Boolean, or the cast throws. On this path Splash is not
        // finished, so once Tutorial stores false and finishes, onStart runs again and takes the
        // other branch.
        if (PrefStore.get(BadgeKey.ShowTutorialOnStart) as Boolean) {
            ActivityStarter(Tutorial::class.java).start(this)
        } else {
            finishOnStop = true

            subscribe()
        }
    }

    override fun onStop() {
        // Observing stops before the activity stops, so a location update can no longer start a
        // settings load for a screen that is not visible.
        LocationThread.removeObserver(this)

        super.onStop()
        if (finishOnStop) finish()
    }

    override fun update(o: Observable?, arg: Any?) {
        viewModel.loadSettings()
    }

    class AuthModel : EmptyModelResponse() {

        // Opens the root screen, passing the city only when the stored city id matches the last one.
        private object CityCheckTask : Runnable {

            override fun run() {
                val city = when {
                    CityStore.cityId.isNotBlank() && CityStore.cityId == PrefStore.get(PrefKey.LastCityId) -> ZoonCity.loadLastCity()
                    else -> null
                }
                // listOfNotNull gives an empty or one-element array, so RootLevelScreen gets
                // either no arguments or just the loaded city.
                RootLevelScreen(*listOfNotNull(city).toTypedArray()).push()
            }
        }

        private fun launchMain() {
            Handler(Looper.getMainLooper()).post(CityCheckTask)
        }

        fun loadSettings() {
            execute(AuthRequest(this))
        }

        override fun onResponse(request: ApiRequest?, value: Any?) {
            when (request) {
                is AuthRequest -> {
                    // Only a Boolean true triggers the analytics event; any other value still
                    // continues to the place check.
                    if (value == true) EventTracker(AnalyticsEvent.did_check_city_settings).send()

                    PlaceRepository.getAllPlaceIds {
                        // With no stored places the root screen opens at once; otherwise it opens
                        // only after the organizations request answers, and that answer's value is
                        // not used.
                        if (it.isEmpty()) {
                            launchMain()
                        } else {
                            execute(OrganizationsByIdsRequest(this, it))
                        }
                    }
                }
                is OrganizationsByIdsRequest -> {
                    launchMain()
                }
            }
        }
    }
}
