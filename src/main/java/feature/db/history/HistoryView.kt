/*
 * Room entity recording that a place id was viewed; timeStump defaults to creation time and orders
 * the history queries.
 */
package feature.db.history

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class HistoryView (
        @PrimaryKey
        @ColumnInfo(name = "id") val viewId: String,
        @ColumnInfo(name = "timeStump") val timeStamp: Long = System.currentTimeMillis()
)
