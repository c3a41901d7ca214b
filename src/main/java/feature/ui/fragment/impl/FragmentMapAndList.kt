/*
 * Hosts a Google map with a slide-over results list and a single-organization card, and lets the
 * user drag the list by hand. Results sit in one FastAdapter built from three sections in this
 * order: a SearchHeaderItem row, the result items, and a loading row. List updates arrive through
 * dispatch() events and the public update methods, and are posted to the view so they run on the
 * UI thread after layout. dispatchTouchEvent() intercepts gestures on the list area, moving the
 * list (or the card) and deciding between show, hide and tap; ObservableStringList changes reach
 * onChanged() and are relayed to registered child listeners.
 */
package feature.ui.fragment.impl

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.FragmentEvent
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import feature.analytics.commands.MapCommand
import feature.analytics.map.SearchEmptyChange
import feature.analytics.map.SearchIdsChange
import feature.analytics.map.SearchListStateChange
import feature.analytics.map.SearchStatus
import feature.analytics.map.SearchStatusAction
import feature.events.PlaceEvent
import feature.analytics.EventTracker
import feature.analytics.AnalyticsKeys
import feature.loading.LoadingAdapter
import feature.decoration.DividerItemDecoration
import feature.decoration.ExtendedDividerItemDecoration
import feature.list.BasePlaceItem
import feature.list.SearchHeaderItem
import feature.organization.holder.OrganizationPriceHolder
import feature.ui.view.layout.animate.AnimationTarget
import feature.ui.view.layout.animate.SearchListWithAnimation
import ru.albetro.app.R
import ru.albetro.data.organization.OrganizationDetails

open class FragmentMapAndList<ListItem : BasePlaceItem<*, *>> : FragmentGoogleMaps(),
    TouchEventListener,
    View.OnClickListener,
    ListChangeListener {
    /**
     * When true, downward drags and taps are ignored and releasing a downward drag does not hide
     * the target.
     */
    private var locked = false
    private val headerSection = ItemAdapter<ListItem>()
    private val footerSection = ItemAdapter<SearchHeaderItem>()
    private val progressSection = LoadingAdapter(instanceId)
    /**
     * Backing copy of the results; it can differ from headerSection, since updateItems() changes
     * it only when addItems is set.
     */
    val items = ArrayList<ListItem>()
    val eventBus = ObservableStringList()
    private val childListeners = arrayListOf<ListChangeListener>()
    private lateinit var adapter: FastAdapter<GenericItem>
    private lateinit var showListButton: View
    private lateinit var list: SearchListWithAnimation
    private var organizationStub: OrganizationPriceHolder? = null

    private var selectedOrganization: OrganizationDetails? = null
    /**
     * Raw Y of the previous touch sample, used to compute per-move deltas; NaN when no drag is
     * tracked.
     */
    private var touchStartY = Float.NaN
    /**
     * Raw Y of the ACTION_DOWN; it is not updated on moves, so the distance to it measures total
     * travel for tap detection.
     */
    private var lastTouchY = Float.NaN
    /**
     * Direction of the last non-zero move; null before any movement or after a zero-delta sample.
     */
    private var movingUp: Boolean? = null
    private var pressedView: View? = null

    /**
     * Counts only results, not the header or loading rows.
     */
    val itemCount: Int
        get() = headerSection.adapterItemCount

    fun clearList() {
        view?.post {
            showOrganization(null)
            items.clear()
            footerSection.clear()
            headerSection.removeRange(0, itemCount)
            updateLoading(false)
            // The list is empty now, and so the button is hidden.
            showListButton.visibility = View.GONE
        }
    }

    /**
     * Two posts: the list is rebound first, and 150 ms later, once laid out, the loading row is
     * added if the last result is not fully visible. Example: 10 results give last index 9; if
     * position 5 is the last fully visible one, 9 > 5 shows the loading row.
     */
    fun scheduleListUpdate() {
        view?.post {
            showOrganization(null)
            headerSection.setNewList(items)
        }
        view?.postDelayed({
            // Show the loading item only when the list does not fit completely on screen
            updateLoading(
                headerSection.adapterItemCount - 1 >
                    (list.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
            )
        }, 150)
    }

    /**
     * Keeps the show-list button in step with every adapter change, whatever its kind.
     */
    private val adapterObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            updateShowListButton()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            updateShowListButton()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            updateShowListButton()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            updateShowListButton()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            updateShowListButton()
        }

        private fun updateShowListButton() {
            // Only results count; the header and loading rows are no reason to show the list.
            showListButton.visibility = if (itemCount > 0) View.VISIBLE else View.GONE
        }
    }

    @get:LayoutRes
    override val layoutId get() = R.layout.fragment_maps_and_list

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs before the observer is removed, but clearList() only posts its work, so the button
        // update it triggers comes later.
        clearList()
        adapter.unregisterAdapterDataObserver(adapterObserver)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A gesture counts as a tap while the finger stays within 25 px vertically of where it
        // went down; NaN before a gesture makes this false.
        val isOnYAxis = Math.abs(lastTouchY - ev.rawY) <= 25
        val rawY = ev.rawY
        var result = false

        if (ev.action == MotionEvent.ACTION_DOWN) {
            val location = IntArray(2)
            list.getLocationOnScreen(location)

            // A press below the list's top edge starts tracking; a press above it, on the map,
            // hides the list and leaves lastTouchY NaN so the rest of that gesture passes through.
            lastTouchY = if (location[1] < ev.rawY) {
                touchStartY = rawY
                movingUp = null
                pressedView?.isPressed = false
                // Converts the raw Y into list coordinates by subtracting the list's screen top,
                // so the row under the finger shows as pressed.
                pressedView = list.findChildViewUnder(ev.rawX, ev.rawY - location[1])
                pressedView?.isPressed = true
                touchStartY
            } else {
                list.setState(SearchListStateChange.SearchListState.Hide)
                Float.NaN
            }
        } else if (!lastTouchY.isNaN()) {
            val searchLocked = isSearchLocked()
            val state = list.currentState
            // The list is dragged only while visible and scrolled to its first row (or empty);
            // otherwise moves belong to the RecyclerView's own scrolling.
            val dragging = !searchLocked &&
                state != SearchListStateChange.SearchListState.HideDone &&
                state != SearchListStateChange.SearchListState.Hide &&
                (
                    headerSection.adapterItemCount == 0 || (list.layoutManager as LinearLayoutManager)
                        .findFirstCompletelyVisibleItemPosition() == 0
                )
            if (searchLocked || dragging) {
                val target = (if (searchLocked) organizationStub else list) as AnimationTarget
                when (ev.action) {
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        if (dragging) {
                            // No direction or a tap-sized movement: the event is not consumed, so
                            // children see a normal release; a cancel still hides the target.
                            if (movingUp == null || isOnYAxis) {
                                if (ev.action == MotionEvent.ACTION_CANCEL) target.hide()
                                result = false
                            } else {
                                // A release after a real drag snaps the target by its last
                                // direction: up shows it, down hides it.
                                if (movingUp!!) {
                                    target.show()
                                } else if (!locked) {
                                    target.hide()
                                }
                                result = true
                            }
                        } else if (isOnYAxis) {
                            result = false
                        } else {
                            target.hide()
                            result = true
                        }
                        touchStartY = Float.NaN
                        lastTouchY = Float.NaN
                    }
                    MotionEvent.ACTION_MOVE -> {
                        result = true
                        // The delta is measured from the previous sample, not from the press
                        // point, since touchStartY is overwritten on every move.
                        val dTouchY = rawY - touchStartY
                        touchStartY = rawY
                        if (dTouchY != 0f) {
                            movingUp = dTouchY < 0
                            // list.y - list.top is the current translation; if the move would take
                            // it above zero, the list is pinned at its top. Example: translation
                            // 10 and delta -15 give -5, so it pins at 0, and upward moves then
                            // pass through so the list scrolls its content.
                            if (dragging && (list.y - list.top + dTouchY < 0f)) {
                                // The list reached its top position: pin it there
                                target.animate().translationY(0f).setDuration(0).start()
                                target.move()
                                if (movingUp!!) result = false
                            } else if (searchLocked) {
                                result = false
                            } else if ((touchStartY != Float.NaN) && !locked) {
                                target.animate().translationYBy(dTouchY).setDuration(0).start()
                                target.move()
                            }
                        } else {
                            movingUp = null
                        }
                    }
                    else -> result = false
                }
            } else {
                // Tracking the finger here keeps the first delta small when dragging begins
                // mid-gesture, avoiding a jump.
                if (ev.action == MotionEvent.ACTION_MOVE) touchStartY = rawY
                result = false
            }
        } else {
            result = false
        }
        // A cancel is rewritten as an up, so the cleanup below also runs for cancelled gestures.
        if (ev.action == MotionEvent.ACTION_CANCEL) ev.action = MotionEvent.ACTION_UP
        if (ev.action == MotionEvent.ACTION_UP) {
            // Only a tap-sized gesture clicks the pressed row; a drag clears the press without
            // clicking.
            if (isOnYAxis && !locked) {
                pressedView?.performClick()
            }
            pressedView?.apply { isPressed = false }
            pressedView = null
        }
        return result
    }

    override fun onResume() {
        super.onResume()
        eventBus.addListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Child listeners are dropped on every pause, so children must register again via
        // addListener() after resuming.
        childListeners.clear()
        eventBus.removeListener(this)
    }

    fun updateLoading(loadMore: Boolean) {
        if (loadMore) {
            progressSection.addLoadingItem()
        } else {
            progressSection.clear()
        }
        // Ensures exactly one SearchHeaderItem row exists whether or not the loading row is shown.
        if (footerSection.adapterItemCount == 0) footerSection.add(SearchHeaderItem())
    }

    override fun onClick(v: View) {
        if (v.id == R.id.showList) {
            EventTracker(AnalyticsKeys.map_list_did_tap_show_search_resut_btn).post()
            SearchListStateChange(SearchListStateChange.SearchListState.Preview).post()
        } else super.onClick(v)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = FastAdapter.with<GenericItem>(listOf<IAdapter<out GenericItem>>(footerSection, headerSection, progressSection))
        adapter.registerAdapterDataObserver(adapterObserver)
        // A click on a result posts that organization's id; returning false leaves the click
        // unconsumed.
        adapter.onClickListener = { _, _, item, _ ->
            (item as? BasePlaceItem<*, *>)?.let { PlaceEvent((it.model as OrganizationDetails).id).post() }
            false
        }
        list.adapter = adapter
        savedInstanceState?.also {
            adapter.withSavedInstanceState(it)
        }
        // Adds the header row from the start, before any results arrive.
        updateLoading(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        adapter.saveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout must contain showList, organization_stub and ur_id_list; a missing view
        // throws here.
        showListButton = view.findViewById<View>(R.id.showList)!!
        showListButton.visibility = View.GONE
        showListButton.setOnClickListener(this)

        organizationStub = OrganizationPriceHolder(view.findViewById<View>(R.id.organization_stub)!!).apply {
            setItemVisibility(View.GONE)
            itemView.setOnClickListener {
                selectedOrganization?.also { organizationDetails ->
                    PlaceEvent(organizationDetails.id).post()
                }
            }
        }

        list = view.findViewById<SearchListWithAnimation>(R.id.ur_id_list)!!.apply {
            layoutManager = LinearLayoutManager(this@FragmentMapAndList.context)
            addItemDecoration(ExtendedDividerItemDecoration(this))
            addItemDecoration(DividerItemDecoration(view.context, 1))
        }
    }

    override fun onChanged(changed: Boolean) {
        if (changed) deselectMarker(true, true) // Если данные поменялись (замещены другие данные)
        // When the observed list does not hold exactly one entry, the selected organization is
        // cleared.
        if (eventBus.size != 1) showOrganization(null)
        for (listener in childListeners) listener.onChanged(changed)
    }

    override fun dispatch(o: FragmentEvent, extras: Any?) {
        if (extras is MapCommand) {
            if (itemCount > 0) {
                // The list is scrolled to the top first, and the Preview state follows 250 ms
                // later so it starts from the first row.
                list.post { list.scrollToPosition(0) }
                list.postDelayed({
                    SearchListStateChange(SearchListStateChange.SearchListState.Preview).post()
                }, 250)
            }
        } else if (extras is SearchListStateChange) {
            val state = extras.state
            // The state is applied on the next frame, while the side effects below run at once.
            list.post { list.setState(state) }
            when (state) {
                SearchListStateChange.SearchListState.Preview -> SearchStatusAction(SearchStatus.START).post()

                SearchListStateChange.SearchListState.HideDone ->
                    if (itemCount > 0) {
                        if (hasSelectedMarker()) {
                            view?.post { deselectMarker(true, false) }
                        } else EventTracker(AnalyticsKeys.map_list_did_hide_search_resut).post()
                    }
                SearchListStateChange.SearchListState.SinglePlaceHideDone -> deselectMarker(false, false)
                else -> {
                }
            }
            super.dispatch(o, extras)
        } else if (extras is SearchEmptyChange) {
            scheduleListUpdate()
            eventBus.clear()
        } else if (extras is SearchIdsChange) {
            // Several ids open the list in preview; a single id hides the list. The card is reset
            // and hidden in both cases, and the ids then replace the observed list.
            if (extras.hasMultiple()) {
                organizationStub?.reset()
                organizationStub?.setItemVisibility(View.GONE)
                SearchListStateChange(SearchListStateChange.SearchListState.Preview).post()
            } else {
                list.setState(SearchListStateChange.SearchListState.Hide)
                organizationStub?.reset()
                organizationStub?.setItemVisibility(View.GONE)
            }
            eventBus.setItems(*extras.ids)
        } else super.dispatch(o, extras)
    }

    fun updateItems(
        addItems: Boolean,
        reload: Boolean,
        newItems: ArrayList<ListItem>?,
        loadMore: Boolean,
    ) {
        view?.post {
            if (newItems != null) {
                SearchStatusAction(SearchStatus.STOP).post()
                if (addItems) {
                    // With reload the backing items are replaced; otherwise new items are
                    // appended. Without addItems they stay unchanged.
                    if (reload) items.clear()
                    items.addAll(newItems)
                }
            }
            if (reload) {
                headerSection.clear()
                newItems?.also { headerSection.setNewList(it) }
            } else {
                newItems?.also { headerSection.add(it) }
            }

            // The loading row appears only when more pages may follow and more than 16 results are
            // shown. Example: 17 results give 16 > 15, so it shows; with null newItems it is
            // removed.
            updateLoading(if (newItems != null) loadMore and ((headerSection.adapterItemCount - 1) > 15) else false)
        }
    }

    /**
     * A non-null organization hides the list, stops the search status and binds the card; null
     * only clears the selection and leaves the card's last binding in place.
     */
    fun showOrganization(organization: OrganizationDetails?) {
        view?.post {
            if (organization != null) {
                list.setState(SearchListStateChange.SearchListState.Hide)
                SearchStatusAction(SearchStatus.STOP).post()
            }
            selectedOrganization = organization
            organization?.also { organizationStub?.bind(it) }
        }
    }

    fun addListener(listener: ListChangeListener) {
        childListeners.add(listener)
    }

    fun isSearchLocked(): Boolean = false
}
