/*
 * Due while the notification badge key reads false; its fragment writes true for that key when its
 * activity is created.
 */
package feature.ui.fragment.impl.onboarding

import android.view.View
import feature.pref.BadgeKey
import storage.prefs.local.PrefStore

class OnBoardingNotificationItem(view: View) : OnBoardingItem(
    type = OnBoardingNotificationFragment::class.java.canonicalName!!,
    view = view,
) {

    // Shown until its fragment marks it done.
    override val isDue: Boolean
        get() = !PrefStore.get(BadgeKey.OnBoardingNotification)
}
