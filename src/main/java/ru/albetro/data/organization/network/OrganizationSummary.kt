/*
 * Reads the required id, title and count; a missing or mistyped key makes construction throw.
 */
package ru.albetro.data.organization.network

import com.google.gson.JsonObject

open class OrganizationSummary(root: JsonObject) {
    val id: String = root.get("id").asString
    val title: String = root.get("title").asString
    val count: Int = root.get("count").asInt
}
