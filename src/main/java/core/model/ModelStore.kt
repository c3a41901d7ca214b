/*
 * Delegates to BaseActivity.viewModelFor and returns the model as a plain, possibly null,
 * ViewModel.
 */
package core.model

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import app.base.BaseActivity

/**
 * Gives a fragment the model of the activity that hosts it.
 */
object ModelStore {
    fun from(fragment: Fragment): ViewModel? = BaseActivity.viewModelFor<ViewModel>(fragment)
}
