/*
 * Animates the height of a content child between two values that the content itself reports, with
 * a title above it. bind sets the title and posts the content value to a handler that this view
 * answers itself. handleMessage polls until the content has been measured, then asks it for a
 * height range. It builds the expand and collapse animators from that range, pins the content to
 * the collapsed height and enables tapping. Taps toggle the state; an expand asked for before the
 * animators exist is deferred, and the animating flag rejects toggles while an animator runs.
 */
package feature.ui.view.expandable

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import ru.albetro.app.R

/**
 * Content must be both a View and a HeightProvider, and onFinishInflate looks it up by id, so the
 * inflated layout must contain both ids.
 */
abstract class ExpandableLayout<Content : View> : LinearLayout, View.OnClickListener,
    ValueAnimator.AnimatorUpdateListener,
    Handler.Callback
        where Content : HeightProvider {
    // Assigned in onFinishInflate; calling bind with a hint before inflation finishes throws
    // because this lateinit is still unset.
    protected lateinit var title: TextView
    private lateinit var content: Content

    // Flipped when an animation starts, not when it ends, so it holds the target state.
    protected var expanded = false

    // Set only after ExpandableEnable has built the animators; expand checks it so it never
    // touches the lateinit animators early.
    private var layoutReady = false
    private var expandPending = false
    // Content left unmeasured while detached; onAttachedToWindow binds it again.
    private var detachedContent: Any? = null

    private lateinit var animatorCollapse: ValueAnimator
    private lateinit var animatorExpand: ValueAnimator
    // Cleared in each animator's end listener; until then expand and collapse are ignored.
    private var animating = false

    protected val animationDuration = 300L
    // Messages sent here come back to handleMessage on the looper of the thread that created the
    // view.
    private val handler = Handler(this)
    private val expandInterpolator = AccelerateDecelerateInterpolator()
    private val collapseInterpolator = AccelerateDecelerateInterpolator()

    constructor(context: Context) : super(context)

    open fun onExpanded(content: Content) {}

    open fun onCollapsed(content: Content) {}

    open fun disableExpand() {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        content = findViewById<Content>(R.id.expandableTextView)!!
        title = findViewById<TextView>(R.id.expandableHint)!!
        orientation = VERTICAL
    }

    private fun toggle() {
        if (expanded) {
            collapse()
        } else {
            expand()
        }
    }

    // Before layoutReady, the request is stored and replayed once the animators exist.
    open fun expand() {
        if (!expanded && !animating) {
            if (!layoutReady) {
                // Animators are not created yet; expand once they are.
                expandPending = true
            } else {
                animating = true
                expanded = true
                animatorExpand.start()
            }
        }
    }

    // Needs no layoutReady check: expanded only becomes true in expand after layoutReady, so the
    // animators already exist.
    open fun collapse() {
        if (expanded && !animating) {
            animating = true
            expanded = false
            animatorCollapse.start()
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // A null hint keeps the current title and a null content posts nothing; content is handled
    // later on the handler, never synchronously.
    fun bind(hint: String?, content: Any?) {
        if (hint != null) {
            title.text = hint
        }
        if (content != null) {
            val message = Message()
            message.what = ExpandableMessage.SetContent.ordinal
            message.obj = content
            handler.sendMessage(message)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        val message = Message()
        // The ordinal sent in what is mapped back to the enum constant.
        when (ExpandableMessage.values()[msg.what]) {
            // A positive measured width is taken as the sign that the content has been laid out
            // and can report heights.
            ExpandableMessage.SetContent -> if (content.measuredWidth > 0) {
                // Index 0 is the collapsed height and index 1 the expanded one; null turns
                // expanding off through disableExpand.
                val heights = content.getHeightRange(msg.obj)
                if (heights != null) {
                    message.what = ExpandableMessage.ExpandableEnable.ordinal
                    message.arg1 = heights[0]
                    message.arg2 = heights[1]
                    handler.sendMessage(message)
                } else {
                    disableExpand()
                }
            } else if (!isAttachedToWindow) {
                // A detached view is never measured, so polling stops until it is attached again.
                detachedContent = msg.obj
            } else {
                // Content is not measured yet; retry later.
                content.requestLayout()
                message.what = ExpandableMessage.SetContent.ordinal
                message.obj = msg.obj
                // Polls every 100 ms while attached and still unmeasured.
                handler.sendMessageDelayed(message, 100)
            }
            ExpandableMessage.ExpandableEnable -> {
                setOnClickListener(this)
                // Each ExpandableEnable builds new animators and sets the click listener again, so
                // a later bind replaces the earlier range.
                animatorExpand = ValueAnimator.ofInt(msg.arg1, msg.arg2)
                animatorExpand.interpolator = expandInterpolator
                animatorExpand.duration = animationDuration
                animatorExpand.addUpdateListener(this)
                animatorExpand.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        animating = false
                    }

                    // onExpanded runs at the start of expansion, while onCollapsed runs at the end
                    // of collapse.
                    override fun onAnimationStart(animation: Animator) {
                        onExpanded(content)
                    }
                })

                animatorCollapse = ValueAnimator.ofInt(msg.arg2, msg.arg1)
                animatorCollapse.interpolator = collapseInterpolator
                animatorCollapse.duration = animationDuration
                animatorCollapse.addUpdateListener(this)
                animatorCollapse.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        onCollapsed(content)
                        animating = false
                    }
                })

                // The content starts at the collapsed height, matching expanded being false.
                val layoutParams = content.layoutParams
                layoutParams.height = msg.arg1
                content.requestLayout()

                layoutReady = true
                if (expandPending) {
                    expandPending = false
                    expand()
                }
            }
        }
        return true
    }

    // Shared by both animators: each frame writes the animated height into the content's layout
    // params.
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val layoutParams = content.layoutParams
        layoutParams.height = (animation.animatedValue as Int)
        content.requestLayout()
    }

    override fun onClick(view: View) {
        toggle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The field is cleared before rebinding so a later detach during polling can store the
        // value again.
        detachedContent?.let { detachedContent = null; bind(null, it) }
    }
}
