/*
 * Reads and writes the places table: lookup by id, insert that replaces a row with the same id,
 * and a one-column update.
 */
package feature.db.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PlaceDao {

    @Query("SELECT * FROM places WHERE places.id = :id")
    fun getById(id: String): Place?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(org: Place)

    @Query("UPDATE places SET reviewCount = :myMark WHERE places.id = :id")
    fun updateMyMark(id: String, myMark: Int)
}
