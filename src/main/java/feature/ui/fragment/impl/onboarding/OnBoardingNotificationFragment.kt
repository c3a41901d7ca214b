/*
 * Shows the notification onboarding layout: after marking its key done it polls every 50 ms on a
 * Handler until the layout has a height, then sets its top margin below the stored bounds and
 * makes it visible.
 */
package feature.ui.fragment.impl.onboarding

import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import storage.prefs.local.PrefStore
import feature.pref.BadgeKey
import ru.albetro.app.R

class OnBoardingNotificationFragment : OnBoardingImpl(), Runnable {

    private var layoutView: View? = null
    /**
     * Built with no looper argument, it runs its posts on the thread that creates the fragment.
     */
    private val handler = Handler()

    override val layoutId: Int = R.layout.fragment_onboarding_notification

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutView = view.findViewById(R.id.layout)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        PrefStore.track(BadgeKey.OnBoardingNotification, true)
        super.onActivityCreated(savedInstanceState)
        handler.postDelayed(this, 50)
    }

    // Retries until the layout has been measured, then offsets it by the stored coordinates
    override fun run() {
        if (layoutView!!.height == 0) {
            handler.postDelayed(this, 50)
        } else {
            val bounds = activityViewModel.state.arr!!
            layoutView?.let { v ->
                val params = v.layoutParams as FrameLayout.LayoutParams
                // Top margin is the bounds' fourth value plus 3 dp, e.g. 400 + 6 = 406 px at
                // density 2; the cast needs a FrameLayout parent.
                params.topMargin =
                    (bounds[3] + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        3f,
                        v.resources.displayMetrics
                    )).toInt()
                v.layoutParams = params
                v.visibility = View.VISIBLE
            }
        }
    }
}
