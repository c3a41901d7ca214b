/*
 * Represents one filter tag as a title, a type and key/value pairs, built from JSON or restored
 * from a Parcel. The JSON constructors copy only the array entries that have a "key".
 * writeToParcel writes title, type and the map in the same order that the Parcel constructor reads
 * them back.
 */
package ru.albetro.data.filter

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import ru.albetro.api.UnknownParcelable

class ZoonFilterTagObject(val title: String, val type: String) : UnknownParcelable() {

	val isText: Boolean get() = type == "text"
	val isGeo: Boolean get() = type == "geo"
	val kvs = hashMapOf<String, String>()

	constructor(json: JsonObject) : this(
		json["title"].asString,
		json["type"].asString) {
			val kvsElement = json["kvs"]
			if (kvsElement is JsonArray) {
				// Entries without "key" are skipped, and a later duplicate key overwrites the
				// earlier value.
				for (kv in kvsElement.asSequence().filter { it.asJsonObject.has("key") }) {
					kvs[kv.asJsonObject["key"].asString] = kv.asJsonObject["value"].asString
				}
		   }
		}

	/**
	 * Builds a tag with an empty title and type that holds only the pairs from the given array.
	 */
	constructor(kvsArr: JsonArray) : this("", "") {
		kvsArr.asSequence().filter { it.asJsonObject.has("key") }.forEach {
			kvs[it.asJsonObject["key"].asString] = it.asJsonObject["value"].asString
		}
	}

	constructor(parcel: Parcel) : this(
		parcel.readString()!!,
		parcel.readString()!!) {
			@Suppress("UNCHECKED_CAST")
			kvs.putAll(codec.readValue<Any>(parcel)!! as Map<String, String>)
		}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(title)
		parcel.writeString(type)
		codec.writeValue(parcel, kvs)
	}

	/**
	 * Type is not compared, so two tags with equal titles and equal maps are equal; for example, a
	 * text tag and a geo tag both titled "A" with no pairs are equal.
	 */
	override fun equals(other: Any?): Boolean {
		return if (other is ZoonFilterTagObject) {
			(title == other.title) && kvs.size == other.kvs.size && (kvs.isEmpty() || (kvs == other.kvs))
		} else { false }
	}

	override fun hashCode(): Int {
		var result = title.hashCode()
		result = 31 * result + kvs.hashCode()
		return result
	}

	override fun toString(): String {
		return "$type:\"$title\" kvs[${kvs.size}]"
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<ZoonFilterTagObject> = object : Parcelable.Creator<ZoonFilterTagObject> {
			override fun createFromParcel(source: Parcel): ZoonFilterTagObject {
				return ZoonFilterTagObject(source)
			}

			override fun newArray(size: Int): Array<ZoonFilterTagObject?> {
				return arrayOfNulls(size)
			}
		}
	}
}
