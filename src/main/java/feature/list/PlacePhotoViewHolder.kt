/*
 * Loads a PlacePhotoItem's image into a PhotoLoaderWrapper and clears it when unbound.
 */
package feature.list

import android.view.View
import com.mikepenz.fastadapter.FastAdapter
import feature.ui.view.photo.PhotoLoaderWrapper

class PlacePhotoViewHolder(
    view: View
) : FastAdapter.ViewHolder<PlacePhotoItem>(view) {

    /**
     * The !! throws while the holder is being built if the layout has no android.R.id.icon view.
     */
    private val photoView: PhotoLoaderWrapper = view.findViewById<PhotoLoaderWrapper>(android.R.id.icon)!!

    override fun unbindView(item: PlacePhotoItem) {
        // Clears the image so a recycled view does not show the previous item's photo.
        photoView.clearImage()
    }

    override fun bindView(item: PlacePhotoItem, payloads: List<Any>) {
        photoView.setPhotoId(item.id)
        photoView.loadImage(item.path)
    }
}
