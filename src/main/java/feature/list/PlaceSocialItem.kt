/*
 * List item that wraps a ZoonSocial model. It uses the list_item_place_social layout and view type
 * by default.
 */
package feature.list

import android.view.View
import androidx.annotation.LayoutRes
import com.mikepenz.fastadapter.items.ModelAbstractItem
import ru.albetro.app.R
import ru.albetro.data.ZoonSocial

class PlaceSocialItem(
        model: ZoonSocial,
        @LayoutRes override val layoutRes: Int = R.layout.list_item_place_social,
        override val type: Int = R.id.list_item_place_social
)
    : ModelAbstractItem<ZoonSocial, PlaceSocialViewHolder>(model) {

    override fun getViewHolder(v: View) = PlaceSocialViewHolder(v)
}
