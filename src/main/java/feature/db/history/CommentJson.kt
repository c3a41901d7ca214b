/*
 * Room type converter that stores a ZoonComment as a JSON string column and rebuilds it on read
 * through ZoonComment's constructor.
 */
package feature.db.history

import androidx.room.TypeConverter
import ru.albetro.data.comment.ZoonComment

object CommentJson {

    @TypeConverter
    @JvmStatic
    fun fromJson(json: String): ZoonComment {
        return ZoonComment(json)
    }

    @TypeConverter
    @JvmStatic
    fun toJson(comment: ZoonComment): String {
        return comment.toJson()
    }
}
