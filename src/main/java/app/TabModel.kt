package app

import androidx.lifecycle.ViewModel

/**
 * The plain model of a screen that keeps no state of its own; the default of BaseActivity.
 */
open class TabModel : ViewModel()
