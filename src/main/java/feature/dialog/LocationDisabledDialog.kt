/*
 * Tells the user that location access is off and offers to open settings. However the dialog
 * closes, onDismiss posts a NullableFlag holding whether Settings was chosen.
 */
package feature.dialog

import android.content.DialogInterface
import app.error.NullableFlag
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

class LocationDisabledDialog: ConfirmDialog(), MaterialDialog.SingleButtonCallback {

    /**
     * Stays false unless the positive button is pressed, so closing without a button reports
     * false.
     */
    private var openSettings: Boolean = false

    override fun configure(builder: MaterialDialog.Builder): MaterialDialog.Builder {
        builder.content("Отключен доступ к местоположению. Чтобы воспользоваться всеми функциями приложения, разрешите доступ к вашему местоположению в настройках телефона.")
        builder.onNegative(this)
        builder.positiveText("Настройки")
        builder.onAny(this)
        builder.negativeText("Отмена")
        // onClick dismisses; the builder's own dismissal would call onDismiss a second time.
        builder.autoDismiss(false)
        return builder
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        NullableFlag(openSettings).post()
    }

    override fun onClick(materialDialog: MaterialDialog, dialogAction: DialogAction) {
        // Must be set before dismiss, because onDismiss reads it to build the posted flag.
        openSettings = dialogAction == DialogAction.POSITIVE
        dismiss()
    }
}
