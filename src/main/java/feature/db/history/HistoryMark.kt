package feature.db.history

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per id; reinserting replaces it.
 */
@Entity
data class HistoryMark (
        @PrimaryKey
        val id: String,
        val timeStump: Long = System.currentTimeMillis())
