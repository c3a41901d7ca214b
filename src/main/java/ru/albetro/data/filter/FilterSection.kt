package ru.albetro.data.filter

import com.google.gson.JsonObject

open class FilterSection(val title: String, val tail: String) {

	val tags = arrayListOf<ZoonFilterTagObject>()

	constructor(json: JsonObject) : this(json.asJsonObject["title"].asString, json)
	/**
	 * A missing "tail" becomes an empty string, but "tags" must be present or construction throws.
	 */
	constructor(title: String, json: JsonObject) : this(title, if (json.asJsonObject.has("tail")) json.asJsonObject["tail"].asString else "") {
		val iterable = json.asJsonObject["tags"].asJsonArray
		iterable.forEach {
			tags.add(ZoonFilterTagObject(it.asJsonObject))
		}
	}

	override fun toString(): String {
		return title
	}
}
