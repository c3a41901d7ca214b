/*
 * Map event carrying nullable map bounds and whether they are visible.
 */
package feature.analytics.map

import com.google.android.gms.maps.model.LatLngBounds
import events.MapEvent

class MapBoundsChange(val bounds: LatLngBounds?, val visible: Boolean) : MapEvent()
