/*
 * Shows the favorite onboarding layout, writes Int.MIN_VALUE for its badge key, the value its item
 * treats as done, and anchors the arrow view at the first two values of the view model's bounds.
 */
package feature.ui.fragment.impl.onboarding

import android.os.Bundle
import storage.prefs.local.PrefStore
import feature.pref.BadgeKey
import ru.albetro.app.R

class OnBoardingFavoriteFragment : OnBoardingImpl() {

    override val layoutId: Int = R.layout.fragment_onboarding_favorite

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        PrefStore.track(BadgeKey.OnBoardingFavorite, Int.MIN_VALUE)
        super.onViewCreated(view!!, savedInstanceState)
        val bounds = activityViewModel.state.arr!!
        (view!!.findViewById<BoardingFavoriteArrow>(R.id.onBoardingArrowView))!!.setAnchor(bounds[0], bounds[1])
    }

}
