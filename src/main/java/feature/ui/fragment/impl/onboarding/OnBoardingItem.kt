package feature.ui.fragment.impl.onboarding

import android.view.View
import base.BaseItem

/**
 * Pairs a view with a type string; subclasses pass a fragment's canonical class name.
 */
open class OnBoardingItem(
    val type: String,
    val view: View,
) : BaseItem()
