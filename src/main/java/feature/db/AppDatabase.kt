package feature.db

import androidx.room.Database
import androidx.room.RoomDatabase
import feature.db.model.Notification
import feature.db.model.NotificationDao
import feature.db.model.Place
import feature.db.model.PlaceDao
import feature.db.history.HistoryDao
import feature.db.history.MyPlacesDao
import feature.db.history.HistoryComment
import feature.db.history.HistoryMark
import feature.db.history.HistoryView
import feature.db.history.MyPlaces

/**
 * Changing any column of these six entities requires raising the version, or Room rejects the
 * schema already on disk.
 */
@Database(entities = [Notification::class, Place::class, HistoryView::class, HistoryMark::class, HistoryComment::class, MyPlaces::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun organizationDao(): HistoryDao
    abstract fun actionDao(): MyPlacesDao
    abstract fun placeDao(): PlaceDao
    abstract fun notificationDao(): NotificationDao

}
