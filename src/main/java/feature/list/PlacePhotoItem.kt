/*
 * List item that holds one photo's id and path for PlacePhotoViewHolder.
 */
package feature.list

import android.view.View
import androidx.annotation.LayoutRes
import com.mikepenz.fastadapter.items.AbstractItem
import ru.albetro.app.R

/**
 * The instance of single photo from place photos
 */
class PlacePhotoItem(
        val id: String,
        val path: String,
        @LayoutRes override val layoutRes: Int = R.layout.list_item_place_photo,
        override val type: Int = R.id.list_item_place_photo
) : AbstractItem<PlacePhotoViewHolder>() {

    /**
     * Creates the holder that loads the image from path and tags it with id.
     */
    override fun getViewHolder(v: View) = PlacePhotoViewHolder(v)

}
