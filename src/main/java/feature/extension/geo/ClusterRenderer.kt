/*
 * Draws map markers for ZoonClusterItem groups on top of the library's default cluster renderer.
 * Single items get an open or closed pin drawable, rasterised by createBitmapDescriptor. Groups
 * get a count bubble from the shared ClusterIconGenerator, styled as closed only when none of
 * their items is open. Each time the library hands over a new set of clusters, a ClustersChanged
 * command runs after the default handling.
 */
package feature.extension.geo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import feature.map.commands.ClustersChanged
import ru.albetro.app.R

/**
 * Customized cluster renderer.
 */
class ClusterRenderer  constructor(
    private val context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<ZoonClusterItem>)
    : DefaultClusterRenderer<ZoonClusterItem>(context, map, clusterManager) {

    private val iconGenerator = ClusterIconGenerator(context)

    init {
        // Lowers the library's size threshold to one item, so even a group holding a single item
        // qualifies for the cluster icon.
        setMinClusterSize(1)
    }

    override fun onBeforeClusterItemRendered(item: ZoonClusterItem, markerOptions: MarkerOptions) {
        // Picks the open or closed pin from the item's isOpen flag.
        val res = if (item.isOpen) R.drawable.ic_vector_maps_v2_01 else R.drawable.ic_vector_maps_v2_01_closed
        markerOptions.icon(createBitmapDescriptor(context, res))
    }

    override fun onClustersChanged(clusters: MutableSet<out Cluster<ZoonClusterItem>>) {
        // Super runs first, so the default renderer has taken the new set before the command
        // executes.
        super.onClustersChanged(clusters)
        ClustersChanged().execute()
    }

    override fun onBeforeClusterRendered(cluster: Cluster<ZoonClusterItem>, markerOptions: MarkerOptions) {
        // The closed flag is the inverse of hasOpenItem; for example, three items with one open
        // gives closed=false and the default bubble.
        markerOptions.icon(makeIcon(cluster.size, false, !ZoonClusterItem.hasOpenItem(cluster)))
    }

    /**
     * Exposes the pressed style, which the renderer's own callback never requests.
     */
    fun makeIcon(clusterSize: Int, isPressed: Boolean, closed: Boolean): BitmapDescriptor {
        return BitmapDescriptorFactory.fromBitmap(iconGenerator.makeClusterIcon(clusterSize.toString(), isPressed, closed))
    }

    companion object {
        /**
         * Returns null when the context is null or the drawable can't be loaded. Otherwise it
         * draws the drawable at its intrinsic size, for example 24x32 px, into an ARGB_8888 bitmap
         * of that same size.
         */
        fun createBitmapDescriptor(context: Context?, id: Int): BitmapDescriptor? {
            val drawable = if (context == null) null else ContextCompat.getDrawable(context, id)
            return if (drawable != null) {
                val bitmap = Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                return BitmapDescriptorFactory.fromBitmap(bitmap)
            } else {
                null
            }
        }
    }
}
