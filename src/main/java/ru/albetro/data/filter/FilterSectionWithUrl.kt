/*
 * A filter section titled from "title2" that also carries "human_url".
 */
package ru.albetro.data.filter

import com.google.gson.JsonObject

class FilterSectionWithUrl(json: JsonObject) : FilterSection(json["title2"].asString, json) {

	val humanUrl = json["human_url"].asString

}
