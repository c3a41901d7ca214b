/*
 * Activity whose only logic is hosting the feedback fragment and intercepting one event type;
 * every other event falls through to BaseActivity's handleAction.
 */
package feature.ui.activity

import android.app.Activity
import android.os.Bundle
import app.TabModel
import app.base.BaseActivity
import core.UiEvent
import feature.events.FeedbackSent
import feature.ui.fragment.impl.FragmentFeedback
import ru.albetro.app.R

/**
 * Hosts the feedback form opened from the about screen. The form posts FeedbackSent once the
 * message is sent, which closes this screen with RESULT_OK.
 */
class ApplicationFeedback : BaseActivity<TabModel>() {

    override val layoutId: Int = R.layout.activity_application_feedback

    /**
     * Plain TabModel, as the screen keeps no shared state.
     */
    override val modelClass: Class<TabModel> = TabModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a restore the fragment manager brings the form back by itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment, FragmentFeedback())
                    .commit()
        }
    }

    override fun handleAction(arg: UiEvent) {
        if (arg is FeedbackSent) {
            // The result is set before finish, so it is what the caller receives.
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            super.handleAction(arg)
        }
    }
}
