/*
 * Shows a Google map with clustered place markers, map controls (zoom, jump to own location) and
 * marker or cluster selection, and reports camera bounds and selected ids as analytics/map events.
 * onViewCreated wires the buttons and requests the map, then onMapReady configures it and builds a
 * fresh ClusterManager and ClusterRenderer, which fitBoundsToItems and moveToItem fill with items.
 * Camera moves started by those two methods set pendingAction, which onCameraIdle consumes once
 * and resets, so their camera stops send no MapBoundsChange. Between onResume and onPause the
 * fragment observes SharedObservable (control opacity) and LocationThread (locate button and
 * own-location marker). The current selection lives in selectedMarker, and selectMarker swaps
 * icons and sends SearchIdsChange or SearchEmptyChange.
 */
package feature.ui.fragment.impl

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.FragmentEvent
import app.action.PermissionResult
import app.base.BaseFragment
import storage.prefs.local.PrefStore
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
import app.location.LocationThread
import feature.e.scroll.SharedObservable
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.map.commands.ClustersChanged
import feature.analytics.map.MapBoundsChange
import feature.analytics.map.SearchEmptyChange
import feature.analytics.map.SearchIdsChange
import feature.analytics.map.SearchListStateChange
import feature.extension.geo.ClusterRenderer
import feature.extension.geo.ZoonClusterItem
import feature.pref.BadgeKey
import ru.albetro.app.R
import java.util.Observable
import java.util.Observer

open class FragmentGoogleMaps:BaseFragment<PlaceDetailsViewModel>(),
		OnMapReadyCallback,
		GoogleMap.OnCameraIdleListener,
		GoogleMap.OnMapClickListener,
		GoogleMap.OnMarkerClickListener,
		View.OnClickListener,
		Observer {
    override val layoutId:Int get() {
	  return R.layout.fragment_google_maps_wrapper
    }

    override val modelClass:Class<PlaceDetailsViewModel> get() {
	  return PlaceDetailsViewModel::class.java
    }
    /**
     * View references are looked up in onViewCreated and stay null before it, which is why update
     * uses safe calls on them.
     */
    private var mapController:View? = null
    private var zoomInButton:View? = null
    private var zoomOutButton:View? = null
    private var locateButton:View? = null
    private var clusterRenderer:ClusterRenderer? = null
    private var googleMap:GoogleMap? = null
    /**
     * Replaced by a new instance on every onMapReady, so a non-null value at the start of
     * onMapReady means the map has been ready before.
     */
    private var clusterManager:ClusterManager<ZoonClusterItem>? = null
    private var myLocationMarker:Marker? = null
    private var selectedMarker:Marker? = null
    /**
     * MapBoundsChange gets the negation of this flag, so only the first bounds report from
     * onCameraIdle or onMapReady carries true.
     */
    private var isNotFirstRun = false
    /**
     * One-shot flag set before a code-driven camera move and cleared at the end of the next
     * onCameraIdle.
     */
    private var pendingAction:PendingAction = PendingAction.none

    fun hasSelectedMarker():Boolean {
	  return selectedMarker != null
    }

    fun hasGoogleMap():Boolean {
	  return googleMap != null
    }

    override fun onSaveInstanceState(outState:Bundle) {
	  super.onSaveInstanceState(outState)
	  // The view model is scoped to the activity; its state is written here and read back through
	  // addBundles in onCreate.
	  val viewModel = ViewModelProvider(requireActivity()).get(modelClass)
	  viewModel.serialize(outState)
    }

    override fun onResume() {
	  super.onResume()
	  SharedObservable.addObserver(this)
	  // A fresh LocationObservable is passed in; update tells location notifications apart from
	  // SharedObservable ones by this type.
	  LocationThread.addObserver(this, LocationObservable())
    }

    override fun onPause() {
	  SharedObservable.removeObserver(this)
	  LocationThread.removeObserver(this)
	  super.onPause()
    }

    override fun onCameraIdle() {
	  if (googleMap != null) {
		when (pendingAction) {
		  // Code-driven fit to many items: the items are clustered for the new zoom, but no bounds
		  // are reported.
		  PendingAction.recalculateCluster -> clusterManager!!.cluster()
		  // The app moved the camera itself, so the markers follow the zoom but no bounds are reported.
		  PendingAction.skip -> clusterManager!!.onCameraIdle()
		  else -> {
			// User-driven camera stop: markers are re-rendered and the visible region is reported.
			clusterManager!!.onCameraIdle()
			val mapBounds = googleMap!!.projection
			val bounds = mapBounds.visibleRegion.latLngBounds
			val state = isNotFirstRun
			MapBoundsChange(bounds, !state).send()
		  }
		}
		if (!isNotFirstRun) isNotFirstRun = true
	  }
	  // Reset even without a map, so a stale flag never suppresses a later user move.
	  pendingAction = PendingAction.none
    }

    override fun onClick(v:View) {
	  try {
		when (v.getId()) {
		  R.id.zoomIn -> {
			val event = CameraUpdateFactory.zoomIn()
			this.moveCamera(event)
			EventTracker(AnalyticsEvent.map_list_did_change_map_zoom).send()
		  }
		  R.id.zoomLocate -> {
			val event = CameraUpdateFactory.newLatLng(LocationThread.getLatLng())
			this.moveCamera(event)
			EventTracker(AnalyticsEvent.map_list_did_tap_my_location).send()
		  }
		  R.id.zoomOut -> {
			val event = CameraUpdateFactory.zoomOut()
			this.moveCamera(event)
			EventTracker(AnalyticsEvent.map_list_did_change_map_zoom).send()
		  }
		}
	  } catch (e:Exception) {
		// a failed camera move or event is ignored
	  }
    }

    override fun update(o:Observable?, arg:Any?) {
	  if (o is SharedObservable){
		// fades the map controls out as the progress value drops from 0.7 to 0.4
		val percent = Math.min(1.0, Math.max(0.0, (arg!! as Float) * 3.3333333333333335 - 1.3333333333333333))
		mapController?.animate()?.alpha(percent.toFloat())?.setDuration(0)?.start()
	  } else
	  if (o is LocationObservable){
		// Posting runs the view and marker changes on the UI thread, whatever thread sent the
		// notification.
		locateButton?.post(Runnable {
		  // A null argument means no location is available, so the locate button is hidden.
		  if (arg == null){
			locateButton?.setVisibility(View.GONE)
		  } else
		  {
			val location = LocationThread.getLatLng()
			// The marker is removed from the map here, but the button visibility is left as it
			// was.
			if (location == null){
			  myLocationMarker?.remove()
			}else
			{
			  locateButton?.setVisibility(View.VISIBLE)
			  if (context != null)
			  {
				when {

				  // Same position as the existing marker: nothing to do.
				  myLocationMarker?.position == location -> {

				  }

				  else -> {
					Log.w("LocationThread", "update marker position")
					when {
					  // The first fix creates the marker, and only once the map exists; later
					  // fixes just move it.
					  myLocationMarker == null -> {
						googleMap?.apply {
						  val marker = this.addMarker(MarkerOptions().position(location).icon(ClusterRenderer.createBitmapDescriptor(context, R.drawable.shape_map_me)))
						  myLocationMarker = marker
						}
					  }
					  else -> {
						myLocationMarker?.position = location
					  }
					}
				  }
				}
			  }
			}
		  }
		})
	  }
    }

    /**
     * Posted so it runs after the pending layout pass and uses whatever clusterManager is current
     * by then. It deselects, clears every item and re-renders, leaving the map empty until items
     * are added again.
     */
    open fun reclusterOnLayout() {
	  if (clusterManager != null) {
		val view = view
		view?.post {
		  deselectMarker(true, true)
		  clusterManager!!.clearItems()
		  clusterManager!!.cluster()
		}
	  }
    }

    override fun onCreate(savedInstanceState:Bundle?) {
	  super.onCreate(savedInstanceState)
	  val viewModel = ViewModelProvider(requireActivity()).get(modelClass)
	  // Merges the saved state with the launching activity's intent extras.
	  viewModel.addBundles(savedInstanceState, activity?.intent?.extras)
    }

    override fun onViewCreated(view:View, savedInstanceState:Bundle?) {
	  super.onViewCreated(view, savedInstanceState)
	  mapController = view.findViewById(R.id.mapController)
	  zoomInButton = mapController!!.findViewById(R.id.zoomIn)
	  zoomInButton!!.setOnClickListener(this)
	  zoomOutButton = mapController!!.findViewById(R.id.zoomOut)
	  zoomOutButton!!.setOnClickListener(this)
	  locateButton = mapController!!.findViewById(R.id.zoomLocate)
	  locateButton!!.setOnClickListener(this)
	  // The button starts hidden when no location is known yet; update shows it once one arrives.
	  locateButton!!.visibility = if (LocationThread.getLatLng() != null) View.VISIBLE else View.GONE
	  // The map fragment is inflated with this view, so it can only be asked for the map now.
	  (childFragmentManager.findFragmentById(R.id.MapFragment) as? SupportMapFragment)?.getMapAsync(this)
    }

    private fun selectMarker(marker:Marker?) {
	  if (marker != selectedMarker) {
		try {
		  // restore the icon of the previously selected marker
		  if (hasSelectedMarker()) {
			val clusterItem = clusterRenderer?.getCluster(selectedMarker)
			if (clusterItem != null) {
			  if (selectedMarker != null) {
				selectedMarker!!.setIcon(clusterRenderer?.makeIcon(clusterItem.size, false, !ZoonClusterItem.hasOpenItem(clusterItem)))
			  }
			} else {
			  val point = clusterRenderer?.getClusterItem(selectedMarker)
			  if (selectedMarker != null) {
				selectedMarker!!.setIcon(ClusterRenderer.createBitmapDescriptor(context, if (point?.isOpen == false) R.drawable.ic_vector_maps_v2_01_closed else R.drawable.ic_vector_maps_v2_01))
			  }
			}
		  }
		} catch (e:Exception) {
		  e.printStackTrace()
		  selectedMarker = null
		}
		// If restoring failed, the old marker's icon stays as it was, and the reference is
		// replaced anyway.
		selectedMarker = marker
		var searchIds:ArrayList<String>? = null
		// A cluster of, say, three items yields three ids, a selected cluster icon and a multi-tap
		// event. A single item yields one id only when hasLongId is true; otherwise searchIds
		// stays null and nothing is sent, though the marker stays selected.
		if (hasSelectedMarker()) {
		  val cluster = clusterRenderer?.getCluster(selectedMarker)
		  if (cluster != null) {
			val list = ArrayList<String>(cluster.size)
			for (clusterItem in cluster.items) {
			  list.add(clusterItem.id)
			}
			searchIds = list
			selectedMarker!!.setIcon(clusterRenderer?.makeIcon(cluster.size, true, !ZoonClusterItem.hasOpenItem(cluster)))
			EventTracker(AnalyticsEvent.map_list_did_tap_marker_multi).send()
		  } else {
			val item = clusterRenderer?.getClusterItem(selectedMarker)
			if (item != null && item.hasLongId()) {
			  searchIds = ArrayList(1)
			  searchIds.add(item.id)
			  selectedMarker!!.setIcon(ClusterRenderer.createBitmapDescriptor(context, R.drawable.ic_vector_maps_v2_02))
			  val tracker = EventTracker(AnalyticsEvent.map_list_did_tap_marker)
			  tracker.addReferrer(item.id)
			  tracker.send()
			}
		  }
		  if (searchIds != null) {
			SearchIdsChange(*searchIds.toTypedArray()).send()
		  }
		} else {
		  SearchEmptyChange().send()
		}
		Log.w(this::class.java.simpleName, "click to marker -> $marker prev=$selectedMarker")
	  }
    }

    override fun onMapReady(googleMap:GoogleMap) {
	  this.googleMap = googleMap
	  googleMap.setOnCameraIdleListener(this)
	  this.googleMap?.setOnMapClickListener(this)
	  this.googleMap?.setOnMarkerClickListener(this)
	  googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL)
	  val options = googleMap.uiSettings
	  options.isCompassEnabled = true
	  options.isMyLocationButtonEnabled = false
	  options.isScrollGesturesEnabled = true
	  options.isZoomGesturesEnabled = true
	  options.isMapToolbarEnabled = false
	  options.isRotateGesturesEnabled = true
	  options.isZoomControlsEnabled = false
	  val viewModel = ViewModelProvider(requireActivity()).get(modelClass)
	  // Top and bottom padding from the view model state keep the map content clear of overlaid
	  // views.
	  googleMap.setPadding(0, viewModel.state.mapPaddingTop, 0, viewModel.state.mapPaddingBottom)
	  if (clusterManager == null) {
		// First readiness: centers on the stored point at zoom 13 if one exists.
		viewModel.state.centerIn?.let { center ->
		  googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 13f))
		}
	  } else {
		// Repeated readiness: the posted recluster runs after the new cluster manager below is
		// installed, and the current bounds are reported at once.
		reclusterOnLayout()
		val mapBounds = googleMap.projection
		val bounds = mapBounds.visibleRegion.latLngBounds
		val state = isNotFirstRun
		MapBoundsChange(bounds, !state).send()
		isNotFirstRun = true
	  }
	  // A new manager starts with no items, so callers must add items again after the map is
	  // recreated.
	  clusterManager = ClusterManager<ZoonClusterItem>(context, googleMap)
	  ClusterRenderer(context!!, googleMap, clusterManager!!).apply {
		clusterRenderer = this
		clusterManager!!.setRenderer(this)
	  }
	  NonHierarchicalDistanceBasedAlgorithm<ZoonClusterItem>().apply {
		// The clustering distance comes from PrefStore and must be present and numeric, or this
		// line throws.
		this.maxDistanceBetweenClusteredItems = (PrefStore.get(BadgeKey.ClusterSize)!! as Number).toInt()
		clusterManager!!.setAlgorithm(this)
	  }
    }

    /**
     * Taps on the own-location marker are ignored. Selection runs 500 ms later, and returning true
     * stops the map's default marker handling.
     */
    override fun onMarkerClick(marker:Marker?):Boolean {
	  if (myLocationMarker != marker) {
		mapController?.postDelayed(Runnable { selectMarker(marker) },500)
	  }
	  return true
    }

    override fun onMapClick(latLng:LatLng?) {
	  deselectMarker(true, true)
	  SearchListStateChange(SearchListStateChange.SearchListState.Hide).send()
    }

    override fun dispatch(event:FragmentEvent, data:Any?) {
	  if (data is PermissionResult) {
		if (data.permission.getOrNull(0) == Manifest.permission.ACCESS_FINE_LOCATION) {
		  val bounds = googleMap?.projection?.visibleRegion?.latLngBounds
		  MapBoundsChange(bounds, true).send()
		  if (data.grantResults != null && data.grantResults!![0] == PackageManager.PERMISSION_GRANTED) {
			LocationThread.addObserver(this, LocationObservable())
		  }
		}
	  } else if (data is ClustersChanged) {
		deselectMarker(true, true)
	  } else {
		super.dispatch(event,data)
	  }
    }

    /**
     * With reclustering true any selection is cleared. Otherwise subItem names the kind to clear.
     * For example, (false, false) with a cluster selected returns early, because subItem false
     * differs from isCluster true.
     */
    fun deselectMarker(subItem:Boolean, reclustering:Boolean) {
	  if (hasSelectedMarker()) {
		if (!reclustering && subItem != (clusterRenderer?.getCluster(selectedMarker) != null)) return
		selectMarker(null)
	  }
    }

    /**
     * Replaces every item with the given points; a null point throws. The camera work is posted so
     * it runs after layout, when the map has a size for the bounds.
     */
    fun fitBoundsToItems(animation:Boolean, vararg points:ZoonClusterItem?) {
	  val boundBuilder = LatLngBounds.Builder()
	  clusterManager?.clearItems()
	  for (item in points) {
		boundBuilder.include(item!!.position)
		clusterManager?.addItem(item)
	  }
	  view?.post(Runnable {
		// Building bounds from zero points would fail, so an empty list only reclusters.
		if (animation && points.isNotEmpty() && hasGoogleMap()) {
		  if (points.size == 1) {
			// One point: center on it at zoom 13 and cluster now, since onCameraIdle will only
			// re-render.
			pendingAction = PendingAction.skip
			clusterManager?.cluster()
			val event = CameraUpdateFactory.newLatLngZoom(boundBuilder.build().center, 13f)
			this.moveCamera(event)
		  } else {
			pendingAction = PendingAction.recalculateCluster
			// Many points: for example, density 2.0 gives a 40 px margin around the bounds.
			// Clustering waits for the camera stop.
			val padding = 20 * resources.displayMetrics.density
			val position = CameraUpdateFactory.newLatLngBounds(boundBuilder.build(), padding.toInt())
			this.moveCamera(position)
		  }
		} else {
		  clusterManager?.cluster()
		}
	  })
    }

    fun moveToItem(point:ZoonClusterItem) {
	  // Adds the item without clearing the others, then reclusters at once.
	  clusterManager?.addItem(point)
	  clusterManager?.cluster()
	  pendingAction = PendingAction.skip
	  // Without a map there is no camera to move (CameraUpdateFactory is not initialized either).
	  val position = if (googleMap == null) return else CameraUpdateFactory.newLatLngZoom(point.position, 13f)
	  googleMap?.animateCamera(position)
    }

    /**
     * Camera errors, including a missing map, are printed and not passed to callers.
     */
    private fun moveCamera(position:CameraUpdate) {
	  try {
		googleMap!!.moveCamera(position)
	  } catch (e:Exception) {
		e.printStackTrace()
	  }
    }

    /**
     * Tells onCameraIdle how to treat the next camera stop: none reports bounds, skip only
     * re-renders, and recalculateCluster reclusters.
     */
    private enum class PendingAction {
	  none, skip, recalculateCluster
    }
}
