package feature.ui.fragment.impl.onboarding

import android.os.Bundle
import core.event.tracking.EventTracker
import feature.pref.BadgeKey
import ru.albetro.app.R

class OnBoardingFavoriteFragment : OnBoardingImpl() {

    override fun getLayoutId(): Int = R.layout.fragment_onboarding_favorite

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventTracker.track(BadgeKey.OnBoardingFavorite, Int.MIN_VALUE)
        super.onViewCreated(view!!, savedInstanceState)
        // parser.arr must be non-null with at least two entries; the first two go to the arrow
        // view.
        val parser = activityViewModel.parser.arr!!
        (view!!.findViewById<BoardingFavoriteArrow>(R.id.onBoardingArrowView)).setArr(parser[0], parser[1])
    }

}
