/*
 * Due for every stored value except Int.MIN_VALUE, the value the favorite fragment passes to
 * PrefStore.track for this key.
 */
package feature.ui.fragment.impl.onboarding

import android.view.View
import feature.pref.BadgeKey
import storage.prefs.local.PrefStore

class OnBoardingFavoriteItem (view: View) : OnBoardingItem(
    type = OnBoardingFavoriteFragment::class.java.canonicalName!!,
    view = view,
) {

    // Shown until its fragment marks it done.
    override val isDue: Boolean
        get() = PrefStore.get(BadgeKey.OnBoardingFavorite) != Int.MIN_VALUE
}
