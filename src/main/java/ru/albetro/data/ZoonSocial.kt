/*
 * A comment with its author name, text, time and attached photos, built from a JSON comment
 * object. Photos are added only when "photos" is present and not JSON null; otherwise the list
 * stays empty.
 */
package ru.albetro.data

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import ru.albetro.data.photo.ZoonPhoto

data class ZoonSocial(private val id: String, val content: String, val timeStump: String, val ownerName: String, val photos: ArrayList<ZoonPhoto> = ArrayList()) {
    constructor(ownerName: String, comment: JsonObject): this(
            id = comment["id"].asString,
            content = comment["content"].asString,
            timeStump = comment["datetime"].asString,
            ownerName = ownerName
    ) {
        if (comment.has("photos") && comment["photos"] !is JsonNull) {
            comment["photos"].asJsonArray.forEach {
                photos.add(ZoonPhoto(it.asJsonObject))
            }
        }
    }
}
