package feature.db.history

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per place id; a repeat view replaces the row.
 */
@Entity
data class HistoryView (
        @PrimaryKey
        val id: String,
        val timeStump: Long = System.currentTimeMillis()
)
