package feature.ui.fragment.impl.onboarding

import android.os.Bundle
import android.view.View
import core.event.tracking.EventTracker
import feature.pref.BadgeKey
import ru.albetro.app.R

class OnBoardingCategoryFragment : OnBoardingImpl() {

    override fun getLayoutId(): Int = R.layout.fragment_onboarding_category

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tracked before the base setup, every time this view is created.
        EventTracker.track(BadgeKey.OnBoardingCategory, Int.MIN_VALUE)
        super.onViewCreated(view, savedInstanceState)
    }

}
