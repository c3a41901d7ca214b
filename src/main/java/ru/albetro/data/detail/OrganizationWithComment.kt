/*
 * Pairs parsed organization details with one comment from the same response.
 */
package ru.albetro.data.detail

import com.google.gson.JsonObject
import ru.albetro.data.comment.ZoonComment
import ru.albetro.data.organization.OrganizationDetails

class OrganizationWithComment(root: JsonObject) : OrganizationDetails(root.get("organization").asJsonObject) {

	val comment: ZoonComment

	init {
		// id already holds the superclass value here, because the superclass constructor runs
		// first.
		comment = ZoonComment(id, root.get("comment").asJsonObject)
	}

}
