/*
 * A round bell button for one organization that shows an active icon when the organization has
 * pending notifications and an inactive icon otherwise. loadNotifications queries the repository
 * and stores in one field either the list of pending notifications or the organization itself. The
 * click listener reads that field and posts a builder event for an organization or a menu event
 * for notifications, along with an analytics event. Becoming visible starts an onboarding item
 * unless the last load asked for no badge.
 */
package feature.ui.view

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.events.NotificationKind
import feature.events.TypedEvent
import feature.db.model.Notification
import feature.db.NotificationRepository
import feature.pref.BadgeKey
import feature.ui.fragment.impl.onboarding.OnBoardingNotificationItem
import ru.albetro.app.R
import ru.albetro.data.base.OrganizationInfo
import ru.albetro.data.base.OrganizationWithActions
import storage.prefs.local.PrefStore

class PlaceNotification @JvmOverloads constructor(context:Context, attrs:AttributeSet? = null, defStyleAttr: Int = 0): AppCompatImageView(context, attrs, defStyleAttr) {
    private val activeIcon = AppCompatResources.getDrawable(context, R.drawable.ic_notifications_active)
    private val inactiveIcon = AppCompatResources.getDrawable(context, R.drawable.ic_profile_notification)
    private var suppressed = false
    /**
     * Holds an ArrayList<Notification> of pending items, or the organization when none are
     * pending, or null before the first load result arrives; a click does nothing while it is
     * null.
     */
    private var notification: Any? = null

    init {
        setOnClickListener {
            notification?.let {
                // A tap counts as coming from history when the stored previous screen name equals
                // scr_history, and that choice picks which analytics events are sent.
                var isHistory = (PrefStore.get(BadgeKey.PrevScreenName) as String?) == ScreenName.scr_history.name
                if(isHistory) EventTracker(AnalyticsEvent.hist_view_plc_did_tap_bell).send()
                if (it is OrganizationWithActions) {
                    if (!isHistory) EventTracker(AnalyticsEvent.my_plcs_plc_did_tap_grey_bell).send()
                    TypedEvent(NotificationKind.NotificationBuilder, it).post()
                } else {
                    if (!isHistory) EventTracker(AnalyticsEvent.my_plcs_plc_did_tap_active_bell).send()
                    val list = it as ArrayList<Notification>
                    // A single pending notification is posted by itself, several are posted as the
                    // whole list, and an empty list posts nothing.
                    if (list.size == 1) TypedEvent(NotificationKind.NotificationMenu, list[0]).post()
                    else if (!list.isEmpty()) TypedEvent(NotificationKind.NotificationMenu, list).post()
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        id = R.id.organization_notification
        scaleType = ImageView.ScaleType.CENTER
        // Setting this goes through the setActivated override below, so the inactive icon shows
        // until a load finds pending items.
        isActivated = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) foreground = AppCompatResources.getDrawable(context, R.drawable.ripple_round)
        background = AppCompatResources.getDrawable(context, R.drawable.background_round)
        backgroundTintList = ContextCompat.getColorStateList(context, R.color.active_bg)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only a change to this view's own visibility counts here; a change on a parent is
        // ignored.
        if(changedView == this && visibility == View.VISIBLE && !suppressed) OnBoardingNotificationItem(this).execute()
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        setImageDrawable(if (activated) activeIcon else inactiveIcon)
    }

    fun loadNotifications(org: OrganizationInfo, withBadge: Boolean) {
        NotificationRepository.getNotificationsByOrganization(org.id) { list ->
            var hasPending = false
            // The field is reset for each result so an earlier list does not carry over. The list
            // is created on the first pending item and sized to the full result.
            notification = null
            list?.let {
                it.forEach { item ->
                    if (item != null && true == item.isPending) {
                        notification = notification ?: ArrayList<Notification>(it.size)
                        (this.notification as ArrayList<Notification>).add(item)
                        hasPending = true
                    }
                }
            }
            if (notification == null) notification = org
            // isActivated swaps the drawable, so it is set through the main thread's queue
            // whatever thread delivers the callback.
            Handler(Looper.getMainLooper()).post(object:Runnable{
                override fun run() {
                    isActivated = hasPending
                }
            })
        }
        // This is set right after the request is issued, so it governs visibility changes from
        // then on, even before the result arrives.
        suppressed = !withBadge
    }
}
