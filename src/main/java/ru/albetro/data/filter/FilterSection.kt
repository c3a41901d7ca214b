/*
 * Parses a titled filter section that has an optional tail text and a list of tags.
 */
package ru.albetro.data.filter

import com.google.gson.JsonObject

open class FilterSection(val title: String, val tail: String) {

	val tags = arrayListOf<ZoonFilterTagObject>()

	constructor(json: JsonObject) : this(json["title"].asString, json)
	/**
	 * A missing "tail" becomes an empty string, but "tags" must be present or the call throws.
	 */
	constructor(title: String, json: JsonObject) : this(title, if (json.has("tail")) json["tail"].asString else "") {
		val iterable = json["tags"].asJsonArray
		iterable.forEach {
			tags.add(ZoonFilterTagObject(it.asJsonObject))
		}
	}

	override fun toString(): String {
		return title
	}
}
