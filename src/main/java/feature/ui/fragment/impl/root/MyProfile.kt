/*
 * Shows the profile screen. onResume logs the screen, opens the rating screen only while the
 * session flag is not yet set, and clears the profile badge. It then requests three counts, whose
 * callbacks write into the frames that onViewCreated looks up. Each count callback posts its text
 * update to the UI thread through the activity, so a detached fragment drops it. onViewCreated
 * also wires the reviews, notifications and about entries to analytics events and navigation
 * routes.
 */
package feature.ui.fragment.impl.root

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.BaseActivity
import app.base.BaseFragment
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.navigation.MarkApplicationScreen
import feature.pref.BadgeKey
import feature.db.DatabaseManager.NotificationRepository
import feature.db.DatabaseManager.PlaceRepository
import feature.ui.activity.BaseFeatureModel
import feature.ui.activity.SingleFragment
import ru.albetro.app.R
import storage.prefs.local.PrefStore

class MyProfile : BaseFragment<BaseFeatureModel>() {

    override val layoutId: Int = R.layout.fragment_my_profile
    override val modelClass = BaseFeatureModel::class.java

    override fun onResume() {
        super.onResume()

        EventTracker(ScreenName.scr_profile).execute()

        // The flag is stored before the rating screen opens, so later resumes skip it for as long
        // as the flag stays true.
        if (!PrefStore.getValue<Boolean>(BadgeKey.DisableMarkInSession)) {
            PrefStore.putValue(BadgeKey.DisableMarkInSession, true)
            MarkApplicationScreen().execute()
        }

        // The profile badge is cleared on every onResume call.
        PrefStore.clearBadge(BadgeKey.BadgeProfile)

        NotificationRepository.getNotificationCount {
            // activity is null once the fragment is detached, and the frame may still be null, so
            // a late count is dropped without an error.
            activity?.runOnUiThread {
                reminderFrame?.findViewById<TextView>(android.R.id.text1)?.text = "$it"
            }
        }
        PlaceRepository.getFavoritePlacesCount {
            activity?.runOnUiThread {
                favoriteFrame?.findViewById<TextView>(android.R.id.text1)?.text = "$it"
            }
        }
        PlaceRepository.getCommentCount {
            activity?.runOnUiThread {
                reviewsFrame?.findViewById<TextView>(android.R.id.text1)?.text = "$it"
            }
        }
    }

    /**
     * Filled in onViewCreated; the count callbacks started in onResume may run before this and find them
     * null.
     */
    private var myReviewsView: View? = null
    private var notificationsView: View? = null
    private var aboutView: View? = null
    private var favoriteFrame: View? = null
    private var reviewsFrame: View? = null
    private var reminderFrame: View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        myReviewsView = view.findViewById(R.id.myReviews)
        notificationsView = view.findViewById(R.id.notifications)
        aboutView = view.findViewById(R.id.about)

        favoriteFrame = view.findViewById(R.id.favoriteFrame)
        reviewsFrame = view.findViewById(R.id.reviewsFrame)
        // Only the reminder count is preset to 0; the other two frames keep their layout text
        // until their counts arrive.
        reminderFrame = view.findViewById<View>(R.id.reminderFrame)?.apply {
            findViewById<TextView>(android.R.id.text1)?.text = "0"
        }

        myReviewsView?.setOnClickListener(ReviewsClickListener)
        notificationsView?.setOnClickListener(NotificationsClickListener)
        aboutView?.setOnClickListener {
            EventTracker(AnalyticsEvent.prfl_about_select).execute()
            // Throws if the view model or its city is null.
            SingleFragment.AboutZoonRoute(BaseActivity.viewModelFor<BaseFeatureModel>(this@MyProfile)?.city!!).execute()
        }

    }

    /**
     * These stateless objects hold no reference to the fragment, so one listener instance serves
     * every view.
     */
    private object ReviewsClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventTracker(AnalyticsEvent.prfl_reviews_select).execute()
            SingleFragment.HistoryPageCommentRoute().execute()
        }
    }

    private object NotificationsClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventTracker(AnalyticsEvent.prfl_notifications_select).execute()
            SingleFragment.DefaultSingleRoute().execute()
        }
    }
}
