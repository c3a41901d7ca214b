/*
 * Combines a notification and a place into one result row through @Embedded.
 */
package feature.db.model

import androidx.room.Embedded

class NotificationRecord {
    @Embedded
    var notification: Notification? = null
    @Embedded
    var place: Place? = null
}
