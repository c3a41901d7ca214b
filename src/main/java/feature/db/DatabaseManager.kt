/*
 * Keeps one Room database behind two nested objects: one for notification rows, one for cached
 * organizations, history, marks, comments and favorites. initialize must run before any repository
 * call, because every method reads the lateinit instance. Every repository method does its
 * database work on a newly started thread. Results and completion callbacks are delivered on that
 * worker thread, not the caller's. Separate calls start separate threads, so nothing orders one
 * call's writes against another call's reads.
 */
package feature.db

import android.content.Context
import androidx.room.Room
import feature.analytics.screen.CancelAlarm
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.db.model.Notification
import feature.db.model.NotificationRecord
import feature.db.model.Place
import feature.db.history.HistoryComment
import feature.db.history.HistoryItem
import feature.db.history.HistoryMark
import feature.db.history.HistoryView
import feature.db.history.MyPlaces
import feature.pref.BadgeKey
import kotlin.concurrent.thread
import storage.prefs.local.PrefStore
import ru.albetro.data.ZoonCategory
import ru.albetro.data.comment.ZoonComment
import ru.albetro.data.organization.OrganizationDetails

/**
 * The constructor is private, so instances only come from initialize. The builder is given the
 * application context, so the database does not hold on to whatever context the caller passed.
 */
class DatabaseManager private constructor(context: Context) {

    private val database: AppDatabase

    init {
        val localDbBuilder = Room.databaseBuilder(
            context.applicationContext,
            AppDatabase::class.java,
            "zoon.db",
        )

        database = localDbBuilder.build()
    }

    companion object DatabaseInitializer {
        /**
         * Any repository call made before initialize throws UninitializedPropertyAccessException.
         * Calling initialize again replaces the instance and builds a new database object.
         */
        private lateinit var instance: DatabaseManager
        fun initialize(context: Context) {
            instance = DatabaseManager(context)
        }
    }

    object NotificationRepository {
        /**
         * The callback runs on the worker thread only after insert returns. If insert throws, the
         * callback is never invoked.
         */
        fun saveNotification(notification: Notification, callback: (() -> Unit)) {
            thread {
                instance.database.notificationDao().insert(notification)
                callback.invoke()
            }
        }

        /**
         * Active rows come first, then disabled rows, in one list. A null from either query adds
         * nothing, so the list handed to transform may be empty but is never null.
         */
        fun getAllNotifications(transform: ((List<NotificationRecord>) -> Unit)) {
            thread {
                val records = arrayListOf<NotificationRecord>()
                instance.database.notificationDao().allActive()?.forEach { records.add(it) }
                instance.database.notificationDao().allDisabled()?.forEach { records.add(it) }
                transform.invoke(records)
            }
        }

        /**
         * The row is looked up first, so an id with no row does nothing at all and the callback
         * never fires. For an existing row, the alarm is cancelled after the delete and before the
         * callback.
         */
        fun deleteNotification(id: Long, callback: (() -> Unit)) {
            thread {
                val notification = instance.database.notificationDao().getById(id)
                if (notification != null) {
                    instance.database.notificationDao().delete(notification)
                    CancelAlarm(1, id).send()
                    callback.invoke()
                }
            }
        }

        fun getNotificationById(id: Long, transform: (Notification?) -> Unit) {
            thread {
                transform.invoke(instance.database.notificationDao().getById(id))
            }
        }

        fun getNotificationsByIds(notificationsIds: LongArray, transform: (Notification?) -> Unit) {
            thread {
                transform.invoke(instance.database.notificationDao().getByIds(notificationsIds))
            }
        }

        fun getNotificationsByOrganization(ownerOrganization: String, transform: ((List<Notification>) -> Unit)) {
            thread {
                val all = instance.database.notificationDao().activeNotificationFor(ownerOrganization)
                transform.invoke(all)
            }
        }

        fun getNotificationCount(transform: ((Int) -> Unit)) {
            thread {
                val all = instance.database.notificationDao().getCount()
                transform.invoke(all)
            }
        }

        /**
         * This method takes no callback, so callers cannot tell when the new text has been
         * written.
         */
        fun updateNotificationText(notificationId: Long, text: String) {
            thread {
                instance.database.notificationDao().updateComment(notificationId, text)
            }
        }
    }

    object PlaceRepository {

        /**
         * The category is attached to the converted Place before insert, so the stored row already
         * carries it.
         */
        fun saveOrganization(src: OrganizationDetails, cat: ZoonCategory) {
            thread {
                val organizationDao = instance.database.placeDao()
                val organizationDb = Place(src)
                organizationDb.addSearchCategory(cat)
                organizationDao.insert(organizationDb)
            }
        }

        /**
         * A non-null exceptId switches the query from getRecentViews to getViewsByIds(exceptId).
         * With the default null, the recent views are returned.
         */
        fun getViewedPlaces(exceptId: String? = null, result: (ArrayList<Place>) -> Unit) {
            thread {
                val historyDao = instance.database.organizationDao()
                val historyViews = if (exceptId != null)
                    historyDao.getViewsByIds(exceptId)
                else
                    historyDao.getRecentViews()
                result.invoke(historyViews as ArrayList<Place>)
            }
        }

        fun getPlaceById(id: String, result: (Place?) -> Unit) {
            thread {
                result.invoke(instance.database.placeDao().getById(id))
            }
        }

        fun getRatedPlaces(result: (ArrayList<Place>) -> Unit) {
            thread {
                val historyDao = instance.database.organizationDao()
                result.invoke(historyDao.getExpiredViews() as ArrayList<Place>)
            }
        }

        fun getFavoritePlaces(result: (ArrayList<Place>) -> Unit) {
            thread {
                val myPlaces = instance.database.actionDao()
                result.invoke(myPlaces.getPlaces() as ArrayList<Place>)
            }
        }

        fun getFavoritePlacesCount(result: (Int) -> Unit) {
            thread {
                val myPlaces = instance.database.actionDao()
                result.invoke(myPlaces.getCount())
            }
        }

        fun getPlacesWithComments(result: (ArrayList<HistoryItem>) -> Unit) {
            thread {
                val historyDao = instance.database.organizationDao()
                result.invoke(historyDao.getHistoryItems() as ArrayList<HistoryItem>)
            }
        }

        /**
         * The HashSet merges ids found in several tables. For example, a place that was both
         * viewed and marked appears once. The order of the returned list is not defined.
         */
        fun getAllPlaceIds(result: (List<String>) -> Unit) {
            thread {
                // Ids of every place that appears in views, marks, comments or my places
                val ids = HashSet<String>()
                val historyDao = instance.database.organizationDao()

                historyDao.getViews()?.forEach { view -> ids.add(view.viewId) }
                historyDao.getMarks()?.forEach { mark -> ids.add(mark.markId) }
                historyDao.getComments()?.forEach { comment -> ids.add(comment.placeId) }

                instance.database.actionDao().getAll()?.forEach { place -> ids.add(place.placeId) }
                result.invoke(ids.toList())
            }
        }

        /**
         * The three clears run one after another on a single thread, in the order shown.
         */
        fun clearPlaceData() {
            thread {
                instance.database.organizationDao().clearAll()
                instance.database.organizationDao().clearViews()
                instance.database.organizationDao().clearComments()
            }
        }

        fun addViewedPlace(orgId: String) {
            thread {
                instance
                    .database
                    .organizationDao()
                    .insertView(HistoryView(orgId))
            }
        }

        /**
         * This writes the same MyPlaces row as addFavorite, but it sends no analytics event and
         * never touches the badge flag.
         */
        fun insertFavorite(orgId: String) {
            thread {
                instance.database.actionDao().insert(MyPlaces(orgId))
            }
        }

        fun addFavorite(orgId: String) {
            // The analytics event is sent on the caller's thread before the worker starts, so it
            // is tracked whatever the insert later does.
            val tracker = EventTracker(AnalyticsEvent.plci_add_favorite)
            tracker.addReferrer(orgId)
            tracker.track()

            thread {
                val myPlaces = instance.database.actionDao()
                // The count is read before the insert. With no favorites stored, count is 0 and
                // the badge flag is set. With three stored, only the row is inserted.
                val count = myPlaces.getCount()
                // First favorite: show the "my places" badge
                if (count == 0) {
                    PrefStore.put(BadgeKey.BadgeMyPlaces, true)
                }
                myPlaces.insert(MyPlaces(orgId))
            }
        }

        fun removeFavorite(orgId: String) {
            thread {
                // Rows are matched on the id alone, so the time stamp of the new object plays no part.
                instance.database.actionDao().delete(MyPlaces(orgId))
            }
        }

        /**
         * Two writes happen here: the mark is stored on the cached place, and a HistoryMark is
         * recorded for the id. That HistoryMark is what makes the place appear in getAllPlaceIds
         * through getMarks.
         */
        fun updateRating(orgId: String, rating: Int) {
            thread {
                instance.database.placeDao().updateMyMark(orgId, rating)
                instance.database.organizationDao().insertMark(HistoryMark(orgId))
            }
        }

        fun addComment(commentId: String, orgId: String, comment: ZoonComment) {
            thread {
                instance.database.organizationDao().insertComment(HistoryComment(commentId, orgId, comment))
            }
        }

        /**
         * Each id gets its own DAO call, all on the same thread. An empty list starts a thread
         * that does nothing.
         */
        fun deleteComments(placeIds: List<String>) {
            thread {
                placeIds.forEach { instance.database.organizationDao().deleteByPlaceId(it) }
            }
        }

        /**
         * The count comes from getItemCount on the same DAO that holds views, marks and comments.
         */
        fun getCommentCount(result: (Int) -> Unit) {
            thread {
                val count = instance.database.organizationDao().getItemCount()
                result.invoke(count)
            }
        }

        fun isFavorite(orgId: String, result: ((Boolean) -> Unit)) {
            thread {
                // The result is true exactly when getById finds a row for orgId.
                val isFavorite = instance.database.actionDao().getById(orgId) != null
                result.invoke(isFavorite)
            }
        }
    }
}
