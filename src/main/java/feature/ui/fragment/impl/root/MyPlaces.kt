/*
 * Shows the user's favorite places as a paged list, with the current reminders shown above it in
 * one nested row, and turns taps into analytics and navigation events. NotificationsViewModel
 * loads reminder records into its own RecyclerView adapter. afterListUpdate puts that adapter in
 * the header and registers dataObserver, so each full refresh of the reminders also refreshes the
 * fragment's list adapter. onStop unregisters the observer again, and dispatch reloads the
 * reminders when an Updater or RemindersChanged arrives. onResume passes a pending place id from
 * RootLevelModel either to the reminder builder or to the comment screen.
 */
package feature.ui.fragment.impl.root

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import app.FragmentEvent
import app.action.ActivityResult
import app.base.BaseActivity
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.commands.comment.Updater
import feature.events.NotificationKind
import feature.events.PlaceEvent
import feature.events.SignalEvent
import feature.events.TypedEvent
import feature.map.commands.RemindersChanged
import feature.navigation.CommentChangeScreen
import feature.navigation.NotificationEditScreen
import feature.pref.BadgeKey
import feature.tabs.BaseListFragment
import feature.db.model.Notification
import feature.db.model.NotificationRecord
import feature.db.model.Place
import feature.db.DatabaseManager.NotificationRepository
import feature.db.DatabaseManager.PlaceRepository
import feature.ui.activity.RootLevelModel
import feature.ui.activity.filter.CommentModelParser
import feature.ui.activity.filter.PlaceIdParser
import feature.ui.view.action.NotificationPlaceAction
import feature.decoration.DividerItemDecoration
import feature.list.NestedListItem
import feature.e.b.c.placehistory.PlaceHistoryViewItem
import ru.albetro.app.R
import ru.albetro.data.action.OrganizationActionPhone
import storage.prefs.local.PrefStore
import java.util.Calendar

/**
 * Favorite places come from PlaceRepository in pages; the notification cards sit above them as one
 * nested row hosting activityViewModel.adapter.
 */
class MyPlaces : BaseListFragment<MyPlaces.NotificationsViewModel, Place, PlaceHistoryViewItem>() {

    override val layoutId: Int = R.layout.fragment_my_places
    override val modelClass = NotificationsViewModel::class.java
    /**
     * Logs the selection with the place id as referrer, then raises a PlaceEvent for that place.
     * Returning false leaves the click unconsumed by FastAdapter.
     */
    override fun getClickAction(): (View?, IAdapter<PlaceHistoryViewItem>, PlaceHistoryViewItem, Int) -> Boolean =
        { _, _, item, _ ->
            EventTracker(AnalyticsEvent.cat_type_all_places_select)
                    .apply {
                        addReferrer(item.model.id)
                    }
                    .execute()
            PlaceEvent(item.model.id).execute()
            false
        }

    /**
     * The adapter lives here rather than in the fragment so it survives view recreation. The
     * fragment must detach its observer in onStop or this model keeps it reachable.
     */
    class NotificationsViewModel : ViewModel() {

        /**
         * Null until the first load delivers data, so getItemCount reports 0 and binding returns
         * early. After that the whole list is replaced on each load and never edited in place.
         */
        private var notifications: ArrayList<NotificationRecord>? = null

        val adapter = object : RecyclerView.Adapter<NotificationViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder =
                NotificationViewHolder(parent)

            @SuppressLint("SetTextI18n")
            override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
                val record = notifications?.get(position) ?: return
                // Both notification and place are asserted non-null, so a record missing either
                // one throws during binding.
                val n = record.notification!!

                with(holder.itemView) {
                    // With more than one record each card gets the fixed notification_low_size
                    // width; for example, three reminders give three cards of that width, while a
                    // single reminder fills the parent width.
                    val multiple = itemCount > 1
                    layoutParams = layoutParams.apply {
                        width = if (multiple) resources.getDimensionPixelSize(R.dimen.notification_low_size) else ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    // The view group passes this activated state on to its child views, so the
                    // icon and clickFrame listeners below read it as the pending flag.
                    isActivated = n.isPending
                }
                with(holder.title) {
                    val place = record.place!!
                    // The prefix depends on whether the scheduler supports the place. The
                    // timestamp then adds the day of month, the full month name and 24-hour
                    // hours:minutes, using the default locale and time zone.
                    text = when {
                        Notification.NotificationScheduler.isPlaceSupported(place) -> "Запись"
                        else -> "Визит"
                    } + String.format(" %1\$te %1\$tB в %1\$tR", Calendar.getInstance().apply {
                        timeInMillis = n.timeStumpEntry
                    })
                }
                with(holder.detail) {
                    val place = record.place!!
                    text = "${place.name} • ${place.address}"
                }
                with(holder.subtitle) {
                    val hint = n.serviceHint
                    // A null or blank hint hides the subtitle and a non-blank one shows it again;
                    // both branches set visibility because recycled holders may carry either
                    // state.
                    if (hint.isNullOrBlank()) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        text = hint
                    }
                }
                with(holder.actionView) {
                    if (n.isPending) {
                        val place = record.place!!
                        // setAction returns the action it chose for the place, and a phone action
                        // logs a different tap event from any other action.
                        when (setAction(place.id, place.actions, true)) {
                            is OrganizationActionPhone -> {
                                setListener(AnalyticsEvent.my_plcs_active_reminder_did_tap_phone_btn)
                            }
                            else -> {
                                setListener(AnalyticsEvent.my_plcs_active_reminder_did_tap_booking)
                            }
                        }
                    } else {
                        // Expired reminders replace the action with a repeat button that sends the
                        // notification itself to the builder.
                        text = "Повторить"
                        setOnClickListener {
                            EventTracker(AnalyticsEvent.my_plcs_expired_reminder_did_tap_repeat).execute()
                            TypedEvent(NotificationKind.NotificationBuilder, record.notification).execute()
                        }
                    }
                }
                with(holder.icon) {
                    setOnClickListener {
                        EventTracker(when {
                            isActivated -> AnalyticsEvent.my_plcs_active_reminder_did_tap_more
                            else -> AnalyticsEvent.my_plcs_expired_reminder_did_tap_more
                        }).execute()
                        // The menu event carries the whole record, not just the notification.
                        TypedEvent(NotificationKind.NotificationMenu,
                                record).execute()
                    }
                }
                with(holder.clickFrame) {
                    setOnClickListener {
                        // Only pending reminders open the edit screen; taps on expired ones do
                        // nothing.
                        if (isActivated) {
                            EventTracker(AnalyticsEvent.my_plcs_active_reminder_did_tap_to_edit).execute()
                            NotificationEditScreen(n.notificationId).execute()
                        }
                    }
                }
            }

            override fun getItemCount(): Int = notifications?.size ?: 0

        }

        fun loadNotifications() {
            NotificationRepository.getAllNotifications { it ->
                val data = it as? ArrayList<NotificationRecord>
                // A result that is null or not an ArrayList is dropped, which leaves the previous
                // list and its display unchanged.
                if (data != null) {
                    // The repository callback may run off the main thread; the swap and its notify
                    // are posted to the main looper.
                    Handler(Looper.getMainLooper()).post {
                        notifications = data
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    class NotificationViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_notification, parent, false
        )
    ) {
        /**
         * Each lookup is asserted non-null, so a list_item_notification layout that lacks any of
         * these ids fails when the holder is created.
         */
        val title: TextView = itemView.findViewById<TextView>(android.R.id.text1)!!
        val subtitle: TextView = itemView.findViewById<TextView>(android.R.id.text2)!!
        val detail: TextView = itemView.findViewById<TextView>(R.id.text3)!!
        val actionView: NotificationPlaceAction = itemView.findViewById<NotificationPlaceAction>(R.id.organization_main_action)!!
        val icon: View = itemView.findViewById<View>(android.R.id.icon)!!
        val clickFrame: View = itemView.findViewById<View>(R.id.clickFrame)!!
    }

    /**
     * Only onChanged is overridden. That is enough because loadNotifications signals updates with
     * notifyDataSetChanged; range notifications would not reach the outer list.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {

        override fun onChanged() {
            listAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Reads the base class adapter on every access, so it is null whenever that adapter is.
     */
    private val listAdapter: FastAdapter<*>?
        get() = adapter

    override fun afterListUpdate() {

        // The count check stops the nested row from being added again on later pages.
        if (getHeaderAdapter().adapterItemCount == 0) {
            getHeaderAdapter().add(NestedListItem(activityViewModel.adapter))
        }

        // Registration runs after every list update. RecyclerView.Adapter throws
        // IllegalStateException for an observer that is already registered, and the catch turns
        // each repeat into a no-op.
        try {
            activityViewModel.adapter.registerAdapterDataObserver(dataObserver)
        } catch (e: IllegalStateException) {
            // observer is already registered
        }
    }

    override fun onResume() {
        super.onResume()

        // dispatch reloads the reminders when it receives an Updater.
        Updater(null).execute()

        EventTracker(ScreenName.scr_categories_types).execute()

        val model = BaseActivity.viewModelFor<RootLevelModel>(this)!!
        val deepLinkId = model.placeId
        // A place id takes priority, and the pending comment place is checked only when there is
        // none.
        if (deepLinkId != null) {
            TypedEvent(NotificationKind.NotificationBuilder, PlaceIdParser(deepLinkId)).execute()
        } else {
            model.rootOpenParser.takeOpenCommentForPlaceId()?.let {
                CommentChangeScreen(CommentModelParser("post"), PlaceIdParser(it)).execute()
            }
        }

        PrefStore.clearBadge(BadgeKey.BadgeMyPlaces)
    }

    /**
     * The page number is not passed on; each request asks for the favorite places and hands them
     * to onDataLoaded.
     */
    override fun onPageRequested(page: Int) {
        PlaceRepository.getFavoritePlaces {
            onDataLoaded(it)
        }
    }

    override fun onStart() {
        // Adapters are emptied before the base onStart runs, so whatever it triggers starts from
        // an empty list.
        clearAdapters()
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Unregistering an observer that was never registered throws IllegalStateException, for
        // example when onStop follows a start with no list update.
        try {
            activityViewModel.adapter.unregisterAdapterDataObserver(dataObserver)
        } catch (e: IllegalStateException) {
            // observer was not registered
        }
    }

    override fun canLoadMore(): Boolean = true

    /**
     * Keeps the input order and marks only the first item selected: three places give one selected
     * item and two plain ones, and an empty list gives no items. Each item gets the phone and
     * booking tap events as a pair.
     */
    override fun toItems(item: ArrayList<Place>): ArrayList<PlaceHistoryViewItem> = ArrayList<PlaceHistoryViewItem>(item.size).apply {
        item.forEachIndexed { i, place ->
            add(PlaceHistoryViewItem(place,
                    AnalyticsEvent.my_plcs_plc_did_tap_phone_btn to AnalyticsEvent.my_plcs_plc_did_tap_booking).apply {
                if (i == 0) {
                    selected = true
                }
            })
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView?.apply {
            addItemDecoration(DividerItemDecoration(view.context, 0))
        }

        emptyView?.apply {
            // The empty view must contain emptyAction, or this line throws.
            findViewById<TextView>(R.id.emptyAction)!!.setOnClickListener {
                val area = AnalyticsEvent.my_plcs_did_tap_find_org
                EventTracker(area).execute()
                SignalEvent().execute()
            }
        }

    }

    override fun dispatch(o: FragmentEvent, arg: Any?) {

        // The order matters. Reminder refreshes are handled first, and any ActivityResult is
        // consumed here even when its code does not match, so it never reaches super.
        if (arg is Updater || arg is RemindersChanged) {
            activityViewModel.loadNotifications()
        } else if (arg is ActivityResult) {
            // Only a successful result with request code 7779 refreshes the list.
            if (arg.resultCode == Activity.RESULT_OK && arg.requestCode == 7779) {
                listAdapter?.notifyAdapterDataSetChanged()
            }
        } else {
            super.dispatch(o, arg)
        }
    }

}
