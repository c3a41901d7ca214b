/*
 * Backs the prices screen. It registers one PriceRequest with EmptyModelResponse, keeps the
 * request id, and steers that request by organization, category and page. parse loads the filter
 * from the bundles and sets the organization and the starting category. Results arrive in
 * onResponse and are published through priceItems.
 */
package feature.ui.activity

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import feature.ui.activity.filter.PriceModelParser
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.EmptyModelResponse
import ru.albetro.api.organization.PriceRequest
import ru.albetro.data.price.PriceBase

class OrganizationPricesModel : CardModel() {
    /**
     * Registered at construction, so later calls look the request up by this id and skip it when
     * none is found.
     */
    private val requestId: String = EmptyModelResponse.registerRequest(this, PriceRequest(this))
    val priceItems = MutableLiveData<ArrayList<PriceBase>>()
    val filter = PriceModelParser()
    var categoryId = ""
        private set

    fun selectCategory(categoryId: String) {
        this.categoryId = categoryId

        (getRequest(requestId) as PriceRequest?)?.setCategoryId(this.categoryId)
    }

    override fun parse(vararg bundle: Bundle): OrganizationPricesModel {
        super.parse(*bundle)

        bundle.forEach { filter.load(it) }

        // The starting category is the filter's selected id; navigation.placeId is read after
        // super.parse has run on the same bundles.
        categoryId = filter.selectedCatId
        (getRequest(requestId) as PriceRequest?)?.setOrganizationAndCategory(navigation.placeId!!, categoryId)

        return this
    }

    /**
     * The argument is passed on as the page number.
     */
    fun selectItem(id: Int) {
        (getRequest(requestId) as PriceRequest?)?.setPage(id)
    }

    override fun onResponse(request: ApiRequest?, result: Any?) {
        priceItems.value = result as ArrayList<PriceBase>
    }

    override fun onError(request: ApiRequest, throwable: Throwable?, result: Any?) {
        // An error with no throwable and a result of true is handled as an empty list, so
        // observers get an empty priceItems instead of the base error handling.
        if (throwable == null && result == true)
            onResponse(request, ArrayList<PriceBase>())
        else super.onError(request, throwable, result)
    }
}
