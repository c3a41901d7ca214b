package feature.analytics.map

import events.UiEvent
import feature.ui.view.progress.ProgressAnimator

class SearchStatusAction(private val status: SearchStatus) : UiEvent {
    /**
     * Applies the status to the instance returned by ProgressAnimator.getInstance().
     */
    override fun execute() {
        ProgressAnimator.getInstance().applyStatus(status)
    }
}
