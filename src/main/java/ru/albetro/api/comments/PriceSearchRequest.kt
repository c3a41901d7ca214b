/*
 * Builds a "search" call on the "pricelist" channel and turns its reply into PriceDetail objects.
 * Callers set text, page, category and owner organization through the setters, then addParams
 * copies the query fields into the outgoing map and parseResult reads the response. Because the
 * setters change the same instance, they must be called before the parameters are built. equals
 * and hashCode both use the listener, owner id, text, page and category, so two requests with the
 * same query compare as equal.
 */
package ru.albetro.api.comments

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.price.PriceDetail

class PriceSearchRequest(
    private val modelResponse: ResponseListener,
    private var requestOrganizationId: String? = null,
    private var text: String? = null,
    private var page: Int = 1,
    private var catId: String? = null

) : ApiRequest(modelResponse, channel = "pricelist", action = "search") {

    fun setCatId(catId: String?) {
        this.catId = catId
    }

    override fun getListener(): ResponseListener = modelResponse

    fun setText(text: String?) {
        this.text = text
    }

    override fun getOwnerId(): String? = requestOrganizationId

    fun setRequestOrganizationId(requestOrganizationId: String?) {
        this.requestOrganizationId = requestOrganizationId
    }

    fun setPage(page: Int) {
        this.page = page
    }

    /**
     * All three keys are always written, even when text or catId is null. Page starts at 1 unless
     * setPage changes it.
     */
    override fun addParams(src: HashMap<String, Any?>) {
        src["text"] = text
        src["page"] = page
        src["cat_id"] = catId
    }

    /**
     * The reply must be an object whose "found" member is an array. Each element becomes one
     * PriceDetail, kept in response order.
     */
    override fun parseResult(element: JsonElement): ArrayList<PriceDetail> {
        val jsonObject = element.asJsonObject
        val found = jsonObject["found"]
        val list = found.asJsonArray.map {
            PriceDetail(it.asJsonObject)
        }
        return ArrayList<PriceDetail>(list)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PriceSearchRequest

        if (getListener() != other.getListener()) return false
        if (getOwnerId() != other.getOwnerId()) return false
        if (text != other.text) return false
        if (page != other.page) return false
        if (catId != other.catId) return false

        return true
    }

    /**
     * The fields match equals, so equal requests hash alike. Null fields add 0.
     */
    override fun hashCode(): Int {
        var result = getListener()?.hashCode() ?: 0
        result = 31 * result + (getOwnerId()?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + page
        result = 31 * result + (catId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PriceSearchRequest(modelResponse=${getListener()}, requestOrganizationId=${getOwnerId()}, text=$text, page=$page, catId=$catId)"
    }


}
