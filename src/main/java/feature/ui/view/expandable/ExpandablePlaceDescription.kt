/*
 * Shows a place description that expands and collapses, with unlimited lines when expanded and 13
 * lines when collapsed. Both expand and collapse send an analytics event and fade the title to
 * half opacity. The listener set in onFinishInflate swaps the title's hint text when each fade
 * starts, then fades the title back to full opacity. The place id is kept as a view tag.
 */
package feature.ui.view.expandable

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import android.view.View
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import ru.albetro.app.R

class ExpandablePlaceDescription : ExpandableLayout<ExpandablePlaceDescriptionTextView>{

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setDescription(description: Spanned, place_id: String) {
        visibility = View.VISIBLE
        // The title argument is null here because the listener fills in the hint text later.
        bind(null, description)
        setTag(R.string.tag_id, place_id)
    }

    override fun disableExpand() {
        // Only hides the title view; the content itself is left as it is.
        title.visibility = View.GONE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // This listener stays on the title's animator, so it runs for every title animation,
        // including the fade back to 1.0.
        title.animate().setListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                // The exact 0.5 check matches only the end of the half fade, so the fade back to
                // 1.0 does not start another animation.
                if(title.alpha == 0.5f) {
                    title.animate().alpha(1.0f).setDuration(animationDuration / 2).start()
                }
            }

            override fun onAnimationStart(animation: Animator) {
                // The hint is chosen from the current expanded flag each time a title animation
                // starts.
                bind(if(expanded) resources.getString(R.string.expandable_hint_expand) else resources.getString(R.string.expandable_hint_collapse), null)
            }
        })
    }

    override fun expand() {
        super.expand()
        EventTracker(AnalyticsEvent.plci_description_expanded).send()
        title.animate().alpha(0.5f).setDuration(animationDuration / 2).start()
    }

    override fun collapse() {
        super.collapse()
        EventTracker(AnalyticsEvent.plci_description_collapsed).send()
        title.animate().alpha(0.5f).setDuration(animationDuration / 2).start()
    }

    override fun onExpanded(content: ExpandablePlaceDescriptionTextView) {
        content.maxLines = Integer.MAX_VALUE
    }

    override fun onCollapsed(content: ExpandablePlaceDescriptionTextView) {
        // Keep this 13 in step with the 13-line threshold in
        // ExpandablePlaceDescriptionTextView.getHeightRange.
        content.maxLines = 13
    }

}
