/*
 * Builds a full organization profile from JSON. After OrganizationSummary's required fields, the
 * four values below are also required and throw if missing or mistyped. Phones and photos are read
 * in guarded blocks that leave their lists empty or partial on failure.
 */
package ru.albetro.data.organization.network

import com.google.gson.JsonObject
import ru.albetro.data.ZoonCity
import ru.albetro.data.action.OrganizationActionImpl
import ru.albetro.data.photo.ZoonPhoto

class OrganizationProfile(root: JsonObject) : OrganizationSummary(root) {
    val markValue: Float = root.get("mark_value").asFloat
    val markCount: Int = root.get("mark_count").asInt
    val publicUrl: String = root.get("public_url").asString
    val description: String = root.get("description").asString

    /**
     * Both lists are declared before the init block so they exist when it fills them.
     */
    val phones: ArrayList<OrganizationActionImpl> = ArrayList()
    val photos: ArrayList<ZoonPhoto> = ArrayList()

    init {
        try {
            // The value is read but not kept
            root.getAsJsonObject("photo_first").get("url").asString
        } catch (ignored: Exception) {
        }

        try {
            val phones = root.getAsJsonArray("phones")
            for (phoneElement in phones) {
                val phoneObject = phoneElement.asJsonObject
                val action = OrganizationActionImpl.fromJsonObject(phoneObject)
                this.phones.add(action)
            }
        } catch (ignored: Exception) {
        }

        try {
            val photos = root.getAsJsonArray("photos")
            // Caps the number of photos taken at 100; with 250 entries, only indices 0 to 99 are
            // loaded.
            val size = Math.min(100, photos.size())
            for (i in 0 until size) {
                val photoObject = photos.get(i).asJsonObject
                val photo = ZoonPhoto(photoObject)
                this.photos.add(photo)
            }
        } catch (ignored: Exception) {
        }

        try {
            val cityObject = root.get("city").asJsonObject
            ZoonCity(cityObject)
        } catch (ignored: Exception) {
        }
    }
}
