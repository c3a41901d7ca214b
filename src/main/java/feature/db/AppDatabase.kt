package feature.db

import androidx.room.Database
import androidx.room.RoomDatabase
import feature.db.model.Notification
import feature.db.model.NotificationDao
import feature.db.model.Place
import feature.db.model.PlaceDao
import feature.db.history.HistoryDao
import feature.db.history.MyPlacesDao
import feature.db.model.history.NotificationPush
import feature.db.model.history.ZoonHistoryEntry
import feature.db.model.history.ZoonUser

/**
 * Changing any column of these five entities requires raising the version, or Room rejects the
 * schema already on disk.
 */
@Database(entities = [ZoonHistoryEntry::class, ZoonUser::class, Place::class, Notification::class, NotificationPush::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun organizationDao(): HistoryDao
    abstract fun actionDao(): MyPlacesDao
    abstract fun placeDao(): PlaceDao
    abstract fun notificationDao(): NotificationDao

}
