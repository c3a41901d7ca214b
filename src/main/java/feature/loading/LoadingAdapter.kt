/*
 * Keeps at most one LoadingItem in its list: addLoadingItem adds one only while the adapter is
 * empty, and clear removes it.
 */
package feature.loading

import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.adapters.ModelAdapter

class LoadingAdapter(private val key: String) : ItemAdapter<LoadingItem>() {

    fun addLoadingItem() {
        if (adapterItemCount == 0) {
            add(LoadingItem(key))
        }
    }

    override fun clear(): ModelAdapter<LoadingItem, LoadingItem> {
        return super.clear()
    }

}
