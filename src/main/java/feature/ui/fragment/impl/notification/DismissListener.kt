/*
 * Dismisses the dialog when any of its buttons is clicked.
 */
package feature.ui.fragment.impl.notification

import android.content.DialogInterface

internal object DismissListener : DialogInterface.OnClickListener {

	override fun onClick(dialog: DialogInterface, which: Int) {
		dialog.dismiss()
	}

}
