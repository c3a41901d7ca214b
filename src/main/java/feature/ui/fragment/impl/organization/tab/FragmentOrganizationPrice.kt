/*
 * Shows the price categories of the place open in the card screen, and opens a prices screen when
 * a category that has dishes is tapped. onCreate passes the place id from the activity's CardModel
 * to OrganizationPriceModel. Its result reaches onDataLoaded, which sets the scroll listener's
 * end-of-list analytics callback and then hands the list to the base class; toItems builds the
 * rows. The scroll listener is on the recycler view from onViewCreated until onDestroyView.
 */
package feature.ui.fragment.impl.organization.tab

import android.os.Bundle
import android.view.View
import app.base.BaseActivity
import feature.tabs.BaseListFragment
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.events.PingEvent
import feature.navigation.OrganizationPricesScreen
import feature.decoration.SpacingItemDecoration
import feature.price.list.PlacePriceItem
import feature.e.scroll.ScrollTriggerListener
import feature.ui.activity.CardModel
import feature.ui.activity.filter.PriceModelParser
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.api.organization.PriceCategoriesRequest
import ru.albetro.app.R
import ru.albetro.data.price.PriceCategoryGroup
import com.mikepenz.fastadapter.IAdapter

class FragmentOrganizationPrice :
    BaseListFragment<FragmentOrganizationPrice.OrganizationPriceModel, PriceCategoryGroup, PlacePriceItem>() {

    private val scrollListener = ScrollTriggerListener()
    override fun getClickAction(): ((View?, IAdapter<PlacePriceItem>, PlacePriceItem, Int) -> Boolean) {
        return itemBinder
    }

    override val modelClass: Class<OrganizationPriceModel> =
        OrganizationPriceModel::class.java

    override val layoutId: Int = R.layout.fragment_prices

    override fun onDestroyView() {
        recyclerView?.removeOnScrollListener(scrollListener)
        super.onDestroyView()
    }

    /**
     * A tap on a category with a dishCount of 0 or less does nothing. With exactly one
     * subcategory, the screen opens on it directly, using the category title and that
     * subcategory's id. With any other count, it gets the category's own id and the whole list.
     * For example, three subcategories give PriceModelParser(title, id, subcategories). Every tap
     * returns false.
     */
    private val itemBinder: (View?, IAdapter<PlacePriceItem>, PlacePriceItem, Int) -> Boolean = { _, _, item, _ ->
        item.model.run {
            if (dishCount > 0) {
                // The assertion throws if the fragment's activity has no CardModel when a category
                // with dishes is tapped.
                val activityModel = BaseActivity.viewModelFor<CardModel>(this@FragmentOrganizationPrice)!!
                when {
                    subcategories.size == 1 -> {
                        val priceNavigation =
                            PriceModelParser(title, subcategories[0].id)
                        OrganizationPricesScreen(priceNavigation, activityModel.navigation).send()
                    }
                    else -> {
                        val priceNavigation = PriceModelParser(title, id, subcategories)
                        OrganizationPricesScreen(priceNavigation, activityModel.navigation).send()
                    }
                }
            }
        }
        false
    }

    override fun toItems(item: ArrayList<PriceCategoryGroup>): ArrayList<PlacePriceItem> {
        val items = arrayListOf<PlacePriceItem>()
        // This makes one PlacePriceItem per group, in the order of the list.
        item.forEach { items.add(PlacePriceItem(it)) }
        return items
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val placeId = (BaseActivity.viewModelFor<CardModel>(this))?.run {
            navigation?.placeId
        }
        activityViewModel.loadPriceList(placeId)
    }

    override fun onDataLoaded(list: ArrayList<PriceCategoryGroup>?) {
        // The callback is set before super.onDataLoaded hands the list on.
        scrollListener.setCallback(EventTracker(AnalyticsEvent.plcm_did_reach_list_end))
        super.onDataLoaded(list)
        PingEvent().send()
    }

    override fun onStart() {
        super.onStart()
        EventTracker(ScreenName.scr_place_pricelist_root).send()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.addItemDecoration(
            SpacingItemDecoration(resources.getDimension(R.dimen.spacing_1dp).toInt())
        )
        recyclerView?.addOnScrollListener(scrollListener)
    }

    /**
     * This returns true on every call, whatever has been loaded.
     */
    override fun canLoadMore(): Boolean = true

    class OrganizationPriceModel : SingleLiveModelResponse<PriceCategoriesRequest, ArrayList<PriceCategoryGroup>>() {
        override fun createRequest(): PriceCategoriesRequest {
            return PriceCategoriesRequest(this)
        }

        fun loadPriceList(placeId: String?) {
            // The place id is set on the request from createRequest before execute runs it.
            this.request.setRequestOrganizationId(placeId)
            execute()
        }
    }
}
