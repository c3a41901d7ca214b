package feature.ui.fragment.impl.onboarding

import android.view.View
import feature.pref.BadgeKey
import storage.prefs.local.PrefStore

/**
 * The type is OnBoardingCategoryFragment's canonical name, which is non-null for a top-level
 * class.
 */
class OnBoardingCategoryItem (view: View): OnBoardingItem(
    type = OnBoardingCategoryFragment::class.java.canonicalName!!,
    view = view,
) {

    // Shown until its fragment marks it done: from Int.MIN_VALUE the loads count on below zero.
    override val isDue: Boolean
        get() = PrefStore.get(BadgeKey.OnBoardingCategory) >= 0
}
