/*
 * Parses a titled section with its photos and an optional description that defaults to empty.
 */
package ru.albetro.data.organization

import com.google.gson.JsonObject
import ru.albetro.data.photo.ZoonPhoto

class OrganizationSection(root: JsonObject) {

	val id: String = root["id"].asString
	val title: String = root["title"].asString
	val description = root["description"]?.asString ?: ""
	val photos = arrayListOf<ZoonPhoto>()

	init {
		// "photos" is required here, and its absence throws.
		root.getAsJsonArray("photos").forEach { photos.add(ZoonPhoto(it.asJsonObject)) }
	}
}
