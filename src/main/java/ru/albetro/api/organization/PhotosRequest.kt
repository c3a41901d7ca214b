/*
 * Fetches all photos of an organization and groups them by source. parseResult reads the reply
 * object and uses the private parsePhotos extension to build one FullPhotoPage per source key
 * present. "zoon" is checked first, then "foursquare".
 */
package ru.albetro.api.organization

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.FullPhotoPage
import ru.albetro.data.photo.ZoonPhoto

data class PhotosRequest(private val modelResponse: ResponseListener, private val requestOrganizationId: String?) : ApiRequest(modelResponse, "organization", "get_all_photos") {
    override fun getListener(): ResponseListener? {
        return modelResponse
    }

    override fun getOwnerId(): String? {
        return requestOrganizationId
    }

    override fun parseResult(element: JsonElement): Any? {
        val ob = element.asJsonObject

        return ArrayList<FullPhotoPage>().apply {
            // Absent keys are skipped, so the list holds zero, one or two pages, always in this
            // order.
            ob.parsePhotos("zoon")?.let { add(it) }
            ob.parsePhotos("foursquare")?.let { add(it) }
        }
    }

    /**
     * Returns null when the key is absent; a present key must hold an array of objects, each
     * wrapped in a ZoonPhoto.
     */
    private fun JsonObject.parsePhotos(src: String): FullPhotoPage? =
        if (has(src))
            get(src).asJsonArray.mapTo(ArrayList()) { ZoonPhoto(it.asJsonObject) }.let { FullPhotoPage(src, it) }
        else
            null
}
