/*
 * Supplies the loading row's view type and layout, by default the app's loading id and loading
 * layout, and wraps each inflated view in a LoadingViewHolder.
 */
package feature.loading

import android.view.View
import com.mikepenz.fastadapter.items.AbstractItem
import ru.albetro.app.R

open class LoadingItemBase<VH : LoadingViewHolder>(
        private val viewType: Int = R.id.ur_id_loading,
        private val layoutId: Int = R.layout.ur_layout_list_view_loading
) : AbstractItem<VH>() {

    override val type: Int
        get() = viewType

    override val layoutRes: Int
        get() = layoutId

    override fun getViewHolder(v: View): VH {
        return LoadingViewHolder(v) as VH
    }
}
