/*
 * Minimal organization record with an id, a name, an open flag and an optional map location.
 */
package ru.albetro.data.organization

import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject

open class OrganizationBrief(root: JsonObject) {

	var location: LatLng? = null
		private set
	private var open = false
	val isOpen: Boolean get() = open
	val id: String = root["id"].asString
	val name: String = root["name"].asString

	init {
		try { open = root["is_open"].asBoolean } catch (ignored: Exception) {}
		val lonlat = root.getAsJsonArray("lonlat")
		// "lonlat" holds longitude first, so the indexes are swapped for LatLng; a missing or
		// short array leaves location null.
		try { location = LatLng(lonlat[1].asDouble, lonlat[0].asDouble) } catch (ignored: Exception) {}
	}

	override fun toString(): String {
		return "org [$id, $name]"
	}
}
