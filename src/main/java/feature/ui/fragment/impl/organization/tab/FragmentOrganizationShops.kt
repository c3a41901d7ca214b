/*
 * Lists the shops inside the mall open in the card screen, filtered by a category picked in a
 * spinner. onCreate starts MallCategoriesModel with the place id and stores the city id on
 * MallShopsModel's request. The fragment observes both models' live data from onViewCreated until
 * onDestroyView. When the categories arrive, they fill the spinner and the first category's tags
 * are applied. Picking another category clears the list and applies that category's tags, and
 * onPageRequested asks for further pages only once the categories have loaded. toItems turns each
 * OrganizationDetails into a PlaceWithPricesItem row.
 */
package feature.ui.fragment.impl.organization.tab

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.TabModel
import app.base.BaseActivity
import feature.tabs.BaseListFragment
import feature.analytics.EventTracker
import feature.analytics.event.ScreenName
import feature.events.PingEvent
import feature.decoration.DividerItemDecoration
import feature.list.PlaceWithPricesItem
import feature.ui.activity.CardModel
import com.jaredrummler.materialspinner.MaterialSpinner
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.api.organization.FilteredListRequest
import ru.albetro.api.organization.ShopCategoriesRequest
import ru.albetro.app.R
import ru.albetro.data.filter.ZoonFilterTagObject
import ru.albetro.data.organization.OrganizationDetails
import ru.albetro.data.organization.ZoonMallShopCategory
import com.mikepenz.fastadapter.IAdapter

/**
 * Фрагмент реализующий вкладку "Магазины", содержит в себе список всех
 * магазинов внутри организации
 */
class FragmentOrganizationShops :
    BaseListFragment<TabModel, OrganizationDetails, PlaceWithPricesItem>(),
    MaterialSpinner.OnItemSelectedListener<Any> {

    /**
     * Taps on a shop go to this handler, which does nothing and returns false.
     */
    private var itemBinder: ((View?, IAdapter<PlaceWithPricesItem>, PlaceWithPricesItem, Int) -> Boolean) = { _, _, _, _ -> false }
    override val modelClass: Class<TabModel> = TabModel::class.java
    override val layoutId: Int = R.layout.fragment_shops
    override fun getClickAction(): ((View?, IAdapter<PlaceWithPricesItem>, PlaceWithPricesItem, Int) -> Boolean) {
        return itemBinder
    }

    private var categorySpinner: MaterialSpinner? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The assertion throws in onCreate if the activity has no CardModel.
        val cardModel = BaseActivity.viewModelFor<CardModel>(this)!!
        getViewModel(MallCategoriesModel::class.java)
            .loadCategories(cardModel.navigation.placeId)
        // This only stores the city; the categories observer later applies filters and asks for
        // page 1.
        getViewModel(MallShopsModel::class.java).loadShops(cardModel.city.id)
    }

    override fun onStart() {
        super.onStart()
        EventTracker(ScreenName.scr_place_shops).send()
    }

    override fun onDestroyView() {
        getViewModel(MallCategoriesModel::class.java).liveData
            .removeObserver(categoriesObserver)
        // Each observer is removed by the same reference that onViewCreated passed to observe.
        getViewModel(MallShopsModel::class.java).liveData.removeObserver(observer)
        super.onDestroyView()
    }

    override fun onItemSelected(
        parent: MaterialSpinner?,
        position: Int,
        id: Long,
        item: Any?
    ) {
        // The list is cleared first, so shops of the previous category do not stay among the new
        // results.
        getItemAdapter().clear()
        // The position indexes the categories list in the order the spinner received it. The
        // non-null assertion throws if no categories have loaded yet.
        getViewModel(MallShopsModel::class.java)
            .applyFilters(getViewModel(MallCategoriesModel::class.java).liveData.value!![position].tags)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.addItemDecoration(DividerItemDecoration(view.context))
        categorySpinner = view.findViewById(R.id.shopCategory)
        categorySpinner?.setOnItemSelectedListener(this)
        // Both observers use the fragment as lifecycle owner, and onDestroyView removes them.
        getViewModel(MallCategoriesModel::class.java).liveData.observe(this, categoriesObserver)
        getViewModel(MallShopsModel::class.java).liveData.observe(this, observer)
    }

    override fun onDataLoaded(list: ArrayList<OrganizationDetails>?) {
        super.onDataLoaded(list)
        PingEvent().send()
    }

    override fun onPageRequested(page: Int) {
        // Before the mall's categories arrive the request has no mall filter and lists the city.
        if (getViewModel(MallCategoriesModel::class.java).liveData.value != null)
            getViewModel(MallShopsModel::class.java).loadPage(page)
    }

    override fun toItems(item: ArrayList<OrganizationDetails>): ArrayList<PlaceWithPricesItem> {
        val items = arrayListOf<PlaceWithPricesItem>()
        item.forEach { items.add(PlaceWithPricesItem(it)) }
        return items;
    }

    private val categoriesObserver =
        Observer<ArrayList<ZoonMallShopCategory>> { categories ->
            categorySpinner?.apply {
                // The spinner gets the categories in list order, so a spinner position matches the
                // list index used in onItemSelected.
                setItems(*categories!!.toTypedArray())
            }
            // A mall with no categories gets no shops request, as there is no mall filter to send.
            if (categories!!.isNotEmpty()) ViewModelProvider(this@FragmentOrganizationShops).get(MallShopsModel::class.java)
                .applyFilters(categories!![0].tags)
        }

    class MallCategoriesModel :
        SingleLiveModelResponse<ShopCategoriesRequest, ArrayList<ZoonMallShopCategory>>() {
        override fun createRequest(): ShopCategoriesRequest {
            return ShopCategoriesRequest(this)
        }

        fun loadCategories(id: String?) {
            request.requestOrganizationId = id
            execute()
        }
    }

    class MallShopsModel :
        SingleLiveModelResponse<FilteredListRequest, ArrayList<OrganizationDetails>>() {
        override fun createRequest(): FilteredListRequest {
            return FilteredListRequest(this)
        }

        fun loadShops(cityId: String?) {
            // The city id is stored as the request's city.
            request.setCity(cityId)
        }

        /**
         * Any change of filters starts again from page 1.
         */
        fun applyFilters(tags: ArrayList<ZoonFilterTagObject>) {
            request.setFilterTags(tags)
            loadPage(1)
        }

        fun loadPage(page: Int) {
            // The page is stored on the request that createRequest built.
            request.setPage(page)
        }
    }
}
