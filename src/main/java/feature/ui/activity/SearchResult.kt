/*
 * Shows search results on a map and list, driven by a search field whose suggestions are filter
 * sections that become removable tag chips in a horizontal strip. Typing schedules a delayed
 * FillAdapter message that calls viewModel.search; the suggestions LiveData reaches
 * filtersObserver, which either fills the dropdown or applies the first section when a search was
 * requested early. Picking a section posts SetTail and AddView messages; AddView builds chips and
 * calls applyFilters, after which resultsObserver and mapItemsObserver push data into mapFragment.
 * The LiveData observers are registered in onCreate and removed in onDestroy, and the slide
 * observer is added in onStart and removed in onStop.
 */
package feature.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.error.NullableFlag
import app.location.LocationThread
import com.crashlytics.android.Crashlytics
import core.UiEvent
import app.action.Message2
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.map.commands.PageRequest
import feature.analytics.map.MapBoundsChange
import feature.analytics.map.SearchIdsChange
import feature.analytics.map.SearchListStateChange
import feature.analytics.map.SearchStatus
import feature.analytics.map.SearchStatusAction
import feature.events.TickEvent
import feature.navigation.SearchSortingFiltersScreen
import feature.extension.geo.ZoonClusterItem
import feature.list.PlaceWithPricesItem
import feature.e.scroll.SharedObservable
import feature.ui.fragment.impl.ListChangeListener
import feature.ui.fragment.impl.PlaceDetailsViewModel
import java.util.ArrayList
import java.util.Observable
import java.util.Observer
import ru.albetro.app.R
import ru.albetro.data.filter.FilterSection
import ru.albetro.data.filter.ZoonFilterTagObject
import ru.albetro.data.organization.OrganizationBrief
import ru.albetro.data.organization.OrganizationWithPrices

class SearchResult : MapListActivity<SearchModel, PlaceWithPricesItem>(), AdapterView.OnItemClickListener, Handler.Callback, View.OnClickListener, ListChangeListener {

    /**
     * Receives a Float from SharedObservable and slides the search bar and chip strip up as that
     * value falls below 0.2 and 0.3; it only moves them while viewModel.canLoadMore() is true.
     */
    private val sheetSlideObserver = object : Observer {
        override fun update(o: Observable?, arg: Any?) {
            if (viewModel.canLoadMore()) {
                // Clamped to 0..filterHeight; with filterHeight 100 and arg 0.1, (1 - 0.5) * 100
                // gives 50, so the bar moves up 50; any arg of 0.2 or more gives 0 and arg 0 gives
                // the full 100.
                val translateY = Math.max(0f, Math.min(filterHeight, ((1 - (arg as Float).toDouble() / 0.2) * filterHeight).toFloat()))
                searchLayout?.animate()?.translationY(-translateY)?.setDuration(0)?.start()

                if (scrollContainer?.visibility == View.VISIBLE) {
                    // Uses a 0.3 divisor and twice the offset; with arg 0.15 and filterHeight 100
                    // the value is 50 and the strip moves up 100.
                    val translateScrollY = Math.max(0f, Math.min(filterHeight, ((1 - (arg.toDouble() / 0.3)) * filterHeight).toFloat()))
                    scrollContainer?.animate()?.translationY(-2 * translateScrollY)?.setDuration(0)?.start()
                }
            }
        }
    }

    override val layoutId = R.layout.activity_search_places

    override val modelClass = SearchModel::class.java

    private var searchLayout: View? = null
    private var searchField: AutoCompleteTextView? = null

    private var scrollContainer: View? = null
    private var scrollContent: ViewGroup? = null
    private var scrollView: HorizontalScrollView? = null

    private var rightButton: View? = null
    private var leftIcon: View? = null

    private var rightButtonLabel: View? = null
    private var rightButtonIcon: View? = null

    /**
     * Set when the IME search key is pressed before any suggestions exist; filtersObserver clears
     * it and applies the first section it receives.
     */
    private var pendingSearch: Boolean = false
    /**
     * Keeps the search-field tap event to one send per activity instance.
     */
    private var searchFieldFocused: Boolean = false

    /**
     * Read from the search_filters_h dimension in onCreate; until then every slide offset clamps
     * to 0.
     */
    private var filterHeight = 0f

    /**
     * The ordinals serve as Message.what for messageHandler, and handleMessage turns them back
     * into values through values()[what].
     */
    private enum class SearchMessageType {
        FillAdapter,
        AddView,
        SetTail
    }

    private val initialRetries = 3
    /**
     * Each empty map result decrements this while showing the not-found message; non-empty map
     * items and TickEvent reset it to initialRetries.
     */
    private var retriesLeft = initialRetries

    /**
     * Every check uses a strict greater-than, so a query needs at least 3 characters before it is
     * searched or submitted.
     */
    private val minQueryLength = 2

    /**
     * Routes the delayed messages to handleMessage on this activity.
     */
    private val messageHandler = Handler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val model = viewModel

        val detailsModel = ViewModelProvider(this).get(PlaceDetailsViewModel::class.java)
        // Centers the details map on the device position only when one is known and the geo params
        // are nearby; otherwise it uses the model's stored location.
        detailsModel.state.centerIn = (if (LocationThread.getLatLng()
                        != null && model.geoParams().isNearby()) LocationThread.getLatLng() else model.geoParams().location())
        // Top map padding is twice the filter strip height.
        detailsModel.state.mapPaddingTop = resources.getDimension(R.dimen.search_filters_h).toInt() * 2

        filterHeight = resources.getDimension(R.dimen.search_filters_h)

        searchLayout = findViewById(R.id.searchLayout)
        leftIcon = findViewById(R.id.leftIcon)
        rightButton = findViewById(R.id.rightButton)
        rightButtonLabel = rightButton?.findViewById(android.R.id.icon1)
        rightButtonIcon = rightButton?.findViewById(android.R.id.icon2)
        searchField = findViewById(android.R.id.input)

        scrollContainer = findViewById(R.id.scrollContainer)

        // The chip strip stays hidden until the first tag view is added.
        scrollContainer?.visibility = View.GONE

        scrollContent = findViewById(R.id.scrollContent)
        scrollView = findViewById(R.id.scrollView)

        // Threshold 0 lets showDropDown work at any length; the real length gate is minQueryLength
        // in the listeners.
        searchField?.threshold = 0

        searchField?.onItemClickListener = this

        searchField?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                Log.d("SearchResult", "afterTextChanged + $s")
                // Debounce: each edit cancels the pending search and reschedules it 250 ms later.
                // Typing "caf" then "cafe" within 250 ms sends one search, for "cafe". Texts of 2
                // characters or fewer clear the current suggestions instead.
                messageHandler.removeMessages(SearchMessageType.FillAdapter.ordinal)
                if (s.length > minQueryLength) {
                    messageHandler.sendEmptyMessageDelayed(SearchMessageType.FillAdapter.ordinal, 250)
                } else if (searchField?.adapter != null) {
                    (searchField?.adapter as AutoCompleteAdapter).clear()
                }
                // The label and icon are shown in turn; the rightButton click handler reads the
                // label's visibility to decide between opening filters and clearing text.
                rightButtonLabel?.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
                rightButtonIcon?.visibility = if (s.isNotEmpty()) View.GONE else View.VISIBLE
            }
        })
        searchField?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val l = searchField?.editableText?.length ?: 0
                if (l > minQueryLength) {

                    // If suggestions are already loaded, the first one is taken as if it were
                    // clicked; otherwise the choice waits in pendingSearch for the next
                    // suggestions update.
                    if (searchField?.adapter is AutoCompleteAdapter && !(searchField?.adapter as AutoCompleteAdapter).isEmpty) {
                        onItemClick(null, null, 0, 0)
                    } else {
                        pendingSearch = true
                    }
                }
            }
            // Returning false leaves the default editor action handling in place.
            false
        }

        searchField?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (!searchFieldFocused) {
                    searchFieldFocused = true
                    EventTracker(AnalyticsEvent.map_list_did_tap_search_field)
                            .send()
                }
                // On focus, the dropdown reopens only for queries long enough to have been
                // searched; failures from showDropDown are printed and ignored.
                if ((searchField?.length() ?: 0) > minQueryLength) {
                    try {
                        searchField?.showDropDown()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // Losing focus drops any debounced search that has not run yet.
                messageHandler.removeMessages(SearchMessageType.FillAdapter.ordinal)
            }
        }
        rightButton?.setOnClickListener {
            // A hidden label means the field is empty, so the button opens the sorting and filters
            // screen with the current params; otherwise it clears the text.
            if (rightButtonLabel?.visibility == View.GONE) {
                SearchSortingFiltersScreen(model.geoParams(), model.sortParams(), model.filterParams()).post()
            } else searchField?.setText("")
        }

        // Bound to this activity's lifecycle, and also removed explicitly in onDestroy.
        model.results().observe(this, resultsObserver)
        model.mapItems().observe(this, mapItemsObserver)
        model.suggestions().observe(this, filtersObserver)

        if (model.isFilterSet()) {
            toolbarGroup?.findViewById<View>(R.id.logo)?.visibility = View.GONE
            supportActionBar?.title = model.title()
        }

        // An empty query opens the field with a forced keyboard; otherwise the list is put into
        // its preview state.
        if (model.isQueryEmpty()) {
            openSearchField(true)
        } else SearchListStateChange(SearchListStateChange.SearchListState.Preview).post()
    }

    override fun onDestroy() {
        val model = viewModel

        model.results().removeObserver(resultsObserver)
        model.mapItems().removeObserver(mapItemsObserver)
        model.suggestions().removeObserver(filtersObserver)

        super.onDestroy()
    }

    /**
     * Also called directly with null views and position 0 from the IME search action. SetTail
     * fires after 100 ms, before AddView at 250 ms, so the text settles before chips are built and
     * filters are applied.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        messageHandler.removeMessages(SearchMessageType.FillAdapter.ordinal)
        messageHandler.removeMessages(SearchMessageType.SetTail.ordinal)

        val adapter = searchField?.adapter

        val filterSection = if (adapter is AutoCompleteAdapter) adapter.getItem(position) else null

        val m = Message()
        m.what = SearchMessageType.AddView.ordinal
        // Without an AutoCompleteAdapter item the method throws here, before any message is
        // scheduled.
        m.obj = filterSection ?: throw NullPointerException()
        messageHandler.sendMessageDelayed(m, 250)

        // setText runs the TextWatcher, so a tail longer than 2 characters schedules a new
        // suggestion search.
        searchField?.setText(filterSection.tail)
        if (filterSection.tail.isNotEmpty()) {
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(SearchMessageType.SetTail.ordinal, filterSection.tail), 100)
        } else {
            hideKeyboard()
        }
    }

    /**
     * Each row caches its TextView under R.string.tag_key, so recycled rows skip findViewById.
     */
    private inner class AutoCompleteAdapter(list: ArrayList<FilterSection>, context: Context) : ArrayAdapter<FilterSection>(context, R.layout.list_item_filter, list) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val vh: TextView
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_filter, parent, false)
                vh = view.findViewById<TextView>(android.R.id.text1)!!
                view.setTag(R.string.tag_key, vh)
            } else {
                view = convertView
                vh = view.getTag(R.string.tag_key) as TextView
            }
            // Positions past the item count show empty text instead of failing.
            val title = if (position < count) getItem(position)?.title else null
            vh.text = title
            return view
        }
    }

    override fun handleMessage(m: Message): Boolean {
        when (SearchMessageType.values()[m.what]) {
            SearchMessageType.SetTail -> {
                searchField?.setText(m.obj?.toString())
                // Places the cursor after the restored tail so typing continues at the end.
                searchField?.setSelection(m.obj?.toString()?.length ?: 0)
            }
            SearchMessageType.FillAdapter -> {
                // Searches with the field's current text, which can differ from the text that
                // scheduled the message.
                viewModel.search(searchField?.editableText?.toString() ?: ("null"))
            }
            SearchMessageType.AddView -> {
                val section = m.obj as FilterSection
                val tags = section.tags
                // Holds type and title only for tags that produced a new chip, so duplicates are
                // left out of the analytics event.
                val params = ArrayList<Pair<String, String>>(tags.size)
                for (tag in tags) {
                    val tagView = createTagView(tag)
                    if (tagView != null) {
                        // Inserting at index 0 puts the newest chips first.
                        scrollContent?.addView(tagView, 0)
                        params.add(Pair(tag.type, tag.title))
                    }
                }

                val e = EventTracker(AnalyticsEvent.srch_did_tap_tag)
                for ((first, second) in params) {
                    e.addParam(first, second)
                }
                e.send()

                if ((scrollContent?.childCount ?: 0) > 0) {
                    scrollContainer?.visibility = View.VISIBLE
                } else scrollView?.smoothScrollTo(0, 0)
                rightButton?.visibility = View.VISIBLE

                // Applies every tag in the section, including duplicates that got no chip. The
                // flag is false here and for geo-tag taps, and true when a chip is removed.
                viewModel.applyFilters(false, *tags.toTypedArray())
            }
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1005 with RESULT_OK clears the selected marker and hands the returned
        // extras to the model.
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            mapFragment?.deselectMarker(false, true)

            viewModel.applyResult(data?.extras)
        }
    }

    /**
     * The cut control removes its chip; a tap on the chip itself only re-applies a geo tag and
     * restores the full alpha that handleAction lowers after a map move.
     */
    override fun onClick(v: View) {

        // if cut button is clicked...
        if (v.id == android.R.id.cut) {

            // remove tag from filters and trigger search
            val vh = v.getTag(R.string.tag_vh) as View
            // The cut view's tag_vh holds the chip root set in createTagView.
            scrollContent?.removeView(vh)

            viewModel.applyFilters(true, vh.getTag(R.string.tag_object) as ZoonFilterTagObject)

            //remove views if needed (no filters)
            if (scrollContent?.childCount == 0) {
                scrollContainer?.visibility = View.GONE

                // With no chips and no filter left, the right button is hidden and the field is
                // reopened for a new query.
                if (!viewModel.isFilterSet()) {
                    rightButton?.visibility = View.GONE
                    openSearchField()
                }
            }
        } else {
            val tag = v.getTag(R.string.tag_object) as ZoonFilterTagObject

            if (tag.isGeo) {
                v.alpha = 1f
                viewModel.applyFilters(false, tag)
            }
        }
    }

    /**
     * Returns null when an equal tag already has a chip, comparing with equals. Otherwise it
     * inflates a chip that stores the tag, routes both chip and cut clicks to onClick, and fades
     * it in over 250 ms.
     */
    private fun createTagView(tag: ZoonFilterTagObject): View? {
        var isDuplicate = false

        if (scrollContent?.childCount != 0) {
            for (i in 0 until (scrollContent?.childCount ?: 0)) {
                val o = scrollContent?.getChildAt(i)?.getTag(R.string.tag_object) as? ZoonFilterTagObject
                // The flag is overwritten on each pass, but the break keeps it true once a match
                // is found.
                isDuplicate = o == tag
                if (isDuplicate) {
                    Log.e(SearchResult::class.java.simpleName, "Duplicate of " + tag.title)
                    break
                }
            }
        }

        var v: View? = null

        if (!isDuplicate) {
            v = LayoutInflater.from(this).inflate(R.layout.view_filter_tag, scrollContent, false)
            val tv = v.findViewById<TextView>(android.R.id.text1)!!
            tv.text = tag.title
            v.setTag(R.string.tag_object, tag)
            v.findViewById<View>(android.R.id.cut)!!.setTag(R.string.tag_vh, v)
            v.findViewById<View>(android.R.id.cut)!!.setOnClickListener(this)
            v.setOnClickListener(this)

            v.alpha = 0f
            v.animate().alpha(1f).setDuration(250).start()

            Log.v(SearchResult::class.java.simpleName, "Add new tag [" + tag.title + "]")
        }

        return v
    }

    private fun hideKeyboard() {
        // If leftIcon takes focus, the field loses it and its focus listener cancels any pending
        // search before the keyboard is hidden.
        leftIcon?.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(searchField?.windowToken, 0)
    }

    /**
     * From onCreate the keyboard is forced with toggleSoftInput; other callers ask for it on the
     * field with showSoftInput.
     */
    private fun openSearchField(initiatedFromOutside: Boolean = false) {
        rightButton?.visibility = View.GONE
        searchField?.requestFocus()

        if (initiatedFromOutside) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        } else (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(searchField, 0)
    }

    /**
     * Empty pages either stop the loading indicator (page above 1) or clear the list. A single
     * result on the first page opens that organization directly. Otherwise the organizations are
     * converted to list items.
     */
    private val resultsObserver = androidx.lifecycle.Observer<ArrayList<OrganizationWithPrices>> { organizations ->
        if (organizations.isEmpty()) {
            if (viewModel.page > 1) mapFragment?.updateLoading(false)
            else mapFragment?.clearList()
        } else if (organizations.size == 1 && viewModel.page <= 1) {
            mapFragment?.showOrganization(organizations[0])
        } else {
            val items = ArrayList<PlaceWithPricesItem>(organizations.size)
            try {
                // A conversion that throws stops the loop, so items keeps only the entries built
                // before it.
                for (org in organizations) items.add(PlaceWithPricesItem(org))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val map = mapFragment

            // `organizations` has at least two entries here, so `items` is empty only when the first
            // conversion failed.
            if (items.isEmpty() && map != null && map.itemCount == 0) SearchListStateChange(SearchListStateChange.SearchListState.Hide).post()
            else if (items.isEmpty()) {
                val e = EventTracker(AnalyticsEvent.srch_did_reach_search_result_end)
                e.addParam("results_count", mapFragment?.itemCount)
                e.send()
            }

            // The last argument needs all three: more than 10 items in total, an empty eventBus,
            // and canLoadMore. For example, 8 new plus 5 shown gives 13, which passes the size
            // test.
            mapFragment?.updateItems(
                    mapFragment?.eventBus?.isEmpty() == true,
                    !(mapFragment?.eventBus.isNullOrEmpty() && viewModel.page != 1),
                    items, items.size + (mapFragment?.itemCount ?: 0) > 10 && mapFragment?.eventBus?.isEmpty() ?: false && viewModel.canLoadMore()
            )
        }
    }

    /**
     * Empty map items reset the page and reload while the model has retries and more pages.
     * Otherwise they show a not-found message, fit the bounds, mark the result handled and hide
     * the list. Non-empty items reset the retry counter and fit the map to their clusters.
     */
    private val mapItemsObserver = androidx.lifecycle.Observer<ArrayList<OrganizationBrief>> { items ->
        val model = viewModel

        if (items.isEmpty()) {
            if (model.hasRetries() && model.canLoadMore()) {
                model.resetPage()
                updateResults(true)
            } else {
                // Post-decrement: starting at 3, the message is shown on three consecutive empty
                // results (3, 2, 1) and stops at 0 until a reset.
                if (retriesLeft-- > 0)
                    Message2("Не найдено ни одного места по заданным фильтрам").post()

                mapFragment?.fitBoundsToItems(false)

                model.markHandled()

                SearchListStateChange(SearchListStateChange.SearchListState.Hide).post()
            }
        } else {
            retriesLeft = initialRetries

            // Each OrganizationBrief must have a non-null location here, or the !! throws.
            mapFragment?.fitBoundsToItems(!model.canLoadMore(), *items.map { ZoonClusterItem(it.id, it.isOpen, it.location!!) }.toTypedArray())

            model.markHandled()
        }
    }

    /**
     * The list is cleared on reload unless the list reported that it left the screen.
     */
    override fun onChanged(leftScreen: Boolean) {
        updateResults(scroll = false, clearList = !leftScreen)
    }

    /**
     * Syncs the chips with the model's selected tags, which the filters screen may have changed. A
     * TickEvent is posted after a change so handleAction reloads the results.
     */
    override fun onResume() {
        super.onResume()

        val tags = viewModel.selectedTags()

        if (tags.isEmpty()) {
            if ((scrollContent?.childCount ?: 0) > 0) {
                scrollContent?.removeAllViews()
                scrollContainer?.visibility = View.GONE

                if (!viewModel.isFilterSet()) {
                    rightButton?.visibility = View.GONE
                }

                TickEvent().post()
            }
        } else {
            // count of selected tags that have no view yet
            var missing = tags.size

            // Walking backward keeps the indexes of unvisited children valid while chips are
            // removed.
            for (i in (scrollContent?.childCount ?: 0) - 1 downTo 0) {
                val child = scrollContent?.getChildAt(i)
                val isSelected = child != null && tags.any { it == child.getTag(R.string.tag_object) as ZoonFilterTagObject? }

                if (!isSelected) scrollContent?.removeView(child)
                else missing--
            }

            // Example: tags [A, B, C] and chips [A, D] remove D and leave missing at 2. Because
            // the count of 1 differs from 3, all three tags go through createTagView; A returns
            // null as a duplicate, and B and C are added at the front.
            if (missing > 0) {
                if (scrollContent?.childCount != tags.size) {
                    for (tagView in tags.asSequence().map { createTagView(it) }.filter { it != null }) {
                        scrollContent?.addView(tagView, 0)
                    }
                }

                scrollContainer?.visibility = View.VISIBLE
                scrollView?.smoothScrollTo(0, 0)

                TickEvent().post()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Registers for list changes that reach onChanged; the slide observer is paired with the
        // removal in onStop.
        mapFragment?.addListener(this)

        EventTracker(ScreenName.scr_search).send()

        SharedObservable.addObserver(sheetSlideObserver)
    }

    override fun onStop() {
        super.onStop()

        SharedObservable.removeObserver(sheetSlideObserver)
    }

    /**
     * Consumes only an ACTION_UP that lands inside the search bar but outside the chip strip,
     * tested against global rects in raw screen coordinates.
     */
    override fun isClickConsumed(ev: MotionEvent): Boolean {
        var clicked = false

        if (ev.action == MotionEvent.ACTION_UP) {
            val area = Rect()
            scrollContainer?.getGlobalVisibleRect(area)

            if (!area.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                searchLayout?.getGlobalVisibleRect(area)

                if (area.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    clicked = true
                }
            }
        }

        return clicked
    }

    /**
     * MapBoundsChange applies the bounds and reloads. When visible is false it also dims geo chips
     * to 0.5 and sends a map-move event. The other handled events do extra work before, or instead
     * of, calling super.
     */
    override fun handleAction(arg: UiEvent) {
        if (arg is MapBoundsChange) {
            if (arg.bounds != null) {
                viewModel.applyBounds(arg.bounds)
                updateResults(true, arg.visible)

                if (!viewModel.isQueryEmpty()) runOnUiThread { hideKeyboard() }
            }

            if (!arg.visible) for (i in 0 until (scrollContent?.childCount ?: 0)) {
                var v: View? = null
                // apply stores the child in v while its tag is read, so the alpha change hits the
                // same view.
                val tag = scrollContent?.getChildAt(i)?.apply { v = this }?.getTag(R.string.tag_object) as? ZoonFilterTagObject
                if (tag?.isGeo == true && v != null) {
                    v?.alpha = 0.5f
                }
            }

            if (!arg.visible) {
                EventTracker(AnalyticsEvent.map_list_did_map_move).send()
            }
        } else if (arg is SearchIdsChange) {
            if (!viewModel.isQueryEmpty()) runOnUiThread { hideKeyboard() }
            super.handleAction(arg)
        } else if (arg is PageRequest) {
            if (viewModel.canLoadMore()) {
                val page = arg.position

                val e = EventTracker(AnalyticsEvent.srch_did_next_page)
                e.addParam("page_number", page)
                e.send()

                viewModel.loadPage(page)
            }
            super.handleAction(arg)
        } else if (arg is NullableFlag) {
            // NullableFlag reaches the base handler only while a query is set.
            if (!viewModel.isQueryEmpty()) super.handleAction(arg)
        } else if (arg is TickEvent) {
            // Resets the not-found counter; the reload waits until the map reports ready.
            retriesLeft = initialRetries

            if (isMapReady == true) {
                updateResults(true)
            }
        } else super.handleAction(arg)
    }

    /**
     * An empty query hides and clears the list and reclusters the map. Otherwise it loads a page
     * for the ids in eventBus, posts a START status, and reloads when scroll is true. The preview
     * state is skipped when eventBus holds exactly one id or clearList is false.
     */
    private fun updateResults(scroll: Boolean, clearList: Boolean = true) {
        val model = viewModel

        if (model.isQueryEmpty()) {
            SearchListStateChange(SearchListStateChange.SearchListState.Hide).post()

            mapFragment?.reclusterOnLayout()

            mapFragment?.clearList()
        } else {
            if (mapFragment?.eventBus?.size != 1 && clearList) SearchListStateChange(SearchListStateChange.SearchListState.Preview).post()

            if (mapFragment != null) model.loadPage(ids = *mapFragment!!.eventBus.toTypedArray())

            SearchStatusAction(SearchStatus.START).post()

            if (scroll) viewModel.reload()
        }
    }

    private val filtersObserver = androidx.lifecycle.Observer<ArrayList<FilterSection>> { filterSections ->
        if (pendingSearch) {
            pendingSearch = false

            // The first section is applied; an update with no section leaves nothing to apply.
            val section = filterSections.firstOrNull() ?: return@Observer
            // Follows the same order as onItemClick: the tail is restored at once, chips and
            // filters come 250 ms later, and the keyboard closes when there is no tail.
            var m = Message()
            m.what = SearchMessageType.SetTail.ordinal
            m.obj = section.tail
            messageHandler.sendMessage(m)

            m = Message()
            m.what = SearchMessageType.AddView.ordinal
            m.obj = section
            messageHandler.sendMessageDelayed(m, 250)

            if (section.tail.isEmpty()) {
                hideKeyboard()
            }
        } else {
            // Each update gets a new adapter over the received list; a failing showDropDown is
            // logged to Crashlytics rather than thrown.
            if (searchField != null) searchField?.setAdapter(AutoCompleteAdapter(filterSections, this))
            try {
                searchField?.showDropDown()
            } catch (e: Exception) {
                Crashlytics.logException(e)
            }
        }
    }
}
