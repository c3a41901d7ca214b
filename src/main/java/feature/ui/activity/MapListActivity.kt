/*
 * Base for screens that show a place map with a list over it. It turns the layout's toolbar into
 * the action bar, offers every touch to the map-and-list fragment before the normal view tree, and
 * turns each PlaceEvent into one place-card opening. All other UI events go to
 * BaseActivity.handleAction. A SearchListStateChange that arrives before the fragment reaches
 * STARTED is also kept and posted again from onStart. The placeOpening flag is set on the first
 * tap and cleared only in onResume, so taps made while the card is opening are dropped.
 */
package feature.ui.activity

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import app.BundleSerializable
import app.base.BaseActivity
import core.UiEvent
import feature.analytics.map.SearchListStateChange
import feature.events.PlaceEvent
import feature.list.BasePlaceItem
import feature.navigation.PlaceOpenedCardScreen
import feature.ui.activity.filter.PlaceIdParser
import feature.ui.fragment.impl.FragmentMapAndList
import ru.albetro.app.R

/**
 * A screen with a map and a result list over it (FragmentMapAndList under R.id.mapAndList) and a
 * toolbar. Touches go to the list first so it can be dragged over the map; a tapped place opens
 * its card.
 */
abstract class MapListActivity<Model : ViewModel, Item : BasePlaceItem<*, *>> : BaseActivity<Model>() {

    /** One card at a time: further taps are ignored until this screen is back in front. */
    private var placeOpening = false

    /**
     * Holds the last SearchListStateChange seen while the fragment was below STARTED; a newer one
     * replaces an older one, so only the latest is posted again.
     */
    private var pendingListState: SearchListStateChange? = null

    /**
     * Looked up on every access rather than cached, so a fragment re-created by the fragment
     * manager is still found; the as? cast yields null when no fragment of that type sits under
     * R.id.mapAndList.
     */
    @Suppress("UNCHECKED_CAST")
    val mapFragment: FragmentMapAndList<Item>?
        get() = supportFragmentManager.findFragmentById(R.id.mapAndList) as? FragmentMapAndList<Item>

    /** True once the map is ready; without Play services it never is. */
    val isMapReady: Boolean
        get() = mapFragment?.hasGoogleMap() == true

    val toolbarGroup: ViewGroup?
        get() = findViewById(R.id.ur_id_activity_toolbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the layout has no toolbar, the action bar is left as it is.
        findViewById<Toolbar>(R.id.ur_id_activity_toolbar)?.let {
            // A theme with its own action bar keeps it, and the layout's toolbar is not needed.
            if (supportActionBar == null) setSupportActionBar(it) else it.visibility = View.GONE
            // These calls apply to whichever action bar ended up in use, the theme's or the
            // layout's toolbar; the empty title leaves the bar without text.
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(true)
            supportActionBar?.title = ""
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared here rather than when the card opens, which lets the next tap open a
        // card once this screen is back in front.
        placeOpening = false
    }

    /**
     * A list state posted while the fragment was not started yet (e.g. from onCreate) is posted
     * again once it listens.
     */
    override fun onStart() {
        super.onStart()
        pendingListState?.let {
            pendingListState = null
            it.post()
        }
    }

    /**
     * True when the touch belongs to the screen's own controls above the list, so the list must
     * not take it.
     */
    open fun isClickConsumed(ev: MotionEvent): Boolean = false

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The fragment gets the event first only while its view exists; when it returns true, the
        // activity's own views never see the event.
        if (!isClickConsumed(ev) && mapFragment?.view != null && mapFragment?.dispatchTouchEvent(ev) == true) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Parsers handed to the place card with the place id: by default the screen's model, so the
     * card knows the city, category and tags of the search.
     */
    open fun placeParsers(): Array<BundleSerializable> =
        (viewModel as? BundleSerializable)?.let { arrayOf(it) } ?: emptyArray()

    override fun handleAction(arg: UiEvent) {
        if (arg is PlaceEvent) {
            if (!placeOpening) {
                placeOpening = true
                // The card screen is posted on the main thread, whatever thread delivered the
                // event.
                runOnUiThread {
                    PlaceOpenedCardScreen(arg.placeId, PlaceIdParser(arg.placeId), *placeParsers()).post()
                }
            }
        } else {
            // A missing fragment or lifecycle also counts as not started, so the event is kept; it
            // is still passed to the base handler right away.
            if (arg is SearchListStateChange && mapFragment?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) != true) {
                pendingListState = arg
            }
            super.handleAction(arg)
        }
    }
}
