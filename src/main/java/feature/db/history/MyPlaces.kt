package feature.db.history

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per saved place id; timeStump sets list order.
 */
@Entity
data class MyPlaces (
        @PrimaryKey
        val id: String,
        val timeStump: Long = System.currentTimeMillis())
