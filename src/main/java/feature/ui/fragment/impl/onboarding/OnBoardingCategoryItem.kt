package feature.ui.fragment.impl.onboarding

import android.view.View

/**
 * The type is OnBoardingCategoryFragment's canonical name, which is non-null for a top-level
 * class.
 */
class OnBoardingCategoryItem (view: View): OnBoardingItem(
    type = OnBoardingCategoryFragment::class.java.canonicalName!!,
    view = view,
)
