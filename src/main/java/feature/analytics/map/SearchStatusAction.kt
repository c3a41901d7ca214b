/*
 * UI event that, when invoked, applies its stored search status to the animator returned by
 * ProgressAnimator.getInstance().
 */
package feature.analytics.map

import core.UiEvent
import feature.ui.view.progress.ProgressAnimator

class SearchStatusAction(private val status: SearchStatus) : UiEvent {
    override fun invoke() {
        ProgressAnimator.getInstance().applyStatus(status)
    }
}
