/*
 * Room entity for a history comment, keyed by commentId and tied to a place through placeId; the
 * Kotlin field timeStamp lives in column timeStump, which all history queries use, and defaults to
 * creation time.
 */
package feature.db.history

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import ru.albetro.data.comment.ZoonComment

@Entity
data class HistoryComment (
        @PrimaryKey
        val commentId: String,
        var placeId: String,
        val comment: ZoonComment,
        @ColumnInfo(name = "timeStump") val timeStamp: Long = System.currentTimeMillis())
