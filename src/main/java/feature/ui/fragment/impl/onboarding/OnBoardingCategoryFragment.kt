/*
 * Shows the category onboarding layout and, when its view is created, writes Int.MIN_VALUE for its
 * badge key, which the category item reads.
 */
package feature.ui.fragment.impl.onboarding

import android.os.Bundle
import android.view.View
import storage.prefs.local.PrefStore
import feature.pref.BadgeKey
import ru.albetro.app.R

class OnBoardingCategoryFragment : OnBoardingImpl() {

    override val layoutId: Int = R.layout.fragment_onboarding_category

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        PrefStore.track(BadgeKey.OnBoardingCategory, Int.MIN_VALUE)
        super.onViewCreated(view, savedInstanceState)
    }

}
