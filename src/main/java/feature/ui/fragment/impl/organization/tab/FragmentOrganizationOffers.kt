/*
 * Shows the offers for the place open in the surrounding card screen. onCreate reads the place id
 * from the activity's CardModel and has OrganizationOffersModel load offers for it. The loaded
 * sections arrive in onDataLoaded, which wraps each one in a PlaceOfferItem and adds them to the
 * list itself. A ScrollTriggerListener is on the recycler view from onViewCreated to
 * onDestroyView, and each data load gives it an end-of-list analytics event as its callback.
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
import feature.decoration.SpacingItemDecoration
import feature.list.PlaceOfferItem
import feature.e.scroll.ScrollTriggerListener
import feature.ui.activity.CardModel
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.api.organization.OffersRequest
import ru.albetro.app.R
import ru.albetro.data.organization.OrganizationSection
import com.mikepenz.fastadapter.IAdapter

class FragmentOrganizationOffers :
    BaseListFragment<FragmentOrganizationOffers.OrganizationOffersModel, OrganizationSection, PlaceOfferItem>() {

    private val scrollListener = ScrollTriggerListener()
    /**
     * Taps on an offer go to this handler, which does nothing and returns false for every item.
     */
    private var itemBinder: ((View?, IAdapter<PlaceOfferItem>, PlaceOfferItem, Int) -> Boolean) = { _, _, _, _ -> false }

    override fun getClickAction(): ((View?, IAdapter<PlaceOfferItem>, PlaceOfferItem, Int) -> Boolean) {
        return itemBinder
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The place id is null when the activity has no CardModel or its navigation is null, and
        // it is passed on to loadOffers as it is.
        val placeId = (BaseActivity.viewModelFor<CardModel>(this))?.run {
            navigation?.placeId
        }
        activityViewModel.loadOffers(placeId)
    }

    override val modelClass: Class<OrganizationOffersModel> =
        OrganizationOffersModel::class.java

    override fun onDestroyView() {
        // The listener is detached here because onViewCreated adds it again each time the view is
        // rebuilt.
        recyclerView?.removeOnScrollListener(scrollListener)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.addItemDecoration(SpacingItemDecoration(view.resources.getDimension(R.dimen.spacing_1dp).toInt()))
        recyclerView?.addOnScrollListener(scrollListener)
    }

    override fun onStart() {
        super.onStart()
        EventTracker(ScreenName.scr_place_offers).send()
    }

    override fun onDataLoaded(list: ArrayList<OrganizationSection>?) {
        // This runs on every load before the null check, so a null list still sets the callback.
        scrollListener.setCallback(EventTracker(AnalyticsEvent.plco_did_reach_list_end))
        list?.let {
            val activityModel = BaseActivity.viewModelFor<CardModel>(this)
            val itemsList = mutableListOf<PlaceOfferItem>()
            // If building an item throws, the error is printed and the items built before it are
            // still added below.
            try {
                it.forEach { section ->
                    val id = activityModel?.navigation?.placeId
                    // Without a CardModel the left side is null, so this holds only if the section
                    // id is null as well.
                    val isCurrentOrganization = activityModel?.organizationId == section.id
                    itemsList.add(PlaceOfferItem(id, section, isCurrentOrganization))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            addItems(itemsList)
            // PingEvent is sent only when the list is non-null.
            PingEvent().send()
        }

    }

    class OrganizationOffersModel :
        SingleLiveModelResponse<OffersRequest, ArrayList<OrganizationSection>>() {
        override fun createRequest(): OffersRequest {
            return OffersRequest(this)
        }

        /**
         * The id is set on the request from createRequest before execute runs it.
         */
        fun loadOffers(id: String?) {
            request.requestOrganizationId = id
            execute()
        }
    }
}
