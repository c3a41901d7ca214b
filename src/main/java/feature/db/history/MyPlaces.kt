/*
 * Room entity for a saved place id; its timeStump, set at creation, orders MyPlacesDao results
 * newest first.
 */
package feature.db.history

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class MyPlaces (
        @PrimaryKey
        @ColumnInfo(name = "id") val placeId: String,
        @ColumnInfo(name = "timeStump") val timeStamp: Long = System.currentTimeMillis())
