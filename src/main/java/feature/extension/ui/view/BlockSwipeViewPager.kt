/*
 * A ViewPager whose touch handlers both return false, so it never starts a drag from touches and
 * never steals touches from its pages.
 */
package feature.extension.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class BlockSwipeViewPager : ViewPager {

    constructor(context: Context) : super(context)
    constructor(context: Context, atts: AttributeSet) : super(context, atts)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    /**
     * Returning false here leaves every gesture to the child views.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }
}
