/*
 * Models a comment with its vote counters, keeping the received JSON object for toJson. It is
 * built from a JSON object and an owner id, or from a JSON string with an empty owner id. update
 * refreshes an instance in place from a newer one, and changeMyMark keeps the counters in step
 * with the user's own vote. Parcelling writes the twelve primary-constructor fields, then photos,
 * then mark, and the Parcel constructor reads them back in that order.
 */
package ru.albetro.data.comment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import ru.albetro.api.UnknownParcelable
import ru.albetro.data.photo.ZoonPhoto

data class ZoonComment(
    private val original: JsonObject,
    val ownerId: String?,
    val id: String?,
    var userName: String?,
    var content: String?,
    var datetime: String?,
    var editableTime: Int,
    var markPositive: Int,
    var markNegative: Int,
    val isMy: Boolean,
    var myMark: Int,
    val parentId: String?
) : UnknownParcelable() {

    /**
     * A comment whose official_as is anything but JSON null gets the fixed organization label as
     * its user name. editable_time is floored at zero, so -30 becomes 0.
     */
    constructor(ownerId: String, comment: JsonObject) : this(
        original = comment,
        ownerId = ownerId,
        id = comment["id"].asString,
        userName = if (comment["official_as"] !is JsonNull)
            "Официальный ответ организации" else
            comment["user_name"].asString,
        content = comment["content"].asString,
        datetime = comment["datetime"].asString,
        editableTime = Math.max(0, comment["editable_time"].asInt),
        markPositive = comment["mark_positive"].asInt,
        markNegative = comment["mark_negative"].asInt,
        isMy = comment["is_my"].asBoolean,
        myMark = comment["my_mark"].asInt,
        parentId = comment["parent_id"].asString
    ) {
        // Official answers and comments whose mark is missing or JSON null keep mark at 0.
        if("Официальный ответ организации" != userName && comment.has("mark") && comment["mark"] !is JsonNull) {
            mark = comment["mark"].asInt
        }
        if (comment.has("photos") && comment["photos"] !is JsonNull) {
            val photosJson = comment["photos"]
            for (photo in photosJson.asJsonArray) {
                photos += ZoonPhoto(photo.asJsonObject)
            }
        }
    }

    /**
     * The owner id becomes the empty string.
     */
    constructor(json: String) : this(
        "",
        JsonParser().parse(json).asJsonObject
    )

    /**
     * Body property initializers run as part of the primary constructor, so this list already
     * exists when the secondary constructors append to it.
     */
    val photos = arrayListOf<ZoonPhoto>()
    private var mark = 0
    /**
     * The value is computed once from parentId; both null and "" give false.
     */
    val hasParentId = !parentId.isNullOrEmpty()

    /**
     * id, ownerId, isMy, parentId and the original JSON are left untouched. Photos are replaced
     * rather than merged.
     */
    fun update(newData: ZoonComment) {
        photos.clear()
        photos += newData.photos
        userName = newData.userName
        content = newData.content
        datetime = newData.datetime
        markPositive = newData.markPositive
        markNegative = newData.markNegative
        editableTime = newData.editableTime
        myMark = newData.myMark
        mark = newData.mark
    }

    // 1 is a positive mark, 0 no mark, any other value a negative one
    fun changeMyMark(newMark: Int) {
        // Going from 1 to -1 gives markPositive-- then markNegative++. Passing the current value
        // changes nothing.
        if (myMark != newMark) {
            when(myMark) {
                0 -> {}
                1 -> markPositive--
                else -> markNegative--
            }
            when(newMark) {
                0 -> {}
                1 -> markPositive++
                else -> markNegative++
            }
            myMark = newMark
        }
    }

    /**
     * The output reflects the JSON as received, so changes from update or changeMyMark do not
     * appear in it.
     */
    fun toJson(): String {
        return original.toString()
    }

    override fun toString(): String {
        return "${javaClass.simpleName}|$id|$content"
    }

    /**
     * This order must match the Parcel constructor: the primary fields first, then photos, then
     * mark.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        UnknownParcelable.writeValue(dest, original)
        UnknownParcelable.writeValue(dest, ownerId)
        UnknownParcelable.writeValue(dest, id)
        UnknownParcelable.writeValue(dest, userName)
        UnknownParcelable.writeValue(dest, content)
        UnknownParcelable.writeValue(dest, datetime)
        UnknownParcelable.writeValue(dest, editableTime)
        UnknownParcelable.writeValue(dest, markPositive)
        UnknownParcelable.writeValue(dest, markNegative)
        UnknownParcelable.writeValue(dest, isMy)
        UnknownParcelable.writeValue(dest, myMark)
        UnknownParcelable.writeValue(dest, parentId)
        UnknownParcelable.writeValue(dest, photos)
        UnknownParcelable.writeValue(dest, mark)
    }

    /**
     * original must be present. Missing numbers read as 0 and a missing isMy reads as false.
     */
    constructor(parcel : Parcel) :this(
        UnknownParcelable.readValue<Any>(parcel)!! as JsonObject,
        UnknownParcelable.readValue(parcel) as String?,
        UnknownParcelable.readValue(parcel) as String?,
        UnknownParcelable.readValue(parcel) as String?,
        UnknownParcelable.readValue(parcel) as String?,
        UnknownParcelable.readValue(parcel) as String?,
        UnknownParcelable.readValue(parcel) as Int? ?: 0,
        UnknownParcelable.readValue(parcel) as Int? ?: 0,
        UnknownParcelable.readValue(parcel) as Int? ?: 0,
        UnknownParcelable.readValue(parcel) as Boolean? ?: false,
        UnknownParcelable.readValue(parcel) as Int? ?: 0,
        UnknownParcelable.readValue(parcel) as String?
    ) {
        // Restored photos are appended to the list already created by its initializer.
        val newPhotos = UnknownParcelable.readValue(parcel) as ArrayList<ZoonPhoto>?
        if (!newPhotos.isNullOrEmpty()) {
            photos += newPhotos
        }
        mark = UnknownParcelable.readValue(parcel) as Int? ?: 0
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZoonComment> = object : Parcelable.Creator<ZoonComment> {
            override fun createFromParcel(source: Parcel): ZoonComment {
                return ZoonComment(source)
            }

            override fun newArray(size: Int): Array<ZoonComment?> {
                return arrayOfNulls(size)
            }
        }
    }
}
