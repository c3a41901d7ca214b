/*
 * Shows the photos of the place open in the card screen in a two-column grid, and sends a
 * ViewPhoto event when a photo is tapped. onCreate reads the place id from the activity's
 * CardModel and starts OrganizationPhotosModel's request. Its result reaches onDataLoaded, which
 * hands the list to the base class, hides the loading indicator and sends a PingEvent. toItems
 * turns each ZoonPhoto into a PlacePhotoItem built from its id and path.
 */
package feature.ui.fragment.impl.organization.tab

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.base.BaseActivity
import feature.tabs.BaseListFragment
import feature.analytics.EventTracker
import feature.analytics.event.ScreenName
import feature.events.PingEvent
import feature.events.ViewPhoto
import feature.decoration.GridSpacingDecoration
import feature.list.PlacePhotoItem
import feature.ui.activity.CardModel
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.api.organization.PhotoFoursquareRequest
import ru.albetro.app.R
import ru.albetro.data.photo.ZoonPhoto
import com.mikepenz.fastadapter.IAdapter

/**
 * Фрагмент содержащий в себе список фотографий с foursquare для определённой
 * организации
 */
class FragmentOrganizationPhotos :
    BaseListFragment<FragmentOrganizationPhotos.OrganizationPhotosModel, ZoonPhoto, PlacePhotoItem>() {

    override val modelClass: Class<OrganizationPhotosModel> =
        OrganizationPhotosModel::class.java

    override val layoutId: Int = R.layout.list_with_offsets
    /**
     * A tap sends ViewPhoto with the tapped photo's id and returns false.
     */
    private val itemBinder: (View?, IAdapter<PlacePhotoItem>, PlacePhotoItem, Int) -> Boolean = { _, _, item, _ ->
        ViewPhoto(item.id).send()
        false
    }

    override fun getClickAction(): (View?, IAdapter<PlacePhotoItem>, PlacePhotoItem, Int) -> Boolean {
        return itemBinder
    }

    override fun onStart() {
        super.onStart()
        EventTracker(ScreenName.scr_place_foursquare).send()
    }

    override fun createLayoutManager(context: Context): GridLayoutManager {
        // This column count has to match the span count of 2 given to GridSpacingDecoration in
        // onViewCreated, or the spacing will not line up with the columns.
        return GridLayoutManager(context, 2)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getDimensionPixelSize rounds the spacing to a whole number of pixels.
        recyclerView?.addItemDecoration(
            GridSpacingDecoration(2, resources.getDimensionPixelSize(R.dimen.base_spacing))
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val placeId = (BaseActivity.viewModelFor<CardModel>(this))?.run {
            navigation?.placeId
        }
        // The non-null assertion throws when there is no CardModel or place id, because loadPhotos
        // takes a non-null id.
        activityViewModel.loadPhotos(placeId!!)
    }

    override fun onDataLoaded(list: ArrayList<ZoonPhoto>?) {
        super.onDataLoaded(list)
        // This is posted to the recycler view's queue, so the indicator is hidden only after work
        // already queued there has run.
        recyclerView?.post { setLoadingVisible(false) }
        PingEvent().send()
    }

    override fun toItems(item: ArrayList<ZoonPhoto>): ArrayList<PlacePhotoItem> {
        val items = arrayListOf<PlacePhotoItem>()
        // This makes one item per photo, in the order of the list.
        item.forEach { items.add(PlacePhotoItem(it.id, it.path)) }
        return items;
    }

    /**
     * Вью модель реализующая запрос фотографий
     */
    class OrganizationPhotosModel :
        SingleLiveModelResponse<PhotoFoursquareRequest, ArrayList<ZoonPhoto>>() {
        override fun createRequest(): PhotoFoursquareRequest {
            return PhotoFoursquareRequest(this)
        }

        fun loadPhotos(placeId: String) {
            // The place id is set on the request before execute runs it.
            request.requestOrganizationId = placeId
            execute()
        }
    }

    companion object
}
