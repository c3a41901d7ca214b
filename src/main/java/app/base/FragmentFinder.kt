/*
 * Finds the FragmentActivity behind a view by walking its context chain through each
 * ContextWrapper's base context, since a view's context may wrap the activity. findHost casts that
 * result to a BaseActivity type.
 */
package app.base

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel

object FragmentFinder {
    fun <T : ViewModel, GodObject : BaseActivity<T>> findHost(view: View) : GodObject {
        // The cast is unchecked; when no FragmentActivity is found, null reaches a non-null return
        // type and throws.
        return findFragmentActivity(view) as GodObject
    }

    fun findFragmentActivity(src: View): FragmentActivity? {
        var context: Context? = src.context
        while (context is ContextWrapper) {
            if (context is FragmentActivity) {
                return context
            }
            context = context.baseContext
        }
        // Reached when the chain ends at a context that is not a ContextWrapper.
        return null
    }

}
