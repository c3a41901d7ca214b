/*
 * Represents a mall shop category with a type, a title and tags, built from JSON or restored from
 * a Parcel. writeToParcel writes the type, title and tags in the same order that the Parcel
 * constructor reads them.
 */
package ru.albetro.data.organization

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import ru.albetro.api.UnknownParcelable
import ru.albetro.data.filter.ZoonFilterTagObject

class ZoonMallShopCategory(private val type: String, private val title: String, val tags: ArrayList<ZoonFilterTagObject> = arrayListOf()) : UnknownParcelable() {

	constructor(root: JsonObject) : this(root["type"].asString, root["title"].asString) {
		// The JSON form always yields exactly one tag, which holds the pairs from "kvs" with an
		// empty title and type.
		tags.add(ZoonFilterTagObject(root["kvs"].asJsonArray))
	}

	constructor(parcel: Parcel) : this(
		codec.readValue<Any>(parcel)!! as String,
		codec.readValue<Any>(parcel)!! as String,
		@Suppress("UNCHECKED_CAST")
		codec.readValue<Any>(parcel) as ArrayList<ZoonFilterTagObject>
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		codec.writeValue(parcel, type)
		codec.writeValue(parcel, title)
		codec.writeValue(parcel, tags)
	}

	override fun equals(other: Any?): Boolean {
		// Equality covers all three fields, the same fields that hashCode combines.
		return (this === other) || (other is ZoonMallShopCategory) && (type == other.type) && (title == other.title) && (tags == other.tags)
	}

	override fun hashCode(): Int {
		var result = type.hashCode()
		result = 31 * result + title.hashCode()
		result = 31 * result + tags.hashCode()
		return result
	}

	/**
	 * Only the title is returned, so categories of different types with the same title print the
	 * same.
	 */
	override fun toString(): String {
		return title
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<ZoonMallShopCategory> = object : Parcelable.Creator<ZoonMallShopCategory> {
			override fun createFromParcel(source: Parcel): ZoonMallShopCategory {
				return ZoonMallShopCategory(source)
			}

			override fun newArray(size: Int): Array<ZoonMallShopCategory?> {
				return arrayOfNulls(size)
			}
		}
	}
}
