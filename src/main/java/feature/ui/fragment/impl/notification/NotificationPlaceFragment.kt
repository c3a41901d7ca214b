/*
 * Lets the user pick the place for a reminder from a ViewPager2 carousel of place cards, whose
 * adapter and data live in the nested PlacesViewModel. In onStart the fragment either starts a
 * search of viewed places or looks up one known place for the user to confirm. That choice decides
 * which buttons show and which screen event is sent. The model holds the place list, whether a
 * search has begun and the selected index. The adapter reads these to enable and highlight cards,
 * and card taps change the selection. Proceeding passes the selected place id to the activity's
 * view model and sends analytics events, or shows an error dialog when nothing is selected.
 */
package feature.ui.fragment.impl.notification

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.base.BaseActivity
import app.base.BaseFragment
import androidx.core.view.ViewCompat
import feature.map.commands.CommentEmptyEvent
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.db.model.Place
import feature.db.DatabaseManager
import feature.ui.activity.ActivityViewModel
import feature.ui.view.photo.PhotoLoaderWrapper
import ru.albetro.app.R
import ru.albetro.data.action.OrganizationActionImpl

/**
 * The views are nullable so that onStart and the click handlers tolerate a layout that lacks any
 * of them. They are filled in onViewCreated, which runs before onStart.
 */
class NotificationPlaceFragment : BaseFragment<NotificationPlaceFragment.PlacesViewModel>(), NotificationActions {
    private var viewPager: ViewPager2? = null
    private var anotherPlaceView: View? = null
    private var selectPlaceView: View? = null
    private var emptyActionView: TextView? = null

    /**
     * Kept as a field so that the instance registered in onViewCreated can be unregistered in
     * onDestroyView.
     */
    private val pageChangeCallback = PlaceSwipeCallback()

    override val layoutId = R.layout.fragment_notification_builder_place

    override val modelClass = PlacesViewModel::class.java

    /**
     * Cancel is reported as rps_cancel once a search has started, and as rpc_cancel while only the
     * single-place confirmation is shown.
     */
    override fun getCancelAction(): AnalyticsEvent? {
        return if (activityViewModel.isLoadStarted) {
            AnalyticsEvent.rps_cancel
        } else {
            AnalyticsEvent.rpc_cancel
        }
    }

    /**
     * Back is reported only after a search has started; null means no event is sent.
     */
    override fun getBackAction(): AnalyticsEvent? {
        return if (activityViewModel.isLoadStarted) {
            AnalyticsEvent.rps_back
        } else {
            null
        }
    }

    override fun onDestroyView() {
        // Detaches the callback from the pager whose view is going away; the next view's pager
        // registers it again in onViewCreated.
        viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)

        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // There are three cases. In the status range a forced search runs and emptyAction becomes
        // a done button. Otherwise loadPlaces with the activity's place id returns true when it
        // fell into search mode, with no id or a search already started. It returns false when it
        // began a single-place lookup, and in that case the buttons stay as laid out.
        if (BaseActivity.viewModelFor<ActivityViewModel>(this)!!.isInStatusRange()) {
            activityViewModel.loadPlaces(forceSearch = true)

            emptyActionView?.setText(R.string.bottom_sheet_notification_builder_done)
            emptyActionView?.visibility = View.VISIBLE
            anotherPlaceView?.visibility = View.GONE
            selectPlaceView?.visibility = View.GONE
        } else if (activityViewModel.loadPlaces(BaseActivity.viewModelFor<ActivityViewModel>(this)!!.getPlaceId())) {
            anotherPlaceView?.visibility = View.GONE
            selectPlaceView?.visibility = View.GONE
            emptyActionView?.visibility = View.VISIBLE
            EventTracker(ScreenName.scr_reminder_place_select).send()
        } else {
            EventTracker(ScreenName.scr_reminder_place_confirm).send()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        anotherPlaceView = view.findViewById(R.id.anotherPlace)
        selectPlaceView = view.findViewById(R.id.selectPlace)
        emptyActionView = view.findViewById(R.id.emptyAction)

        // The cast yields null when the layout has no pager, and then none of this setup runs.
        viewPager = (view.findViewById(R.id.places_pager) as ViewPager2?)?.apply {
            // With clipping off, neighbouring pages can draw into the padding and stay visible
            // beside the current page; three pages on each side stay bound.
            clipToPadding = false
            clipChildren = false
            offscreenPageLimit = 3

            adapter = activityViewModel.adapter

            val pageMarginPx = resources.getDimensionPixelOffset(R.dimen.base_spacing_x2)
            val offsetPx = resources.getDimensionPixelOffset(R.dimen.notification_builder_places_first_spacing)

            // Shifts pages against the scroll so the neighbouring places peek in at the sides
            setPageTransformer { page, position ->
                val pager = page.parent.parent as ViewPager2
                // The page's parent is the pager's inner RecyclerView, whose parent is the pager.
                // Each page shifts by its position times the peek distance. With offsetPx 16 and a
                // margin of 8, a page at position 1 moves 40 px back toward the centre, and a page
                // at -1 moves 40 px the other way.
                val offset = position * -(2 * offsetPx + pageMarginPx)

                if (pager.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                    // In right-to-left layouts pages run mirrored, so the horizontal shift is
                    // negated.
                    if (ViewCompat.getLayoutDirection(pager) == View.LAYOUT_DIRECTION_RTL) {
                        page.translationX = -offset
                    } else {
                        page.translationX = offset
                    }
                } else {
                    page.translationY = offset
                }
            }

            registerOnPageChangeCallback(pageChangeCallback)
        }

        val v = anotherPlaceView

        if (v != null) {
            v.setOnClickListener {
                EventTracker(AnalyticsEvent.rpc_did_tap_another_plc_btn).send()
                EventTracker(ScreenName.scr_reminder_place_select).send()
                // Switches from confirming one place to searching; loadPlaces starts a search only
                // if none has started yet.
                activityViewModel.loadPlaces(forceSearch = true)

                anotherPlaceView?.visibility = View.GONE
                selectPlaceView?.visibility = View.GONE
                emptyActionView?.visibility = View.VISIBLE
            }
        }

        val v2 = selectPlaceView

        if (v2 != null) {
            v2.setOnClickListener {
                // Next sends its own tap event before proceeding; emptyAction proceeds without
                // that event.
                EventTracker(AnalyticsEvent.rpc_did_tap_next_btn).send()
                proceedWithPlace()
            }
        }

        val v3 = emptyActionView

        if (v3 != null) {
            v3.setOnClickListener { proceedWithPlace() }
        }
    }

    private fun proceedWithPlace() {
        // Null when nothing is selected or the selected index is not yet in the list, for example
        // while the single-place lookup is still running.
        val placeId = activityViewModel.selectedPlaceId

        if (placeId == null) {
            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage(R.string.bottom_sheet_notification_builder_error_place)
            // The shared listener only dismisses the dialog.
            builder.setPositiveButton("OK", DismissDialogListener.instance)
            builder.show()
        } else {
            // The choice is stored on the activity's view model before the analytics event and
            // CommentEmptyEvent are sent.
            BaseActivity.viewModelFor<ActivityViewModel>(this)!!.place.setPlace(placeId)

            val tracker = EventTracker(AnalyticsEvent.rps_did_tap_next_btn)
            tracker.addReferrer(placeId)
            tracker.send()
            CommentEmptyEvent().send()
        }
    }

    /**
     * Holds places, search state and selection across view recreation. selectedIndex points into
     * places and is reset when a search starts.
     */
    class PlacesViewModel : ViewModel() {
        private val places: ArrayList<Place> = ArrayList(30)

        private var loadStarted = false
        // Int.MIN_VALUE means no place is selected
        private var selectedIndex = Int.MIN_VALUE

        val selectedPlaceId: String?
            get() {
                // Both bounds are checked, so Int.MIN_VALUE, or index 0 with an empty list, gives
                // null.
                val placeCount = places.size
                val index = selectedIndex

                return if (index < 0 || placeCount <= index) null else places[index].id
            }

        val isLoadStarted: Boolean
            get() = loadStarted

        /**
         * A single adapter instance, so that pagers created for new views show the same list.
         */
        val adapter: RecyclerView.Adapter<PlaceViewHolder> = PlacesAdapter()

        /**
         * Returns false when it begins confirming one place, which needs a key, no forced search
         * and no search yet; selectedIndex 0 then preselects that place. Otherwise it starts the
         * search for viewed places, at most once per model, and returns true.
         */
        fun loadPlaces(key: String? = null, forceSearch: Boolean = false): Boolean {
            return if (!forceSearch && key != null && !loadStarted) {
                selectedIndex = 0

                // The lookup fails with an exception if no place comes back for the key.
                // A later start finds the place listed and does not look it up again.
                if (places.isEmpty()) DatabaseManager.PlaceRepository.getPlaceById(key) { place ->
                    // The list and its adapter are only touched on the main thread, since the
                    // repository callback runs elsewhere.
                    Handler(Looper.getMainLooper()).post { places.add(place!!); adapter.notifyItemInserted(places.size - 1) }
                }

                false
            } else {
                if (!loadStarted) {
                    // Set before the results arrive, so repeated calls do not start another
                    // search.
                    loadStarted = true
                    // Drops the preselected confirmation place, so the user must now tap a card.
                    selectedIndex = Int.MIN_VALUE

                    DatabaseManager.PlaceRepository.getViewedPlaces(key) { places ->
                        // Results are appended, on the main thread, after any place already listed
                        // (none in the status range).
                        Handler(Looper.getMainLooper()).post {
                            // Rebinds the places already listed so they pick up search mode's
                            // enabled and selectable state. For example, with one confirmed place
                            // and five results, row 0 is refreshed and then five rows are inserted
                            // at index 1.
                            adapter.notifyItemRangeChanged(0, this.places.size)
                            this.places.addAll(places)
                            adapter.notifyItemRangeInserted(this.places.size - places.size, places.size)
                        }
                    }
                }

                true
            }
        }

        inner class PlacesAdapter : RecyclerView.Adapter<PlaceViewHolder>() {
            override fun onBindViewHolder(holder: PlaceViewHolder, position: Int) {
                val place = places[position]

                // Cards are enabled and can show selection only in search mode, so the preselected
                // index stays unhighlighted during confirmation.
                holder.frameView.isEnabled = loadStarted
                holder.titleView.text = place.name
                holder.subtitleView.text = place.address
                // Each place must have at least one action, and the first must be an
                // OrganizationActionImpl, or binding throws.
                holder.actionView.text = (place.actions[0] as OrganizationActionImpl).title
                holder.photoView.loadImage(place.phone)
                holder.photoView.isSelected = loadStarted && position == selectedIndex

                holder.itemView.invalidate()
                holder.itemView.setOnClickListener {
                    // Refreshes the previously selected card unless none is selected, and the
                    // tapped card too. Their rebinds run after selectedIndex changes, so the new
                    // highlight is drawn.
                    if (selectedIndex > Int.MIN_VALUE) {
                        notifyItemChanged(selectedIndex)
                    }

                    notifyItemChanged(position)

                    selectedIndex = position

                    val tracker = EventTracker(AnalyticsEvent.rps_plc_select)
                    tracker.addReferrer(place.id)
                    tracker.send()
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder {
                return PlaceViewHolder(parent)
            }

            override fun getItemCount() = places.size
        }
    }

    /**
     * Inflates one card and looks up its views once; each lookup throws if the layout lacks that
     * view.
     */
    class PlaceViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_place_notification_builder,
            parent,
            false
        )
    ) {
        val titleView = itemView.findViewById<View>(android.R.id.text1)!! as TextView
        val subtitleView = itemView.findViewById<View>(android.R.id.text2)!! as TextView
        val actionView = itemView.findViewById<View>(R.id.emptyAction)!! as TextView
        val frameView = itemView.findViewById<View>(R.id.frame)!!
        val photoView = (itemView.findViewById<View>(android.R.id.icon)!! as PhotoLoaderWrapper).apply { addTransformation(2) }
    }

    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    private class DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        companion object {
            val instance = DismissDialogListener()
        }
    }

    /**
     * Sends one swipe event for each newly selected page.
     */
    private class PlaceSwipeCallback : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            EventTracker(AnalyticsEvent.rps_plc_swipe).send()
        }
    }
}
