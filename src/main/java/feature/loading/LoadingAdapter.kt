package feature.loading

import com.mikepenz.fastadapter.adapters.ItemAdapter

/**
 * key is handed to each LoadingItem, which sends it with every page request.
 */
class LoadingAdapter(private val key: String) : ItemAdapter<LoadingItem>() {

    fun addLoadingItem() {
        if (a() == 0) {
            a(LoadingItem(key))
        }
    }

    fun clear() {
        d()
    }

}
