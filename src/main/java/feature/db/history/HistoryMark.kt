/*
 * Room entity for a mark, keyed by id, whose timeStump column defaults to creation time in
 * milliseconds.
 */
package feature.db.history

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class HistoryMark (
        @PrimaryKey
        @ColumnInfo(name = "id") val markId: String,
        @ColumnInfo(name = "timeStump") val timeStamp: Long = System.currentTimeMillis())
