/*
 * Holds the search query in three parameter objects and runs four kinds of server requests against
 * it: list pages, places by ids, map points and text suggestions. Each request is kept in its own
 * field, and onSuccess and onError match a reply to that field by identity, so a reply to a
 * request that has since been replaced is ignored. Query changes go through research, which either
 * clears the results or restarts paging and the map points. Answers land in LiveData that the
 * screen observes. Only the first load reads the query and starts the search.
 */
package feature.ui.activity

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.BundleSerializable
import app.filter.SearchTags
import bundle.BundleLoader
import com.google.android.gms.maps.model.LatLngBounds
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.api.common.SearchRequest
import ru.albetro.api.search.PlacesRequest
import ru.albetro.api.search.PointsRequest
import ru.albetro.api.search.SnippetsRequest
import ru.albetro.data.filter.FilterSection
import ru.albetro.data.filter.ZoonFilterTagObject
import ru.albetro.data.organization.OrganizationBrief
import ru.albetro.data.organization.OrganizationWithPrices
import java.util.ArrayList

/**
 * State of the search screen: what is searched (city, category, tags, order, map area) and the
 * answers: the result list page by page, the map points and the suggestions for typed text.
 * Every change of the query starts a new search by itself.
 */
class SearchModel : ViewModel(), BundleSerializable, ResponseListener {

    private val geo = SearchGeoParams()
    private val sort = SearchSortParams()
    private val filter = SearchFilterParams()

    /**
     * results and mapItems are always set to new ArrayList copies, so later changes to pending do
     * not reach values that observers already hold.
     */
    private val results = MutableLiveData<ArrayList<OrganizationWithPrices>>()
    private val mapItems = MutableLiveData<ArrayList<OrganizationBrief>>()
    private val suggestions = MutableLiveData<ArrayList<FilterSection>>()

    /**
     * Page number of the last delivered results, 1 for the first page and for results by ids.
     */
    var page = 0
        /**
         * Only this class changes page: deliverPage, an ids reply, research and resetPage.
         */
        private set

    /** Server pages fetched for the list so far. */
    private var serverPage = 0
    /** Size of the first server page, taken as the server's page size. */
    private var serverPageSize = 0
    /**
     * Cleared by a short or empty server page or by a list error; while it is false, loadPage for
     * a later page does nothing.
     */
    private var hasMore = true
    /** Results gathered for the page being built. */
    private val pending = ArrayList<OrganizationWithPrices>()
    /**
     * The number deliverPage will publish: 1 after a restart, otherwise one past the last
     * delivered page.
     */
    private var buildingPage = 0

    /**
     * Non-null while a list page is in flight; a request for a later page is skipped then, so only
     * one list page is fetched at a time.
     */
    private var listRequest: PlacesRequest? = null
    private var idsRequest: PlacesRequest? = null
    private var pointsRequest: PointsRequest? = null
    private var snippetsRequest: SnippetsRequest? = null

    private var bounds: LatLngBounds? = null
    /**
     * Counted down by resetPage and restored by markHandled; hasRetries needs it above zero.
     */
    private var retries = RETRIES
    /**
     * Set by the first load so that later loads on the same model are ignored.
     */
    private var started = false

    fun results(): LiveData<ArrayList<OrganizationWithPrices>> = results
    fun mapItems(): LiveData<ArrayList<OrganizationBrief>> = mapItems
    fun suggestions(): LiveData<ArrayList<FilterSection>> = suggestions

    fun geoParams() = geo
    fun sortParams() = sort
    fun filterParams() = filter

    /** Nothing to search for: no category and no tag. */
    fun isQueryEmpty() = filter.category == null && filter.tags.tags.isEmpty()

    /** A category, a tag or an order other than the default is chosen. */
    fun isFilterSet() = filter.category != null || filter.tags.tags.isNotEmpty() || sort.tag != null

    /**
     * The category name comes first, then the first tag's title, and finally an empty string.
     */
    fun title(): String = filter.category?.name ?: filter.tags.tags.firstOrNull()?.title ?: ""

    fun selectedTags(): List<ZoonFilterTagObject> = filter.tags.tags

    /** The last page did not reach the end of the results. */
    fun canLoadMore() = hasMore

    /** A search limited to the map area may still be widened to the whole city. */
    fun hasRetries() = retries > 0 && bounds != null

    /**
     * Drops the map area so the next search covers the whole city, and starts paging over.
     */
    fun resetPage() {
        // Each widening uses one retry: with RETRIES = 2, two empty areas in a row can be widened
        // before hasRetries turns false, unless markHandled runs in between.
        retries--
        bounds = null
        page = 0
        hasMore = true
    }

    /** The map points were shown, so a later empty area may be widened again. */
    fun markHandled() {
        retries = RETRIES
    }

    fun applyBounds(bounds: LatLngBounds) {
        this.bounds = bounds
        // The center is stored in geo so that location() follows the map.
        geo.center = bounds.center
    }

    /**
     * Adds the tags (or removes them when remove is set) and searches again.
     */
    fun applyFilters(remove: Boolean, vararg tags: ZoonFilterTagObject) {
        // The list inside filter.tags is changed in place; a tag already present is not added
        // twice, and removing an absent tag changes nothing.
        val selected = filter.tags.tags
        for (tag in tags) {
            if (remove) selected.remove(tag)
            else if (!selected.contains(tag)) selected.add(tag)
        }
        research()
    }

    /**
     * Takes the order, area and filters chosen on the sorting and filters screen and searches
     * again.
     */
    fun applyResult(extras: Bundle?) {
        // A null bundle keeps the query and starts no search.
        extras ?: return
        geo.load(extras)
        sort.load(extras)
        filter.load(extras)
        research()
    }

    /** Asks for suggestions for the typed text. */
    fun search(text: String) {
        // Only the newest text is asked for; the old request is cancelled, and its reply no longer
        // matches snippetsRequest. Suggestions do not use the map area.
        snippetsRequest?.cancel()
        snippetsRequest = SnippetsRequest(this, text).also {
            withQuery(it, false)
            it.invoke()
        }
    }

    /**
     * Page 1 (the default) starts the list over; a later page continues after the last page
     * loaded, whatever number the caller counted. With ids only those places are loaded, and the
     * paging of the list is kept for later.
     */
    fun loadPage(page: Int = 1, vararg ids: String) {
        // Ids take precedence over page; an ids request leaves listRequest, serverPage and pending
        // as they are.
        if (ids.isNotEmpty()) {
            idsRequest?.cancel()
            idsRequest = PlacesRequest(this).withPlaceIds(*ids).also { it.invoke() }
            return
        }
        // Restart: every paging field goes back to its start value, so page 0 or a negative page
        // also counts as page 1.
        if (page <= 1) {
            listRequest?.cancel()
            listRequest = null
            serverPage = 0
            serverPageSize = 0
            hasMore = true
            pending.clear()
            buildingPage = 1
            requestNextServerPage()
        } else if (hasMore && listRequest == null) {
            buildingPage = this.page + 1
            requestNextServerPage()
        }
    }

    /** Loads the map points for the current query. */
    fun reload() {
        pointsRequest?.cancel()
        // The old request is cancelled even for an empty query, and the map points already
        // delivered stay as they are.
        if (isQueryEmpty()) return
        pointsRequest = PointsRequest(this).also {
            withQuery(it, true)
            it.invoke()
        }
    }

    private fun research() {
        // An empty query publishes an empty list instead of asking the server.
        if (isQueryEmpty()) {
            listRequest?.cancel()
            listRequest = null
            pointsRequest?.cancel()
            page = 0
            results.value = ArrayList()
        } else {
            loadPage(1)
            reload()
        }
    }

    private fun requestNextServerPage() {
        // Server pages are counted apart from delivered pages; here each delivered page is built
        // from one server page.
        listRequest = PlacesRequest(this).withPage(serverPage + 1).also {
            withQuery(it, true)
            it.invoke()
        }
    }

    /**
     * City, category, tags with the chosen order and, when asked, the map area.
     */
    private fun withQuery(request: SearchRequest, withBounds: Boolean) {
        request.setCity(geo.city)
        filter.category?.let { request.setCategory(it) }
        // A copy, so adding the sort tag leaves the selected tags unchanged; the order travels to
        // the server as one more search tag.
        val tags = ArrayList(filter.tags.tags)
        sort.tag?.let { tags.add(it) }
        request.addSearchTags(SearchTags(tags), true)
        // With no area set, null is passed. The array holds southwest longitude, southwest
        // latitude, northeast longitude and northeast latitude, in that order.
        if (withBounds) request.setBounds(bounds?.let {
            doubleArrayOf(it.southwest.longitude, it.southwest.latitude, it.northeast.longitude, it.northeast.latitude)
        })
    }

    private fun deliverPage() {
        // Clearing listRequest lets loadPage ask for the next page.
        listRequest = null
        page = buildingPage
        // Each delivered value holds only the results gathered since the last delivery, not the
        // whole list so far.
        results.value = ArrayList(pending)
        pending.clear()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(request: ApiRequest, obj: Any?) {
        when {
            request === listRequest -> {
                val list = (obj as? List<OrganizationWithPrices>) ?: emptyList()
                // The first page sets the page size. For example, if it brings 20 results, a later
                // page of 12 is shorter and ends the list, while a later page of exactly 20 keeps
                // hasMore true.
                serverPage++
                if (serverPage == 1) serverPageSize = list.size
                pending.addAll(list)
                // A short or empty server page is the last one.
                if (list.isEmpty() || list.size < serverPageSize) hasMore = false
                deliverPage()
            }
            request === idsRequest -> {
                idsRequest = null
                // Results by ids count as page 1 but leave the list's paging fields untouched.
                page = 1
                results.value = ArrayList((obj as? List<OrganizationWithPrices>) ?: emptyList())
            }
            request === pointsRequest -> {
                pointsRequest = null
                mapItems.value = ArrayList((obj as? List<OrganizationBrief>) ?: emptyList())
            }
            request === snippetsRequest -> {
                snippetsRequest = null
                // Suggestions are delivered as the reply gives them, without a copy.
                suggestions.value = (obj as? ArrayList<FilterSection>) ?: ArrayList()
            }
        }
    }

    override fun onError(request: ApiRequest, error: Throwable?, obj: Any?) {
        when {
            // A page past the end, or a failure after the retries: the list ends here.
            request === listRequest -> {
                // deliverPage still runs, so page advances and observers get whatever pending
                // holds, possibly an empty list.
                hasMore = false
                deliverPage()
            }
            request === idsRequest -> idsRequest = null
            request === pointsRequest -> pointsRequest = null
            request === snippetsRequest -> snippetsRequest = null
        }
    }

    /**
     * Reads the city, category, tags and order. The first load of a non-empty query starts the
     * search, so the list fills even before the map reports its area.
     */
    override fun load(vararg bundle: Bundle?): BundleLoader {
        // A model that lives on (e.g. after a rotation) already holds the newest query.
        if (started) return this
        started = true
        // Saved state is newer than the intent that opened the screen, so it wins when present.
        val saved = bundle.lastOrNull { it?.getBoolean(SavedKey, false) == true }
        // Without a saved bundle, every given bundle is read in order, and each parameter object
        // takes the values its keys provide.
        val sources = if (saved != null) arrayOf(saved) else bundle
        geo.load(*sources)
        sort.load(*sources)
        filter.load(*sources)
        if (!isQueryEmpty()) research()
        return this
    }

    override fun serialize(bundle: Bundle?): Bundle {
        // Writes geo, then sort, then filter into one bundle, and marks it so that a later load
        // prefers it over the intent.
        return filter.serialize(sort.serialize(geo.serialize(bundle))).apply { putBoolean(SavedKey, true) }
    }

    override fun onCleared() {
        listRequest?.cancel()
        idsRequest?.cancel()
        pointsRequest?.cancel()
        snippetsRequest?.cancel()
        super.onCleared()
    }

    companion object {
        /**
         * How many times in a row an empty map-area search may be widened to the whole city.
         */
        private const val RETRIES = 2
        private const val SavedKey = "SearchModel.Saved"
    }
}
