package feature.ui.fragment.impl.onboarding

import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.Event

/**
 * Pairs a view with a type string; subclasses pass a fragment's canonical class name.
 * Sending it opens that onboarding fragment over the view's activity, with the view's bounds.
 */
open class OnBoardingItem(
    val type: String,
    val view: View,
) : Event() {

    /**
     * Whether this onboarding still has to be shown; subclasses check their preference.
     */
    protected open val isDue: Boolean
        get() = true

    fun show() = invoke()

    fun bind() = invoke()

    /**
     * Waits for the view to be laid out, then adds the fragment named by type over the
     * activity's content, once at a time, on the back stack so that back closes it.
     */
    override fun invoke() {
        if (!isDue) return
        view.post {
            val activity = view.context.findActivity() ?: return@post
            if (!isDue || view.width == 0 || view.height == 0 || !view.isShown) return@post
            val manager = activity.supportFragmentManager
            if (manager.isStateSaved || manager.findFragmentByTag(TAG) != null) return@post
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return@post
            val fragment = try {
                Class.forName(type).newInstance() as Fragment
            } catch (e: Exception) {
                Log.e(TAG, "no onboarding fragment $type", e)
                return@post
            }
            // Bounds are left, top, right, bottom in the content root's pixels.
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            val root = IntArray(2).also { content.getLocationInWindow(it) }
            val left = at[0] - root[0]
            val top = at[1] - root[1]
            fragment.arguments = OnBoardingParser(type, intArrayOf(left, top, left + view.width, top + view.height)).serialize(null)
            // The navigation's back handling, added earlier, would be asked first, and a pop without
            // a name pops the navigation's entries first; this closes the hint by its name.
            activity.onBackPressedDispatcher.addCallback(fragment, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() = manager.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            })
            manager.beginTransaction()
                .add(android.R.id.content, fragment, TAG)
                .addToBackStack(TAG)
                .commit()
        }
    }

    private fun Context.findActivity(): FragmentActivity? = when (this) {
        is FragmentActivity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }

    companion object {
        const val TAG = "OnBoarding"
    }
}
