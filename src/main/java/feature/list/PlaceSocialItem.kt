package feature.list

import android.view.View
import androidx.annotation.LayoutRes
import c.d.a.x.b_2
import ru.albetro.app.R
import ru.albetro.data.SocialPost

/**
 * Social post row, whose layout and view type can be overridden per instance through the
 * constructor.
 */
class PlaceSocialItem(
        model: SocialPost,
        @LayoutRes private val layoutRes: Int = R.layout.list_item_place_social,
        private val type: Int = R.id.list_item_place_social
)
    : b_2<SocialPost, PlaceSocialViewHolder>(model) {

    override fun b() = layoutRes

    override fun getType() = type

    override fun a(v: View) = PlaceSocialViewHolder(v)
}
