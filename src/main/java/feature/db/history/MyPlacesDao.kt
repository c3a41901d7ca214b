/*
 * Room access to saved places. It inserts, deletes and counts rows, and reads them either as
 * MyPlaces entries or as full Place rows through a join.
 */
package feature.db.history

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import feature.db.model.Place

@Dao
interface MyPlacesDao {
    @Query("SELECT * FROM MyPlaces ORDER BY timeStump DESC")
    fun getAll(): List<MyPlaces>

    /**
     * Returns null when no saved row has this id.
     */
    @Query("SELECT MyPlaces.timeStump, MyPlaces.id FROM MyPlaces WHERE MyPlaces.id = :placeId")
    fun getById(placeId: String): MyPlaces?

    /**
     * Saved places that have a Place row, newest saved first.
     */
    @Query("SELECT Place.* FROM MyPlaces INNER JOIN Place ON Place.id = MyPlaces.id ORDER BY MyPlaces.timeStump DESC")
    fun getPlaces(): List<Place>

    @Query("SELECT count(*) FROM MyPlaces")
    fun getCount(): Int


    /**
     * Saving an id again replaces its row, so a fresh timestamp moves it to the top of getAll.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(place: MyPlaces)

    /**
     * Room deletes by primary key, so only the id of the passed row matters.
     */
    @Delete
    fun delete(place: MyPlaces)
}
