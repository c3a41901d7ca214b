/*
 * Text button that runs one organization action chosen through setAction. A click does nothing
 * until setAction has stored an organization id and an action. After that, a click may log an
 * analytics event through the listener, may start a reminder timer when the organization has no
 * notifications, and then executes the action. Styling is applied in onFinishInflate, and reset
 * clears the action, the listener and the text so the view goes inert.
 */
package feature.ui.view.action

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import storage.prefs.local.PrefStore
import feature.db.model.Notification
import feature.db.DatabaseManager.NotificationRepository
import feature.events.OrganizationActionProcessing
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.pref.BadgeKey

import ru.albetro.app.R
import ru.albetro.data.action.OrganizationActionImpl
import ru.albetro.data.action.OrganizationActionPhone
import ru.albetro.data.action.OrganizationActionReserve

open class PlaceAction @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, def: Int = 0) :
    AppCompatTextView(context, attrs, def) {

    private var actionPair: Pair<String, OrganizationActionImpl>? = null
    private var listener: AnalyticsEvent? = null
    open val backgroundTintRes = R.color.active_bg
    open val skipCreateTimerNotification: Boolean = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        setOnClickListener {
            actionPair?.let { action ->
                listener?.let {
                    // Only phone and reserve actions are tracked, and other types skip tracking.
                    // For a phone action, "+" plus its data becomes the parameter name, with a
                    // null value.
                    when (action.second) {
                        is OrganizationActionPhone -> {
                            val tracker = EventTracker(it)
                            tracker.addParam("+${(action.second as OrganizationActionPhone).data}", null)
                            tracker.track()
                        }
                        is OrganizationActionReserve -> {
                            // The scheme is stripped, and at most the first 25 characters go into
                            // the vendor parameter, so shorter addresses pass whole.
                            val url = (action.second as OrganizationActionReserve).data
                                .replace("http://", "")
                                .replace("https://", "")
                            val tracker = EventTracker(it)
                            tracker.addParam("vendor", url.substring(0, minOf(25, url.length)))
                            tracker.track()
                        }
                    }
                }
                if (!skipCreateTimerNotification) {
                    // The timer starts in the result callback only if the list is null or empty
                    // and the reminder preference is true.
                    NotificationRepository.getNotificationsByOrganization(action.first) { list ->
                        if (list.isNullOrEmpty() &&
                            PrefStore.get(BadgeKey.NotificationCreateReminder) as Boolean
                        ) {
                            Notification.NotificationScheduler.startTimer(action.first)
                        }
                    }
                }
                // The action runs whatever the tracking or reminder outcome.
                OrganizationActionProcessing(
                    action.first,
                    action.second
                ).execute()
            }
        }
        // This replaces any id given in XML.
        id = R.id.organization_main_action
        isActivated = false
        gravity = Gravity.CENTER
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        setTypeface(null, Typeface.BOLD)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setTextColor(ContextCompat.getColorStateList(context, R.color.text_main))
        // Setting foreground on a view that is not a FrameLayout is supported only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            foreground =
                AppCompatResources.getDrawable(context, R.drawable.ripple_round)
        }
        background =
            AppCompatResources.getDrawable(context, R.drawable.background_round)
        // This is read here, after construction has finished, so a subclass override of
        // backgroundTintRes is already initialized.
        backgroundTintList =
            ContextCompat.getColorStateList(context, backgroundTintRes)
    }

    fun reset() {
        actionPair = null
        listener = null
        text = null
    }

    fun setAction(
        organizationId: String,
        actions: ArrayList<OrganizationActionImpl>,
        pickNonReserve: Boolean = false
    ): OrganizationActionImpl {
        // An empty list makes last() throw. For example, [phone, reserve, site] picks reserve by
        // default and site with pickNonReserve, and when no reserve action exists the last element
        // is used.
        val action = when {
            pickNonReserve ->
                actions.last()
            else -> actions.find { it is OrganizationActionReserve } ?: actions.last()
        }
        actionPair = Pair(organizationId, action)
        text = action.title
        return action
    }

    fun setListener(listener: AnalyticsEvent) {
        this.listener = listener
    }
}
