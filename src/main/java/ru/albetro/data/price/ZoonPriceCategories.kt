/*
 * Holds a price category's id, title and child count, with childCount taken from dish_count. It is
 * built from JSON or from a parcel, which is read in the same id, title, count order that
 * writeToParcel writes.
 */
package ru.albetro.data.price

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import ru.albetro.api.UnknownParcelable

class ZoonPriceCategories(val id: String, val title: String, val childCount: Int) : UnknownParcelable() {

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<ZoonPriceCategories> {
            override fun createFromParcel(source: Parcel): ZoonPriceCategories {
                return ZoonPriceCategories(source)
            }

            override fun newArray(size: Int): Array<ZoonPriceCategories?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The count is read as a Number and converted with toInt, so any numeric type the codec
     * returns is accepted. A null value or wrong type throws.
     */
    constructor(parcel: Parcel) : this(
            codec.readValue<Any>(parcel)!! as String,
            codec.readValue<Any>(parcel)!! as String,
            (codec.readValue<Any>(parcel)!! as Number).toInt()
    )

    constructor(item: JsonObject) : this(
            item.get("id").asString,
            item.get("title").asString,
            item.get("dish_count").asInt
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        codec.writeValue(dest, id)
        codec.writeValue(dest, title)
        codec.writeValue(dest, childCount)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return if (other is ZoonPriceCategories) {
            id == other.id && title == other.title && childCount == other.childCount
        } else {
            false
        }
    }

    /**
     * Hashes the same three fields that equals compares. For example, an id hash of 1, a title
     * hash of 2 and a count of 3 give 31*(31*1+2)+3 = 1026.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + childCount
        return result
    }

    override fun toString(): String {
        return "ZoonPriceCategories(id=$id, title=$title, childCount=$childCount)"
    }
}
