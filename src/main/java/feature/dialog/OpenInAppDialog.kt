/*
 * Asks whether to open in the app; the yes button posts OpenInAppConfirmed, and any button
 * dismisses the dialog with no other result.
 */
package feature.dialog

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import feature.events.OpenInAppConfirmed

class OpenInAppDialog: ConfirmDialog(), MaterialDialog.SingleButtonCallback {

    override fun configure(builder: MaterialDialog.Builder): MaterialDialog.Builder {
        builder.content("Открыть в приложении ?")
        builder.onNegative(this)
        builder.positiveText("Да")
        builder.onAny(this)
        builder.negativeText("Нет")
        return builder
    }

    override fun onClick(materialDialog: MaterialDialog, dialogAction: DialogAction) {
        if (dialogAction == DialogAction.POSITIVE) {
            OpenInAppConfirmed().post()
        }
        dismiss()
    }
}
