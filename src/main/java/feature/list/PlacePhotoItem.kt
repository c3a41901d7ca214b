package feature.list

import android.view.View
import androidx.annotation.LayoutRes
import c.d.a.x.a
import ru.albetro.app.R

/**
 * The instance of single photo from place photos
 */
class PlacePhotoItem(
        val id: String,
        val path: String,
        @LayoutRes private val layoutRes: Int = R.layout.list_item_place_photo,
        private val type: Int = R.id.list_item_place_photo
) : a<PlacePhotoViewHolder>() {

    /**
     * Layout and view type are constructor defaults, so callers can substitute either per photo.
     */
    override fun b() = layoutRes

    override fun getType() = type

    override fun a(v: View) = PlacePhotoViewHolder(v)

}
