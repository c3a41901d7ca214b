/*
 * Shows a paged list of social posts for the place held by the activity's CardModel, one
 * PlaceSocialItem per ZoonSocial. After the activity is created, the place name is read from the
 * database and setPlace starts the first load; later pages go through onPageRequested to setPage.
 * Each load sets an end-of-list analytics callback on the scroll listener and posts a PingEvent.
 * The listener is added in onViewCreated and removed in onDestroyView.
 */
package feature.ui.fragment.impl.organization.tab

import android.os.Bundle
import android.view.View
import app.base.BaseActivity
import com.mikepenz.fastadapter.IAdapter
import feature.events.PingEvent
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.tabs.BaseListFragment
import feature.db.DatabaseManager
import feature.ui.activity.CardModel
import feature.decoration.SpacingItemDecoration
import feature.list.PlaceSocialItem
import feature.e.scroll.ScrollTriggerListener
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.api.organization.VkRequest
import ru.albetro.app.R
import ru.albetro.data.ZoonSocial

class FragmentOrganizationSocial : BaseListFragment<FragmentOrganizationSocial.OrganizationSocialModel, ZoonSocial, PlaceSocialItem>() {

	class OrganizationSocialModel : SingleLiveModelResponse<VkRequest, ArrayList<ZoonSocial>>() {

		override fun createRequest(): VkRequest = VkRequest(this)

		/**
		 * Writes id and name onto the request and calls it at once.
		 */
		fun setPlace(placeId: String, placeName: String) {
			request.apply {
				setRequestOrganizationId(placeId)
				setRequestOrganizationName(placeName)
			}.call()
		}

		/**
		 * Changes only the page before calling, so it relies on setPlace having set the place.
		 */
		fun setPage(page: Int) {
			request.apply {
				this.setPage(page)
			}.call()
		}

	}

	/**
	 * Item taps are not handled: the lambda returns false for every click.
	 */
	override fun getClickAction(): ((View?, IAdapter<PlaceSocialItem>, PlaceSocialItem, Int) -> Boolean) = { _, _, _, _ -> false }

	private val scrollListener = ScrollTriggerListener()

	override fun onDestroyView() {
		recyclerView?.removeOnScrollListener(scrollListener)
		super.onDestroyView()
	}

	override val modelClass: Class<OrganizationSocialModel> = OrganizationSocialModel::class.java

	/**
	 * Both !! throw if the activity has no CardModel or its place has no id; if the database has
	 * no such place, a fixed fallback name is sent.
	 */
	override fun onActivityCreated(bundle: Bundle?) {
		super.onActivityCreated(bundle)
		(BaseActivity.viewModelFor<CardModel>(this)!!).placeInfo.placeId!!.let { placeId->
			DatabaseManager.PlaceRepository.getPlaceById(placeId) {place->
				activityViewModel.setPlace(placeId, place?.name?:"Официальный пост")
			}
		}
	}

	override fun onStart() {
		super.onStart()
		EventTracker(ScreenName.scr_place_vkontakte).track()
	}

	override val layoutId: Int = R.layout.list_with_offsets

	override fun onPageRequested(page: Int) {
		activityViewModel.setPage(page)
	}

	/**
	 * Keeps input order; an empty input gives an empty list.
	 */
	override fun toItems(item: ArrayList<ZoonSocial>): ArrayList<PlaceSocialItem> {
		return item.run { ArrayList<PlaceSocialItem>(this.size).apply {
			item.forEach {
				this.add(PlaceSocialItem(it))
			}
		} }
	}

	override fun onDataLoaded(list: ArrayList<ZoonSocial>?) {
		super.onDataLoaded(list)
		scrollListener.setCallback(EventTracker(AnalyticsEvent.plcr_vk_did_reach_list_end))
		PingEvent().post()
	}

	override fun onViewCreated(view: View, bundle: Bundle?) {
		super.onViewCreated(view, bundle)
		recyclerView?.addOnScrollListener(scrollListener)
		recyclerView?.addItemDecoration(SpacingItemDecoration(view.resources.getDimension(R.dimen.spacing_1dp).toInt()))
	}
}
