/*
 * Represents a photo by id and path, built from JSON, from a parcel or from a bare path.
 * writeToParcel stores id then path, the same order the parcel constructor reads.
 */
package ru.albetro.data.photo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import ru.albetro.api.UnknownParcelable

class ZoonPhoto(val id: String, val path: String) : UnknownParcelable() {

    companion object {

        @JvmField val CREATOR = object : Parcelable.Creator<ZoonPhoto> {
            override fun createFromParcel(source: Parcel): ZoonPhoto {
                return ZoonPhoto(source)
            }

            override fun newArray(size: Int): Array<ZoonPhoto?> {
                return arrayOfNulls(size)
            }
        }

        fun create(path: String): ZoonPhoto {
            return ZoonPhoto(System.nanoTime().toString(), path)
        }
    }

    /**
     * A JSON null id gets a nanoTime id instead. An absent id key makes root.get return null, and
     * the constructor throws. The original value is required.
     */
    constructor(root: JsonObject) : this(
            if (root.get("id") is JsonNull) System.nanoTime().toString() else root.get("id").asString,
            root.get("original").asString
    )

    /**
     * Reads in the order writeToParcel writes; a null or non-String value makes it throw.
     */
    constructor(parcel: Parcel) : this(codec.readValue<Any>(parcel)!! as String, codec.readValue<Any>(parcel)!! as String)

    override fun toString(): String {
        return ZoonPhoto::class.java.simpleName + "|" + id + "|" + path
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        codec.writeValue(parcel, id)
        codec.writeValue(parcel, path)
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        return if (o !is ZoonPhoto) false else id == o.id && path == o.path

    }

    /**
     * Combines the same two fields that equals compares, so equal photos hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + path.hashCode()
        return result
    }
}
