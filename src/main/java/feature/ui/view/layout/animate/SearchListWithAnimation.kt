/*
 * A list panel that slides vertically between three offsets: fully shown at 0, a preview offset,
 * and hidden at its own height. Its height is unknown until the first layout, so setState calls
 * made before then are stored and replayed from onSizeChanged. Every slide goes through the view's
 * single ViewPropertyAnimator. The end and update listeners attached in onFinishInflate therefore
 * apply to all slides: they report the position, post HideDone, and snap back any overshoot.
 */
package feature.ui.view.layout.animate

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import feature.analytics.map.SearchListStateChange
import feature.analytics.map.SearchListStateChange.SearchListState
import feature.e.scroll.SharedObservable
import ru.albetro.app.R
import kotlin.math.abs

class SearchListWithAnimation : RecyclerView, AnimationTarget {

    /**
     * Duration in ms of a slide across the full panelHeight; shorter slides get a proportional
     * share in slideTo.
     */
    private val animationDuration = 800

    var currentState: SearchListState? = null
        private set
    // пока высота не измерена, хранит значение-маркер
    private var panelHeight = Float.MIN_VALUE
    private val previewOffset: Float
    /**
     * Set when setState arrives before the height is known. It lets the replay from onSizeChanged
     * pass the changed-state check in setState, even though currentState already equals the
     * requested state.
     */
    private var pendingRestore = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)


    init {
        previewOffset = resources.getDimensionPixelSize(R.dimen.search_map_preview_offset).toFloat()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // animate() returns the view's one reusable animator, so these listeners stay attached for
        // every later slide. Offsets are y - top, which is the current translationY.
        animate().setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                //в конце каждой анимации убеждаемся, что список виден
                super.onAnimationEnd(animation)
                val offset = y - top
                if (offset == previewOffset) {
                    visibility = View.VISIBLE
                } else if (offset == 0f) {
                } else if (offset == panelHeight) {
                    // Landing exactly on panelHeight means the slide-out has finished.
                    SearchListStateChange(SearchListState.HideDone).post()
                } else if (offset > panelHeight) {
                    // An overshoot past the hidden position is snapped back with no animation.
                    animate().translationY(panelHeight).setDuration(0).start()
                }
                visibility = View.VISIBLE
            }
        })

        animate().setUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                SharedObservable.notifyRatio(panelHeight, y)
            }
        })
        visibility = View.INVISIBLE

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Runs only once: the first non-zero height replaces the marker and instantly parks the
        // list one full height down, which is the hidden position.
        if (panelHeight == Float.MIN_VALUE && h > 0) {
            panelHeight = h.toFloat()
            animate().translationY(panelHeight).setDuration(0).start()
            if (pendingRestore && currentState != null) {
                postDelayed({ setState(currentState!!) }, 100)
            }
        }
    }

    override fun show() {
        setState(SearchListState.Show)
    }

    override fun hide() {
        setState(SearchListState.Hide)
    }

    override fun move() {
        setState(SearchListState.Move)
    }

    fun setState(state: SearchListState) {
        if (panelHeight == Float.MIN_VALUE) {
            currentState = state
            pendingRestore = true
        } else if (pendingRestore || state != currentState) {
            pendingRestore = false
            when (state) {
                SearchListState.Show -> {
                    currentState = SearchListState.Show
                    slideTo(0f)
                }
                SearchListState.Hide -> {
                    currentState = SearchListState.Hide
                    slideTo(panelHeight)
                }
                SearchListState.Preview -> {
                    currentState = SearchListState.Preview
                    scrollToPosition(0)
                    slideTo(previewOffset)
                }
                // Move and the two done states are only recorded; they start no slide.
                SearchListState.Move -> currentState = SearchListState.Move
                SearchListState.HideDone -> currentState = SearchListState.HideDone
                SearchListState.SinglePlaceHideDone -> currentState = SearchListState.SinglePlaceHideDone
            }
        }
    }

    private fun slideTo(offset: Float) {
        if (offset != y - top) {
            // Duration scales with distance. With panelHeight 1000, moving from 1000 to a
            // previewOffset of 200 takes 800 * 800 / 1000 = 640 ms.
            animate().translationY(offset).setDuration((animationDuration * abs(offset - (y - top)) / panelHeight).toLong()).start()
        }
    }
}
