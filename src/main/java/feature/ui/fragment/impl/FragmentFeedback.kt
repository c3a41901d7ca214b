/*
 * Collects a feedback message with a name and an e-mail address and sends it. The fields are
 * prefilled from PrefStore, and watchers on the e-mail and message fields enable the submit button
 * only for a valid address and a long enough message. Submitting saves the name and e-mail back to
 * PrefStore, builds lines of device and app details that include any UserMark stored in the
 * bundle, sends a FeedbackRequest, posts FeedbackSent and hides the keyboard.
 */
package feature.ui.fragment.impl

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.base.BaseFragment
import app.location.PrefKey
import app.TabModel
import feature.analytics.EventTracker
import feature.analytics.event.ScreenName
import feature.events.FeedbackSent
import feature.pref.TargetType
import feature.target.bundle.BundleBuilder
import ru.albetro.api.organization2.FeedbackRequest
import ru.albetro.app.R
import storage.prefs.local.PrefStore

class FragmentFeedback : BaseFragment<TabModel>(), View.OnClickListener, TextWatcher {
    private var nameEdit: EditText? = null
    private var emailEdit: EditText? = null
    private var messageEdit: EditText? = null
    private var submitButton: View? = null

    override val modelClass: Class<TabModel> = TabModel::class.java

    override val layoutId: Int = R.layout.fragment_feedback

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        nameEdit = view.findViewById(R.id.edit_text_name)
        emailEdit = view.findViewById(R.id.edit_text_email)
        messageEdit = view.findViewById(R.id.edit_text_message)
        submitButton = view.findViewById(R.id.submit)

        // The watchers are added before the fields are prefilled below, so setting a saved e-mail
        // already runs afterTextChanged, and with the message still empty the button ends up
        // disabled. The name field has no watcher and never affects the button.
        emailEdit!!.addTextChangedListener(this)
        messageEdit!!.addTextChangedListener(this)
        submitButton!!.setOnClickListener(this)

        val userName = PrefStore.get(PrefKey.UserName) as String
        val userEmail = PrefStore.get(PrefKey.UserEmail) as String

        // Focus goes to the first field that is still empty: with both values saved it goes to the
        // message, with only a name to the e-mail, and with no name to the name.
        if (userName.isNotEmpty()) {
            nameEdit!!.setText(userName)

            if (userEmail.isNotEmpty()) {
                emailEdit!!.setText(userEmail)
                messageEdit!!.requestFocus()
            } else {
                emailEdit!!.requestFocus()
            }
        } else {
            if (userEmail.isNotEmpty()) {
                emailEdit!!.setText(userEmail)
            }

            nameEdit!!.requestFocus()
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

    }

    override fun afterTextChanged(editable: Editable) {
        val view = submitButton ?: return

        // Example: the message "hello" (5 characters) with a well-formed address enables the
        // button, while "hi" keeps it disabled whatever the address.
        view.isEnabled = (messageEdit?.length() ?: 0) >= 5 && Patterns.EMAIL_ADDRESS.matcher(emailEdit?.editableText.toString()).matches()
    }

    override fun onPause() {
        super.onPause()

        try {
            // If nothing has focus, currentFocus!! throws and the catch lets the pause continue
            // without hiding the keyboard.
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
            imm.hideSoftInputFromWindow(activity?.currentFocus!!.windowToken, 0)
        } catch (ignored: Exception) {
        }

    }

    override fun onResume() {
        super.onResume()

        EventTracker(ScreenName.scr_feedback).track()
    }

    /**
     * uppercase below uses the invariant locale.
     */
    @SuppressLint("DefaultLocale")
    override fun onClick(v: View) {
        // Saved on every submit so that onViewCreated prefills these fields on the next visit.
        PrefStore.set(PrefKey.UserName, nameEdit?.editableText.toString())
        PrefStore.set(PrefKey.UserEmail, emailEdit?.editableText.toString())

        val userMark = BundleBuilder(this)
                .get(TargetType.UserMark, Int::class.java) as Int?

        val appInfo = ArrayList<String>()

        // A mark of 3 makes its line the first entry, holding the number 3; a missing or zero mark
        // adds no line.
        if (userMark != null && userMark > 0)
            appInfo.add("Оценка $userMark")

        appInfo.add("Android: " + Build.VERSION.RELEASE)
        appInfo.add(Build.MANUFACTURER.uppercase() + " " + Build.MODEL)
        appInfo.add("Example App Version: 2.3.5")
        appInfo.add("User Id: " + PrefStore.get(PrefKey.UserId).toString())

        // The three text fields are sent exactly as typed, with appInfo as the list built above.
        FeedbackRequest(nameEdit?.editableText.toString(), emailEdit?.editableText.toString(), messageEdit?.editableText.toString(), appInfo).send()

        FeedbackSent().post()

        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity!!.currentFocus?.windowToken, 0)
    }
}
