/*
 * Shows one place on a map with a button that opens a route to it in the browser. MapViewModel
 * loads the coordinates from the launch bundles into a GeoPointModelParser. A visible
 * MapBoundsChange event moves the map fragment to those coordinates, and the route button builds
 * its URL from the same latitude and longitude. A flag set when the route opens makes the next
 * onResume log a FilterChange event once.
 */
package feature.ui.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import bundle.BundleLoader
import core.UiEvent
import app.base.BaseActivity
import app.base.Navigator
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.analytics.map.MapBoundsChange
import feature.analytics.screen.CommentEventType
import feature.analytics.screen.FilterChange
import feature.extension.geo.ZoonClusterItem
import feature.ui.activity.filter.GeoPointModelParser
import feature.ui.fragment.impl.FragmentGoogleMaps
import ru.albetro.app.R

class OrganizationOnMap : BaseActivity<OrganizationOnMap.MapViewModel>(), View.OnClickListener {
    /**
     * Set when the route is launched and cleared on the next onResume, so the return event is
     * logged once per launch.
     */
    private var routeOpened = false
    override val layoutId = R.layout.activity_view_point
    override val modelClass = MapViewModel::class.java

    override fun handleAction(arg: UiEvent) {
        when {
            // Only visible bound changes move the map, and nothing happens when no coordinates
            // were loaded; the fragment call is posted to the UI thread.
            arg is MapBoundsChange && arg.visible -> {
                viewModel.state.latLng?.let { latLng ->
                    runOnUiThread {
                        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as FragmentGoogleMaps
                        mapFragment.moveToItem(ZoonClusterItem("", true, latLng))
                    }
                }
            }
            else -> super.handleAction(arg)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.createRoad -> {
                viewModel.state.latLng?.let {
                    EventTracker(AnalyticsEvent.plci_did_open_route).track()
                    // The string resource is a format whose two slots get latitude then longitude
                    // as plain Double text, for example 55.75 and 37.62.
                    Navigator.openInBrowser(this, String.format(resources.getString(R.string.create_road_intent_data), "${it.latitude}", "${it.longitude}"))
                    routeOpened = true
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.createRoad)!!.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        if (routeOpened) {
            routeOpened = false
            FilterChange(CommentEventType.Type2).track()
        }
        EventTracker(ScreenName.scr_place_map).track()
    }

    class MapViewModel : ViewModel(), BundleLoader {
        val state = GeoPointModelParser()

        override fun load(vararg bundle: Bundle?): MapViewModel {
            // Each bundle, null ones included, is handed to state.load in order; the model returns
            // itself for chaining.
            bundle.forEach { state.load(it) }
            return this
        }
    }
}
