/*
 * Declares one callback that takes a MotionEvent and returns a Boolean.
 */
package feature.ui.fragment.impl

import android.view.MotionEvent

interface TouchEventListener {
    fun dispatchTouchEvent(ev: MotionEvent): Boolean
}
