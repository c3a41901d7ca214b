/*
 * Hosts a feedback form that waits off screen until a FlushEvent slides it up, and closes the
 * activity once FeedbackSent arrives; all other events go to the base handler.
 */
package feature.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.base.BaseActivity
import core.UiEvent
import feature.events.FeedbackSent
import feature.events.FlushEvent
import ru.albetro.app.R

class MarkApplication : BaseActivity<BaseFeatureModel>() {
    private var feedBackView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        feedBackView = findViewById(R.id.feedBack)
        feedBackView!!.visibility = View.GONE
        val metrics = resources.displayMetrics
        val height = metrics.heightPixels
        // Moves the hidden view down by the full screen height at once (duration 0), so the later
        // slide starts from below the bottom edge.
        feedBackView!!.animate().translationY(height.toFloat()).setDuration(0)
            .start()
    }

    override val layoutId: Int = R.layout.activity_application_mark

    override val modelClass: Class<BaseFeatureModel> = BaseFeatureModel::class.java

    override fun handleAction(arg: UiEvent) {
        when (arg) {
            is FlushEvent -> {
                supportActionBar?.title = "Что нам улучшить?"
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeButtonEnabled(true)
                // Slides the view back to its layout position over 400 ms; it becomes visible only
                // when the animation starts, and the soft keyboard is forced open when it ends so
                // typing can begin at once.
                feedBackView?.animate()
                        ?.translationY(0f)
                        ?.setDuration(400)
                        ?.setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                feedBackView?.visibility = View.VISIBLE
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT)
                            }
                        })
                        ?.start()
            }
            is FeedbackSent -> {
                finish()
            }
            else -> super.handleAction(arg)
        }
    }
}
