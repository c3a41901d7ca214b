/*
 * Shows a list of price categories taken from the filter of the OrganizationPricesModel found
 * through ModelStore, without loading anything itself. Each page request reads that filter's
 * categories and hands them to onDataLoaded. toItems turns each category into a CategoryItem with
 * its id, title and child count. A tap pushes a ShowPriceItem event carrying that item's name and
 * id, and a screen event is sent each time the fragment starts.
 */
package feature.ui.activity

import android.os.Bundle
import android.view.View
import app.TabModel
import core.model.ModelStore
import feature.tabs.BaseListFragment
import feature.analytics.EventTracker
import feature.analytics.event.ScreenName
import feature.events.ShowPriceItem
import feature.decoration.SpacingItemDecoration
import feature.price.list.CategoryItem
import com.mikepenz.fastadapter.IAdapter
import ru.albetro.app.R
import ru.albetro.data.price.ZoonPriceCategories

class PriceCategoryFragment :
    BaseListFragment<TabModel, ZoonPriceCategories, CategoryItem>() {

    override val modelClass: Class<TabModel>
        get() = TabModel::class.java

    override fun getClickAction(): ((View?, IAdapter<CategoryItem>, CategoryItem, Int) -> Boolean) = CategoryTapAction

    override fun onStart() {
        super.onStart()
        EventTracker(ScreenName.scr_place_pricelist_category).push()
    }

    override fun onPageRequested(step: Int) {
        // The cast is nullable. With no model or no filter, categories is null and onDataLoaded
        // gets null. The step is not used, so each request passes whatever list the filter holds
        // at that moment.
        val model = ModelStore.from(this) as OrganizationPricesModel?
        val categories = model?.filter?.categories
        onDataLoaded(categories)
    }

    override fun toItems(data: ArrayList<ZoonPriceCategories>): ArrayList<CategoryItem> {
        return data.mapTo(ArrayList(data.size)) {
            CategoryItem(it.id, it.title, it.childCount)
        }
    }

    object CategoryTapAction :
        Function4<View?, IAdapter<CategoryItem>, CategoryItem, Int, Boolean> {

        override fun invoke(
            v: View?,
            adapter: IAdapter<CategoryItem>,
            data: CategoryItem,
            position: Int
        ): Boolean {
            ShowPriceItem(data.categoryName, data.categoryId).push()
            // Returning false reports the click as not consumed by this handler.
            return false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.addItemDecoration(
            SpacingItemDecoration(
                space = resources.getDimension(R.dimen.divider_size).toInt()
            )
        )
    }

    override fun canLoadMore(): Boolean {
        return true
    }
}
