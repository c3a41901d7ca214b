package feature.list

import android.view.View
import c.d.a.b_2.c_2
import feature.ui.view.photo.PhotoLoaderWrapper

class PlacePhotoViewHolder(
    view: View
) : c_2<PlacePhotoItem>(view) {

    /**
     * The layout must hold a PhotoLoaderWrapper with android.R.id.icon, or construction throws.
     */
    private val photoView: PhotoLoaderWrapper = view.findViewById(android.R.id.icon)

    override fun d(item: PlacePhotoItem) {
        photoView.clear()
    }

    override fun a(item: PlacePhotoItem, payloads: MutableList<Any>) {
        photoView.setPhotoId(item.id)
        photoView.load(item.path)
    }
}
