package ru.albetro.api.organization

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.organization.ZoonMallShopCategory

class ShopCategoriesRequest(val modelResponse: ResponseListener, var requestOrganizationId: String? = null)
    : ApiRequest(modelResponse, "organization", "get_shops") {

    override fun getListener(): ResponseListener? { return modelResponse; }
    override fun getOwnerId(): String? { return requestOrganizationId; }

    /**
     * Each array element becomes one category in array order; a non-array result or non-object
     * element throws rather than being skipped.
     */
    override fun parseResult(element: JsonElement): ArrayList<ZoonMallShopCategory> {
        val list = ArrayList<ZoonMallShopCategory>()
        for (item in element.asJsonArray) {
            list.add(ZoonMallShopCategory(item.asJsonObject))
        }
        return list;
    }
}
