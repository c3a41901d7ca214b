package feature.ui.activity

import feature.ui.fragment.impl.notification.NotificationBuilderDialog
import ru.albetro.app.R

/**
 * This class is used to show notification dialog.
 */

class NotificationBuilder : BaseActivity<ActivityViewModel>() {
    /**
     * One dialog instance lives for the whole life of the activity.
     */
    private val notificationFragment = NotificationBuilderDialog()

    override fun onResume() {
        super.onResume()

        // onResume runs on every return to the activity; this check keeps the same dialog from
        // being shown twice.
        if (!notificationFragment.isShowing()) {
            notificationFragment.show(supportFragmentManager, "NotificationBuilder")
        }
    }

    //using here empty layout
    override val layoutId: Int = R.layout.activity_stub

    override val modelClass: Class<ActivityViewModel> = ActivityViewModel::class.java
}
