/*
 * Base for the app's confirmation dialogs. onCreateDialog builds a light-themed MaterialDialog
 * with shared widget and button colours, then lets the subclass add text and callbacks through
 * configure.
 */
package feature.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import ru.albetro.app.R

abstract class ConfirmDialog: DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached to an activity.
        val builder = MaterialDialog.Builder(activity!!)
        builder.theme(Theme.LIGHT)
        builder.widgetColor(ContextCompat.getColor(activity!!, R.color.Secondary_500))
        builder.positiveColor(ContextCompat.getColor(activity!!, R.color.Primary_500))
        builder.negativeColor(ContextCompat.getColor(activity!!, R.color.Gray_900))
        // configure runs after the shared styling, so a subclass can override those colours.
        return configure(builder).build()
    }

    abstract fun configure(builder: MaterialDialog.Builder): MaterialDialog.Builder

}
