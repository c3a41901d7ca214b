/*
 * Lists the price items of the OrganizationPricesModel found through ModelStore. The list arrives
 * through that model's priceItems LiveData rather than from a direct load. A page request only
 * asks the model to selectItem(step); the observer then receives the new list and passes it to
 * onDataLoaded, and toItems wraps each PriceBase in a PriceItem. Taps on items do nothing.
 */
package feature.ui.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import app.TabModel
import core.model.ModelStore
import feature.tabs.BaseListFragment
import feature.analytics.EventTracker
import feature.analytics.event.ScreenName
import feature.decoration.SpacingItemDecoration
import feature.price.list.PriceItem
import com.mikepenz.fastadapter.IAdapter
import ru.albetro.app.R
import ru.albetro.data.price.PriceBase

class PricesFragment :
    BaseListFragment<TabModel, PriceBase, PriceItem>() {
    override fun getClickAction(): ((View?, IAdapter<PriceItem>, PriceItem, Int) -> Boolean) = { _, _, _, _ -> false }
    override val modelClass: Class<TabModel>
        get() = TabModel::class.java
    override val observer: Observer<Any> = object : Observer<Any> {
        override fun onChanged(it: Any) {
            onDataLoaded(it as ArrayList<PriceBase>)
        }
    }

    /**
     * This pairs with the observe call in onViewStateRestored. The observer is removed whenever
     * the view is destroyed and added again when a new view's state is restored.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (ModelStore.from(this) as OrganizationPricesModel?)?.priceItems?.removeObserver(observer)
    }

    override fun onViewStateRestored(bundle: Bundle?) {
        super.onViewStateRestored(bundle)
        (ModelStore.from(this) as OrganizationPricesModel?)?.priceItems?.observe(this, observer)
    }

    override fun onStart() {
        super.onStart()
        EventTracker(ScreenName.scr_place_pricelist_items).push()
    }

    /**
     * Nothing is returned here; the resulting list reaches onDataLoaded through the observer.
     */
    override fun onPageRequested(step: Int) {
        val model = ModelStore.from(this) as OrganizationPricesModel?
        model?.selectItem(step)
    }

    override fun toItems(items: ArrayList<PriceBase>): ArrayList<PriceItem> {
        return items.mapTo(ArrayList(items.size)) {
            PriceItem(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.addItemDecoration(
            SpacingItemDecoration(
                space = resources.getDimension(R.dimen.spacing_1dp).toInt()
            )
        )
    }
}
