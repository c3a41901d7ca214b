/*
 * Room queries over the history tables, covering views, comments and marks, with each table
 * ordered by its timeStump column. Reads return either the entities or Place rows built from
 * HistoryView columns. The three insert methods replace any row that has the same primary key.
 */
package feature.db.history

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import feature.db.model.Place

@Dao
interface HistoryDao {

    /**
     * Ten most recent views, newest first.
     */
    @Query("SELECT * FROM HistoryView ORDER BY timeStump DESC LIMIT 10")
    fun getViews(): List<HistoryView>

    @Query("SELECT * FROM HistoryView WHERE id IN (:ids)")
    fun getViewsByIds(vararg ids: String): List<Place>

    /**
     * All views, oldest first, with no limit.
     */
    @Query("SELECT * FROM HistoryView ORDER BY timeStump")
    fun getExpiredViews(): List<Place>

    /**
     * Up to five newest views whose id is not in MyPlaces, so saved places are left out.
     */
    @Query("SELECT * FROM HistoryView WHERE id NOT IN (SELECT id FROM MyPlaces) ORDER BY timeStump DESC LIMIT 5")
    fun getRecentViews(): List<Place>

    /**
     * Emulates a full outer join. The first part gives every view with each of its comments, or a
     * null comment if it has none; the second part adds comments whose place has no view. For
     * example, view A with one comment, view B without one, and a comment on place C yield three
     * rows: (A, comment), (B, null) and (C, comment, with the comment's own time). UNION also
     * drops duplicate rows.
     */
    @Query("SELECT HistoryView.timeStump, HistoryView.id, HistoryComment.comment FROM HistoryView LEFT OUTER JOIN HistoryComment ON HistoryView.id=HistoryComment.placeId UNION SELECT HistoryComment.timeStump, HistoryComment.placeId, HistoryComment.comment FROM HistoryComment LEFT OUTER JOIN HistoryView ON HistoryComment.placeId=HistoryView.id WHERE HistoryView.id IS NULL")
    fun getHistoryItems(): List<HistoryItem>

    @Query("SELECT * FROM HistoryMark ORDER BY timeStump DESC LIMIT -1 OFFSET 200")
    fun getMarks(): List<HistoryMark>

    @Query("SELECT * FROM HistoryComment ORDER BY timeStump DESC LIMIT 50")
    fun getComments(): List<HistoryComment>

    @Query("DELETE FROM HistoryView")
    fun clearViews()

    @Query("DELETE FROM HistoryComment")
    fun clearComments()

    @Query("SELECT COUNT(*) FROM  HistoryView")
    fun getItemCount(): Int

    @Query("DELETE FROM HistoryView WHERE id = :placeId")
    fun deleteByPlaceId(placeId: String)

    @Query("DELETE FROM HistoryMark")
    fun clearAll()

    /**
     * REPLACE means a newly built view for an id already stored overwrites the row, so its
     * timeStump moves to the new creation time.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertView(view: HistoryView)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertComment(comment: HistoryComment)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMark(mark: HistoryMark)
}
