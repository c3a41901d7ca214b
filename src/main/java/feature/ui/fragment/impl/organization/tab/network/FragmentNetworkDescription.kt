/*
 * Shows a network's profile on the place description screen. Once the activity exists, the nested
 * Model loads an OrganizationProfile for the CardModel's branch id. The observer exposed here
 * fills the share button, actions, photos, title, rating and HTML description, then makes the text
 * and scroll views visible.
 */
package feature.ui.fragment.impl.organization.tab.network

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import app.base.BaseActivity
import feature.analytics.EventTracker
import feature.analytics.event.ScreenName
import feature.ui.activity.CardModel
import feature.ui.fragment.impl.PlaceDescriptionFragment
import feature.ui.fragment.impl.TouchEventListener
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.api.organization.NetworkInfoRequest
import ru.albetro.data.organization.network.OrganizationProfile

class FragmentNetworkDescription : PlaceDescriptionFragment<FragmentNetworkDescription.Model>(), TouchEventListener {

	/**
	 * Returns false for every touch event, so none is reported as handled.
	 */
	override fun dispatchTouchEvent(ev: MotionEvent): Boolean = false

	class Model : SingleLiveModelResponse<NetworkInfoRequest, OrganizationProfile>() {

		override fun createRequest(): NetworkInfoRequest = NetworkInfoRequest(this)

		fun loadInfo(id: String?) {
			request.requestOrganizationId = id
			execute()
		}

	}

	override val modelClass: Class<Model> = Model::class.java

	override fun onActivityCreated(bundle: Bundle?) {
		super.onActivityCreated(bundle)
		// A missing CardModel or branch info sends null as the id.
		activityViewModel.loadInfo(BaseActivity.viewModelFor<CardModel>(this)?.branchInfo?.id)
	}

	override fun onStart() {
		super.onStart()
		EventTracker(ScreenName.scr_network_info).track()
	}

	private val dataObserver: Observer<Any> = Observer {data->
		(data as? OrganizationProfile)?.run {
			setupShareButton(publicUrl)
			bindActions(id, phones, true)
			photoPager?.setData(photos)
			nameView?.text = title
			ratingStars?.setRating(markValue, markCount)
			descrValuesView?.text = HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY)
			descrValuesView?.visibility = View.VISIBLE
			scrollView?.visibility = View.VISIBLE
		}
	}

	override val observer: Observer<Any> get() = dataObserver

}
