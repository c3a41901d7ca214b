/*
 * Exposes a stored notification and its place as LiveData. load must run first to set the
 * notification id; loadPlace then fetches the notification and, from its orgId, the place, posting
 * each to observers.
 */
package feature.ui.activity

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import bundle.BundleLoader
import feature.db.model.Notification
import feature.db.model.Place
import feature.db.DatabaseManager.NotificationRepository
import feature.db.DatabaseManager.PlaceRepository
import feature.ui.activity.filter.NotificationIdParser

class PlaceViewModel: ViewModel(), BundleLoader {

    val notificationIdParser: NotificationIdParser = NotificationIdParser()
    val notification: MutableLiveData<Notification> = MutableLiveData<Notification>()
    val placeInfo: MutableLiveData<Place> = MutableLiveData<Place>()

    fun loadPlace() {
        // postValue is used so each result can be published from whatever thread runs the
        // callback.
        NotificationRepository.getNotificationById(notificationIdParser.id) {
            notification.postValue(it)
            PlaceRepository.getPlaceById(it!!.orgId) {
                placeInfo.postValue(it)
            }
        }
    }

    override fun load(vararg bundle: Bundle?): PlaceViewModel {
        bundle.filterNotNull().forEach { bundleOne ->
            notificationIdParser.load(bundleOne)
        }
        return this
    }
}
