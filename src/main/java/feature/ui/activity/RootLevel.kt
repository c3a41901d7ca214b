/*
 * Hosts the main screen: a bottom navigation bar driving a NavController, plus handling for the
 * events pushed from its tabs. handleAction sends category or search-flag changes to the tag tab
 * or to a search results screen, opens place cards and reminder builders, and turns SignalEvent
 * into a return to the category tab. onPostCreate wires the navigation, picks the first screen and
 * registers two PrefStore observers that show or remove badges on the favourites and profile
 * items; onDestroy unregisters them. onActivityResult reacts to the screens it started, saving a
 * newly chosen city to preferences.
 */
package feature.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import core.UiEvent
import app.base.BaseActivity
import app.action.ActivityResult
import app.location.PrefKey
import feature.pref.BadgeKey
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.screen.CommentEventType
import feature.analytics.screen.FilterChange
import feature.events.CategoryChanged
import feature.events.PlaceEvent
import feature.events.SignalEvent
import feature.navigation.PlaceOpenedCardScreen
import feature.ui.activity.filter.PlaceIdParser
import feature.events.TypedEvent
import feature.navigation.SearchResultScreen
import feature.analytics.map.SearchFlagChange
import java.util.Observable
import java.util.Observer
import ru.albetro.app.R
import ru.albetro.data.ZoonCity
import storage.prefs.local.PrefStore

class RootLevel : BaseActivity<RootLevelModel>(), BottomNavigationView.OnNavigationItemSelectedListener {

    private var navController: NavController? = null
    /**
     * Tracks the destination being shown. Re-selecting the current item therefore does not
     * navigate again, and back from the tag tab returns to the category tab.
     */
    private var selectedMenuId: Int = R.id.menu_category

    override val layoutId: Int
        get() = R.layout.activity_root_level

    override val modelClass: Class<RootLevelModel>
        get() = RootLevelModel::class.java

    override fun handleAction(action: UiEvent) {
        val model = viewModel
        // Because && binds tighter than ||, this reads as CategoryChanged, or a SearchFlagChange
        // whose flag is true. For a search flag change the safe cast gives null, so the model's
        // category is cleared.
        if (action is CategoryChanged ||
            action is SearchFlagChange && action.flag
        ) {
            model.category = (action as? CategoryChanged)?.category
            model.searchParams.tags.clear()
            // Only a CategoryChanged with a null category goes to search results. A search flag
            // change, or a category that is set, opens the tag tab.
            if (action is CategoryChanged && action.category == null) {
                SearchResultScreen(model.city, model.filters, model.searchParams).push()
            } else {
                // Recorded so that onBackPressed pushes SignalEvent instead of leaving the
                // activity.
                selectedMenuId = R.id.menu_category_tag
                navController?.navigate(R.id.menu_category_tag)
            }
            return
        }
        if (action is PlaceEvent) {
            // A place tapped in the favourites or history tab opens its card.
            PlaceOpenedCardScreen(action.placeId, PlaceIdParser(action.placeId), viewModel).push()
            return
        }
        if (action is SignalEvent) {
            // Setting selectedItemId calls onNavigationItemSelected. That method navigates only
            // when a different item was selected before.
            bottomNavigation?.selectedItemId = R.id.menu_category
        } else if (action is TypedEvent) {
            // Reminders asked for from the tabs (favourites, history) open the builder or its menu.
            NotificationBuilder.open(this, action)
        } else {
            super.handleAction(action)
        }
    }

    private var bottomNavigation: BottomNavigationView? = null

    private val favoriteBadgeObserver: Observer = object : Observer {
        override fun update(observable: Observable?, value: Any?) {
            // The badge change is posted to the UI thread because it touches views. A value of
            // exactly true shows the badge; anything else, null included, removes it.
            runOnUiThread(object : Runnable {
                override fun run() {
                    if (value == true) {
                        val bnv = bottomNavigation
                        val badge = bnv?.getOrCreateBadge(R.id.menu_favorite)
                        badge?.backgroundColor =
                            ContextCompat.getColor(this@RootLevel, R.color.Secondary_500)
                        badge?.badgeGravity = BadgeDrawable.TOP_END
                    } else {
                        bottomNavigation?.removeBadge(R.id.menu_favorite)
                    }
                }
            })
        }
    }

    /**
     * Works like favoriteBadgeObserver, but for the profile item.
     */
    private val profileBadgeObserver: Observer = object : Observer {
        override fun update(o: Observable?, arg: Any?) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    if (arg == true) {
                        val bnv = bottomNavigation
                        val badge = bnv?.getOrCreateBadge(R.id.menu_profile)
                        badge?.backgroundColor =
                            ContextCompat.getColor(this@RootLevel, R.color.Secondary_500)
                        badge?.badgeGravity = BadgeDrawable.TOP_END

                    } else {
                        bottomNavigation?.removeBadge(R.id.menu_profile)
                    }
                }
            })
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        navController = Navigation.findNavController(this, R.id.menu_host_fragment)

        bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottomNavigation?.setOnNavigationItemSelectedListener(this)

        // Favourites opens when the root-open parser asks for it. Otherwise a missing city starts
        // the city list first, and in any other case SignalEvent is pushed.
        if (viewModel.rootOpenParser.id == R.id.menu_favorite) {
            bottomNavigation?.selectedItemId = R.id.menu_favorite
        } else if (viewModel.isCityEmpty()) {
            SingleFragment.ListCitiesRoute(viewModel.city).push()
        } else {
            SignalEvent().push()
        }

        PrefStore.addObserver(BadgeKey.BadgeMyPlaces, favoriteBadgeObserver)
        PrefStore.addObserver(BadgeKey.BadgeProfile, profileBadgeObserver)
        // Observers only hear later changes, so the values already stored are applied once by
        // hand. The observable argument is unused, so null is passed.
        favoriteBadgeObserver.update(null, PrefStore.read(BadgeKey.BadgeMyPlaces))

        profileBadgeObserver.update(null, PrefStore.read(BadgeKey.BadgeProfile))
    }

    /**
     * PrefStore keeps these observers, and they refer to this activity, so they are removed before
     * it goes.
     */
    override fun onDestroy() {
        PrefStore.removeObserver(BadgeKey.BadgeMyPlaces, favoriteBadgeObserver)
        PrefStore.removeObserver(BadgeKey.BadgeProfile, profileBadgeObserver)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // City list opened by SingleFragment.ListCitiesRoute
            7777 -> run {
                // A city pick that is not OK ends the activity only when there is still no city.
                if (resultCode == RESULT_OK) {
                    onCitiesResult(data)
                } else if (viewModel.isCityEmpty()) {
                    finish()
                }
            }

            // History comment opened by SingleFragment.HistoryPageCommentRoute
            7778 -> {
                if (resultCode == RESULT_OK) {
                    pushAction(SignalEvent())
                }
            }

            // This event is pushed for any result, OK or not.
            500 -> {
                FilterChange(CommentEventType.Type2).push()
            }

            7779 -> {
                if (resultCode == RESULT_OK) {
                    pushAction(ActivityResult(requestCode, resultCode, data))
                }
            }

            // Any result, OK or not, sets the profile badge flag; profileBadgeObserver then shows
            // the badge.
            8001 -> {
                PrefStore.write(BadgeKey.BadgeProfile, true)
            }
        }
    }

    private fun onCitiesResult(data: Intent?) {
        // The event is chosen before the new city is set, so isCityEmpty tells a first choice from
        // a change.
        pushAction(
            EventTracker(
                if (viewModel.isCityEmpty()) AnalyticsEvent.fr_did_select_city
                else AnalyticsEvent.did_select_city
            )
        )
        val city = ZoonCity().load(data!!.extras)
        viewModel.city = city
        // A null city id is stored as an empty string.
        PrefStore.write(PrefKey.LastCityId, city.id ?: "")
        PrefStore.write(PrefKey.LastCityName, city.name)
        PrefStore.write(PrefKey.LastCityGeoLat, city.geoLat)
        PrefStore.write(PrefKey.LastCityGeoLon, city.geoLon)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Re-selecting the shown item does nothing but still returns true. Example: in the tag tab
        // selectedMenuId is menu_category_tag, so tapping the category item navigates and logs
        // tbar_did_tap_places.
        if (selectedMenuId != item.itemId) {
            navController?.navigate(item.itemId)
            selectedMenuId = item.itemId
            EventTracker(
                when (selectedMenuId) {
                    R.id.menu_history -> AnalyticsEvent.tbar_did_tap_history
                    R.id.menu_favorite -> AnalyticsEvent.tbar_did_tap_my_place
                    R.id.menu_profile -> AnalyticsEvent.tbar_did_tap_profile
                    else -> AnalyticsEvent.tbar_did_tap_places
                }
            ).push()
        }
        return true
    }

    override fun onBackPressed() {
        // From the tag tab, back pushes SignalEvent rather than leaving. handleAction answers a
        // SignalEvent by selecting the category item.
        if (selectedMenuId == R.id.menu_category_tag) {
            SignalEvent().push()
        } else {
            super.onBackPressed()
        }
    }
}
