/*
 * Confirmation dialog for wiping the history of views, ratings and reviews; confirming posts a
 * DatabaseInitEvent, and either button closes the dialog.
 */
package feature.dialog

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import feature.events.DatabaseInitEvent

class ClearHistoryDialog: ConfirmDialog(), MaterialDialog.SingleButtonCallback {

    // The negative button is the one that confirms the deletion.
    override fun configure(builder: MaterialDialog.Builder): MaterialDialog.Builder {
        builder.positiveText("Отмена")
        builder.onNegative(this)
        builder.negativeText("Удалить")
        builder.onPositive(this)
        return builder.content("Удалить историю просмотров, оценок и отзывов?")
    }

    override fun onClick(materialDialog: MaterialDialog, dialogAction: DialogAction) {
        if(dialogAction == DialogAction.NEGATIVE) {
            // This only posts the event for other handlers; the dialog deletes nothing itself.
            DatabaseInitEvent().post()
        }
        dismiss()
    }
}
