/*
 * Asks whether to delete a photo and reports a yes back to a target fragment instead of posting an
 * event. attachTo must be called before the dialog is shown.
 */
package feature.dialog

import android.app.Activity
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

class DeletePhotoDialog: ConfirmDialog(), MaterialDialog.SingleButtonCallback {

    /**
     * The fragment gets the confirmation in onActivityResult with this request code.
     */
    fun attachTo(fragment: Fragment, requestCode: Int) {
        setTargetFragment(fragment, requestCode)
    }

    override fun configure(builder: MaterialDialog.Builder): MaterialDialog.Builder {
        builder.content("Удалить фотографию?")
        builder.onNegative(this)
        builder.positiveText("Удалить")
        builder.onAny(this)
        builder.negativeText("Отмена")
        return builder
    }

    override fun onClick(materialDialog: MaterialDialog, dialogAction: DialogAction) {
        if(dialogAction == DialogAction.POSITIVE) {
            // targetFragment!! throws if attachTo was never called; the result arrives as
            // RESULT_OK with a null Intent, and cancelling sends nothing.
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
        }
        dismiss()
    }
}
