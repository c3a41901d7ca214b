/*
 * Builds a detailed organization from JSON on top of what OrganizationBrief reads. Each field
 * comes from its own key in a separate try, so a missing or mistyped key leaves that field at its
 * default while the others still load.
 */
package ru.albetro.data.organization

import com.google.gson.JsonObject
import ru.albetro.data.action.OrganizationActionImpl
import ru.albetro.data.base.OrganizationWithActions

open class OrganizationDetails(root: JsonObject) : OrganizationBrief(root), OrganizationWithActions {

    override var url: String? = null
    /**
     * Returns the same list object as phones, so the init loop's actions.add fills phones. phones
     * must stay declared above the init block, or it would still be null there and the swallowed
     * failure would leave no actions.
     */
    override val actions: ArrayList<OrganizationActionImpl>
        get() = phones
    override var rating: Float = 0f
    override var phone: String? = null
    override var reviewCount: Int = 0

    override var address: String? = null
    private val phones: ArrayList<OrganizationActionImpl> = ArrayList()

    var priceCategory: Int = 0
        private set

    init {

        try {
            url = root.get("worktime_info").asString
        } catch (ignored: Exception) {
        }

        try {
            address = root.get("address").asString
        } catch (ignored: Exception) {
        }

        try {
            priceCategory = root.get("pricecat").asInt
        } catch (ignored: Exception) {
        }

        try {
            rating = root.get("mark_value").asFloat
        } catch (ignored: Exception) {
        }

        try {
            // The value is read but not kept
            root.get("photo_cover_exists").asBoolean
        } catch (ignored: Exception) {
        }

        try {
            phone = root.getAsJsonObject("photo_first").get("url").asString
        } catch (ignored: Exception) {
        }

        try {
            reviewCount = root.get("my_mark").asInt
        } catch (ignored: Exception) {
        }

        try {
            val phones = root.getAsJsonArray("phones")
            // An element that fails to parse ends the loop, and the entries added before it are
            // kept.
            for (phoneElement in phones) {
                val phoneObject = phoneElement.asJsonObject
                val action = OrganizationActionImpl.fromJsonObject(phoneObject)
                actions.add(action)
            }
        } catch (ignored: Exception) {
        }
    }

    override fun toString(): String {
        return super.toString() + " small [" + address + "]"
    }
}
