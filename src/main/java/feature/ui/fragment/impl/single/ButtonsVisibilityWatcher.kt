/*
 * Shows or hides a button view depending on whether the watched text is empty; only
 * afterTextChanged does anything.
 */
package feature.ui.fragment.impl.single

import android.text.Editable
import android.text.TextWatcher
import android.view.View

class ButtonsVisibilityWatcher(private val buttons: View?) : TextWatcher {

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(editable: Editable) {
        // INVISIBLE keeps the buttons' layout space.
        buttons!!.visibility = if (editable.isEmpty()) View.INVISIBLE else View.VISIBLE
    }
}
