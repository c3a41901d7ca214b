/*
 * Contract for a view that can be shown, hidden, moved and animated.
 */
package feature.ui.view.layout.animate

import android.view.ViewPropertyAnimator

interface AnimationTarget {

    fun show()
    fun hide()
    fun move()

    fun animate() : ViewPropertyAnimator

}
