/*
 * Keeps one PriceSearchRequest registered with itself, so its answers come back through onResponse
 * and onError and always land in the one LiveData the screen observes. loadBundles must run first,
 * because it puts the place id from the bundles on the request. search then sets the text,
 * restarts at page 1 and sends, while loadPage sends the same query again with another page. Each
 * answer replaces the whole list, and an error replaces it with an empty one.
 */
package feature.ui.fragment.impl

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import feature.ui.activity.filter.PlaceIdParser
import ru.albetro.api.comments.PriceSearchRequest
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.EmptyModelResponse
import ru.albetro.data.price.PriceDetail

/**
 * Поиск по прайс-листу заведения: текст запроса, выбранная категория и страницы ответа.
 */
class PriceSearchModel : EmptyModelResponse() {

    /** Место, по прайсу которого идёт поиск */
    val navigation = PlaceIdParser()

    /**
     * Registered while the model is built, so the key is fixed for its lifetime and onCleared
     * cancels the request.
     */
    private val requestKey = registerRequest(this, PriceSearchRequest(this))
    private val resultsLiveData = MutableLiveData<ArrayList<PriceDetail>>()

    /**
     * Looked up on each use; getRequest gives null when nothing is registered under the key, and
     * then every call below does nothing.
     */
    private val request: PriceSearchRequest?
        get() = getRequest(requestKey) as PriceSearchRequest?

    fun results(): MutableLiveData<ArrayList<PriceDetail>> = resultsLiveData

    fun loadBundles(vararg bundle: Bundle?): PriceSearchModel {
        navigation.load(*bundle)
        // Reads placeId only after load, so it holds the id parsed from these bundles.
        request?.setRequestOrganizationId(navigation.placeId)
        return this
    }

    fun setCategoryId(categoryId: String?) {
        // An empty id means the whole price list.
        request?.setCatId(categoryId?.takeIf { it.isNotEmpty() })
    }

    /**
     * Starts a new search from its first page; a null or blank query searches nothing.
     */
    fun search(query: String?) {
        if (query.isNullOrBlank()) return
        request?.let {
            // The same request object is reused, so it is cancelled before its text and page are
            // changed.
            it.cancel()
            it.setText(query)
            it.setPage(1)
            it()
        }
    }

    /**
     * Loads the given page of the current query.
     */
    fun loadPage(page: Int) {
        request?.let {
            it.setPage(page)
            // Invoking the request sends it with the text and category kept from the last search.
            it()
        }
    }

    /**
     * Drops the results shown so far, keeping the observer attached for the next search.
     */
    fun observeResults(observer: Observer<ArrayList<PriceDetail>>) {
        request?.cancel()
        if (!resultsLiveData.hasObservers()) {
            // Only the first observer is attached; while one exists, later ones are ignored.
            // observeForever ties it to no lifecycle, so it stays until removed.
            resultsLiveData.observeForever(observer)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResponse(request: ApiRequest?, value: Any?) {
        // Only the ArrayList type is checked, not its items; any other value or null shows as an
        // empty list.
        resultsLiveData.value = (value as? ArrayList<PriceDetail>) ?: ArrayList()
    }

    /**
     * A failed search shows as an empty result.
     */
    override fun onError(request: ApiRequest, error: Throwable?, obj: Any?) {
        resultsLiveData.value = ArrayList()
    }
}
