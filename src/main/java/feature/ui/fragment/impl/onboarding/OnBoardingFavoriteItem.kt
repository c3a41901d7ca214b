package feature.ui.fragment.impl.onboarding

import android.view.View

/**
 * The type is OnBoardingFavoriteFragment's canonical name, which is non-null for a top-level
 * class.
 */
class OnBoardingFavoriteItem (view: View) : OnBoardingItem(
    type = OnBoardingFavoriteFragment::class.java.canonicalName!!,
    view = view,
)
