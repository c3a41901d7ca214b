/*
 * Parses full organization details: photos, external sites, HTML blocks, description, public URL,
 * and an optional mall, network and city. Only "mark_count", "description" and "public_url" are
 * read outside try blocks, so if one of the other fields is missing or malformed, it keeps its
 * default.
 */
package ru.albetro.data.organization

import com.google.gson.JsonObject
import ru.albetro.data.ZoonCity
import ru.albetro.data.organization.network.OrganizationSummary
import ru.albetro.data.photo.ZoonPhoto

class Organization(root: JsonObject) : OrganizationDetails(root) {

	val photos = arrayListOf<ZoonPhoto>()
	val sites = hashMapOf<String, Pair<String, String>>()
	val markCount = root["mark_count"].asInt
	var changeStateAt: Long = 0L
		private set
	var mainDataHtml: String? = null
		private set
	var descriptionHtml: String? = null
		private set
	var description: String
		private set
	var publicUrl: String
		private set
	var mall: OrganizationBrief? = null
		private set
	var network: OrganizationSummary? = null
		private set
	var city: ZoonCity? = null
		private set

	init {
		// The first failure stops this whole block, so the later fields keep their defaults; for
		// example, without "change_state_at" both HTML fields stay null.
		try {
			changeStateAt = root["change_state_at"].asLong
			mainDataHtml = root["main_data_html"].asString.replace("\t".toRegex(), "")
			// Bold tags become a medium sans-serif font tag, and a line break is appended.
			descriptionHtml = root["description_data_html"].asString.replace("\t".toRegex(), "").replace("<b>".toRegex(), "<font face=\"sans-serif-medium\">").replace("</b>".toRegex(), "</font>") + "<br/>"
		} catch (ex: Exception) { ex.printStackTrace() }

		description = root["description"].asString.trim()
		publicUrl = root["public_url"].asString

		try {
			val iterable = root.getAsJsonArray("photos")
			iterable.forEach { photos.add(ZoonPhoto(it.asJsonObject)) }
		} catch (ex: Exception) { ex.printStackTrace() }

		// When no photos were parsed but a phone exists, a single photo is created from the phone
		// with ZoonPhoto.create.
		if ((photos.isEmpty()) && (phone != null)) {
			photos.add(ZoonPhoto.create(phone!!))
		}

		try {
			val sitesJson = root["sites"].asJsonObject
			for (key in sitesJson.keySet()) {
				val obj = sitesJson[key].asJsonObject
				// The label is "name" when present and "link_text" otherwise, and it is paired
				// with "href".
				sites[key] = Pair(
					(if (obj.has("name")) obj["name"] else obj["link_text"]).asString,
					obj["href"].asString)
			}
		} catch (ignored: Exception) {}
		try { mall = OrganizationBrief(root["mall"].asJsonObject) } catch (ignored: Exception) {}
		try { network = OrganizationSummary(root["network"].asJsonObject) } catch (ignored: Exception) {}
		try { city = ZoonCity(root["city"].asJsonObject) } catch (ignored: Exception) {}
	}

}
