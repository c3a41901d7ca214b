/*
 * Shows a list of organization actions for one place and runs the one the user taps. create stores
 * the action list and the place id in the fragment arguments. onCreateDialog copies the actions
 * into a field before handing off to the base class's dialog creation. configure lists the action
 * titles; on a tap it dismisses the dialog, logs an analytics event and executes the chosen action
 * for the stored place id.
 */
package feature.dialog

import android.app.Dialog
import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import feature.events.OrganizationActionProcessing
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.target.bundle.BundleBuilder
import ru.albetro.app.R
import ru.albetro.data.action.OrganizationActionImpl

class ActionSelectDialog : ConfirmDialog() {
    companion object {
        fun create(
            placeId: String,
            objects: ArrayList<OrganizationActionImpl>
        ): ActionSelectDialog {
            val dialog = ActionSelectDialog()
            // The first call returns the bundle that the second call then adds the place id to.
            val bundle = BundleBuilder.writeValue(KEY_ACTIONS, objects)
            BundleBuilder.writeValue(KEY_PLACE_ID, placeId, bundle)
            dialog.arguments = bundle
            return dialog
        }
    }

    private val actions = ArrayList<OrganizationActionImpl>()

    override fun configure(builder: MaterialDialog.Builder): MaterialDialog.Builder {
        builder.title(R.string.dialog_selection_action_title)
        val actionStrings = actions.map { objectWithAction -> objectWithAction.title }
        builder.items(actionStrings)
        builder.itemsCallback(MaterialDialog.ListCallback { materialDialog, _, i, _ ->
            materialDialog.dismiss()
            EventTracker(AnalyticsEvent.plci_more_phones_did_tap_phone).send()
            val placeId = BundleBuilder(this@ActionSelectDialog).get(KEY_PLACE_ID, String::class.java)
            // Index i selects the matching action because the titles were mapped from the same
            // list in the same order. The place id is asserted non-null, which holds when the
            // dialog was built through create.
            OrganizationActionProcessing(placeId!!, getActions()[i]).execute()
        })
        return builder
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        BundleBuilder(this).getParcelableList<OrganizationActionImpl>(KEY_ACTIONS)?.let {
            actions.addAll(it)
        }
        return super.onCreateDialog(savedInstanceState)
    }

    fun getActions() = actions
}

private const val KEY_ACTIONS = "SelectAction.key"
private const val KEY_PLACE_ID = "SelectAction.placeId"
