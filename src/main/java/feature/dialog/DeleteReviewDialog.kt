/*
 * Review deletion prompt built on ConfirmDialog. Here Delete is the positive button and cancel the
 * negative, the reverse of ClearHistoryDialog's roles.
 */
package feature.dialog

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import feature.events.DeleteReviewConfirmed

class DeleteReviewDialog: ConfirmDialog(), MaterialDialog.SingleButtonCallback {

    override fun configure(builder: MaterialDialog.Builder): MaterialDialog.Builder {
        builder.content("Удалить отзыв?")
        builder.onNegative(this)
        builder.positiveText("Удалить")
        builder.onAny(this)
        builder.negativeText("Отмена")
        return builder
    }

    override fun onClick(materialDialog: MaterialDialog, dialogAction: DialogAction) {
        if(dialogAction == DialogAction.POSITIVE) {
            // Confirming posts DeleteReviewConfirmed; cancel only dismisses.
            DeleteReviewConfirmed().post()
        }
        // Dismissal runs for either button.
        dismiss()
    }
}
