package feature.ui.fragment.impl.onboarding

import android.view.View

/**
 * The type is OnBoardingNotificationFragment's canonical name, which is non-null for a top-level
 * class.
 */
class OnBoardingNotificationItem(view: View) : OnBoardingItem(
    type = OnBoardingNotificationFragment::class.java.canonicalName!!,
    view = view,
)
