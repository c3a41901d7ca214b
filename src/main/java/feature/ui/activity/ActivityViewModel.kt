/*
 * Reads a place id, a notification flag and a notification id from screen bundles and builds the
 * Notification held in place from them. load must run first: it either fetches a stored
 * notification by id or writes the place id onto a fresh one. loadPlace then saves place and, once
 * the save callback runs, marks its organisation as favourite and sends a ScheduleAlarm event.
 */
package feature.ui.activity

import android.os.Bundle
import androidx.lifecycle.ViewModel
import bundle.BundleLoader
import feature.analytics.screen.ScheduleAlarm
import feature.db.model.Notification
import feature.db.DatabaseManager.NotificationRepository
import feature.db.DatabaseManager.PlaceRepository
import feature.ui.activity.filter.NotificationIdParser
import feature.ui.activity.filter.PlaceIdParser

class ActivityViewModel: ViewModel(), BundleLoader {

    private var placeIdParser: PlaceIdParser = PlaceIdParser()
    private var notificationModelParser: NotificationModelParser = NotificationModelParser()
    private var notificationIdParser: NotificationIdParser = NotificationIdParser()
    /**
     * Replaced by the stored notification when an id arrives, otherwise edited where it stands.
     */
    var place: Notification = Notification()

    // True when the notification flag lies between 20 and 24
    fun isInStatusRange(): Boolean {
        // Reads the flag parsed by load; before any load the flag is 0, so this returns false.
        return getNotificationFlag() == 20
                || getNotificationFlag() == 21
                || getNotificationFlag() == 22
                || getNotificationFlag() == 23
                || getNotificationFlag() == 24
    }

    fun getNotificationFlag(): Int {
        return notificationModelParser.flag
    }

    fun loadPlace() {
        NotificationRepository.saveNotification(place) {
            PlaceRepository.addFavorite(place.orgId)
            ScheduleAlarm(1, place.notificationId)
                .send()
        }
    }

    fun getPlaceId(): String? {
        return placeIdParser.placeId
    }

    override fun load(vararg bundle: Bundle?): ActivityViewModel {
        bundle.filterNotNull().forEach { bundleOne ->
            placeIdParser.load(bundleOne)
            notificationModelParser.load(bundleOne)
            notificationIdParser.load(bundleOne)
        }
        // Long.MIN_VALUE is the parser's unset default, so any loaded id takes this branch.
        if (notificationIdParser.id > Long.MIN_VALUE) {
            NotificationRepository.getNotificationById(notificationIdParser.id) {
                place = it!!
            }
        } else {
            placeIdParser.placeId?.let {
                place.orgId = it
            }
        }
        return this
    }
}
