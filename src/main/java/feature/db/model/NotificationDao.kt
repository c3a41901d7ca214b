/*
 * Reads and writes notification_builder rows. The timestamp parameter, which defaults to now,
 * splits rows: stamps strictly after it are active, and all others, including unset Long.MIN_VALUE
 * stamps, are disabled. Every list query sorts the newest stamp first.
 */
package feature.db.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Delete

@Dao
interface NotificationDao {

    /**
     * Gives an empty list when the place has no future reminder.
     */
    @Query("SELECT * FROM notification_builder WHERE notification_builder.orgId = :orgId AND :timestamp < notification_builder.timeStumpEntry ORDER BY notification_builder.timeStumpEntry DESC" )
    fun activeNotificationFor(orgId : String,  timestamp : Long = System.currentTimeMillis()): List<Notification>


    @Query("SELECT * FROM notification_builder WHERE :timestamp < notification_builder.timeStumpEntry ORDER BY notification_builder.timeStumpEntry DESC")
    fun allActive(timestamp : Long = System.currentTimeMillis()): List<NotificationRecord>

    @Query("SELECT * FROM notification_builder WHERE :timestamp >= notification_builder.timeStumpEntry ORDER BY notification_builder.timeStumpEntry DESC")
    fun allDisabled(timestamp : Long = System.currentTimeMillis()): List<NotificationRecord>

    /**
     * Matches on the primary key; an id with no row changes nothing.
     */
    @Query("UPDATE notification_builder SET serviceHint = :serviceHint WHERE notification_builder.notificationId = :id")
    fun updateServiceHint(id : Long, serviceHint : String)

    @Query("UPDATE notification_builder SET comment = :comment WHERE notification_builder.notificationId = :id")
    fun updateComment(id : Long, comment : String?)

    @Query("SELECT count(*) FROM notification_builder")
    fun getCount() : Int

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM notification_builder WHERE notification_builder.notificationId = :id")
    fun getById(id : Long): Notification?

    @Query("SELECT * FROM notification_builder WHERE notification_builder.notificationId in (:ids)")
    fun getByIds(ids : LongArray): Notification?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(notification: Notification)

    /**
     * Room deletes by the primary key notificationId, so the other fields of the argument do not
     * matter.
     */
    @Delete
    fun delete(notification: Notification)
}
