/*
 * Toggles whether the current place is a favorite, using the placeId from the host activity's
 * CardModel, and records each change through PlaceRepository, analytics and a message. It also
 * drives a one-time onboarding hint. A PrefStore counter under OnBoardingFavorite grows with each
 * new button until the first click stores Int.MIN_VALUE as a "done" sentinel. When the button
 * becomes visible, it loads the favorite state, enables clicks and, if the hint is still due,
 * schedules run after 500 ms. run shows the hint only if the button sits in a suitable part of the
 * window.
 */
package feature.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.action.Message2
import app.base.BaseActivity
import app.base.FragmentFinder
import build.app.config.BuildConfig
import feature.db.DatabaseManager.PlaceRepository
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.screen.FilterChange
import feature.analytics.screen.CommentEventType
import feature.pref.BadgeKey
import feature.ui.activity.CardModel
import feature.ui.fragment.impl.onboarding.OnBoardingFavoriteItem
import storage.prefs.local.PrefStore

class FavoriteButton : AppCompatImageView, View.OnClickListener, Runnable {

    private var onboardingShown: Boolean

    init {
        // Int.MIN_VALUE marks the hint as done; any other stored value counts how many buttons
        // have been created before the first click.
        val intValue = (PrefStore.get(BadgeKey.OnBoardingFavorite) as Number).toInt()
        onboardingShown = intValue == Int.MIN_VALUE
        if (!onboardingShown)
            PrefStore.put(BadgeKey.OnBoardingFavorite, intValue + 1)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onClick(v: View?) {

        // Writing the sentinel means every button created later starts with onboardingShown set to
        // true.
        PrefStore.put(BadgeKey.OnBoardingFavorite, Integer.MIN_VALUE)

        val cardModel = FragmentFinder.findHost<CardModel, BaseActivity<CardModel>>(this@FavoriteButton).viewModel
        // Throws if the card's navigation has no place id.
        val id = cardModel.navigation.placeId!!

        // isSelected holds the state from before this click; it is flipped after the repository
        // calls without waiting for their results.
        if (isSelected) {
            PlaceRepository.removeFavorite(id)
            EventTracker(AnalyticsEvent.plci_did_tap_unfavorite).send()
            Message2("Организация удалена из Моих мест").execute()
        } else {
            PlaceRepository.addFavorite(id)
            EventTracker(AnalyticsEvent.plci_did_tap_favorite).send()
            Message2("Организация добавлена в Мои места").execute()

            // The Type1 event fires only when the reported favorite count is exactly 2; Type2
            // fires on every add.
            PlaceRepository.getFavoritePlacesCount {
                if (it == 2)
                    FilterChange(CommentEventType.Type1).execute()
            }

            FilterChange(CommentEventType.Type2).execute()
        }

        isSelected = !isSelected
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // onVisibilityChanged is also called when an ancestor's visibility changes; only changes
        // to this view are handled here.
        if (changedView == this)
            if (visibility == View.VISIBLE) {
                PlaceRepository.isFavorite(FragmentFinder.findHost<CardModel, BaseActivity<CardModel>>(this).viewModel
                    .navigation
                    .placeId!!) { value ->
                    isSelected = value
                }
                setOnClickListener(this)

                // The build flag forces the hint to be scheduled even after it was marked shown.
                if (BuildConfig.TEST_ON_BOARD_FAVORITE || !onboardingShown) {
                    postDelayed(this, 500)
                }

            } else {
                // When hidden, a pending hint is cancelled and clicks are disabled until the
                // button is visible again.
                removeCallbacks(this)
                setOnClickListener(null)
            }
    }

    override fun run() {

        // Drops any other queued posts of this runnable, for example from repeated visibility
        // changes.
        removeCallbacks(this)

        // The hint is marked shown even if the position check below rejects it, so this instance
        // does not try again.
        onboardingShown = true

        val windowLocation = IntArray(2).apply { getLocationInWindow(this) }

        // The hint is skipped if the button starts left of the window, starts in the upper half of
        // the screen, or ends within 70 dp of the bottom. For example, on a 1920 px screen at
        // density 3, the top must be at least 960 and the top plus the height at most 1710.
        if (
            windowLocation[0] < 0 ||
            windowLocation[1] < resources.displayMetrics.heightPixels / 2 ||
            windowLocation[1] + measuredHeight > resources.displayMetrics.heightPixels - 70 * resources.displayMetrics.density
        ) {
            Log.e("FavoriteButton", "not need launch favorite onboarding !!!")
        } else {
            onboardingShown = true
            OnBoardingFavoriteItem(this).execute()
        }
    }
}
