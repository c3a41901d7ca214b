/*
 * Shows an about screen whose HTML text is requested through AboutModel on every resume, using the
 * city id from the fragment's BaseFeatureModel. The observer writes each result into the lateinit
 * aboutText, so it relies on onActivityCreated having assigned that view first.
 * ButtonsVisibilityWatcher shows the button row only while that text is non-empty. The two buttons
 * open the feedback screen or the app's store page.
 */
package feature.ui.fragment.impl.single

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.base.BaseActivity
import app.base.BaseFragment
import app.base.Navigator
import feature.pref.BadgeKey
import feature.analytics.EventTracker
import feature.analytics.event.ScreenName
import feature.ui.activity.ApplicationFeedback
import feature.ui.activity.BaseFeatureModel
import ru.albetro.api.organization2.AboutRequest
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.app.R
import storage.prefs.local.PrefStore

class AboutZoon : BaseFragment<AboutZoon.AboutModel>(), View.OnClickListener {

    override val layoutId = R.layout.fragment_about
    override val modelClass = AboutModel::class.java
    /**
     * Renders each received value as legacy-mode HTML built from its toString(). A null value sets
     * null text, which empties the view and, through the watcher, hides the buttons.
     */
    override val observer = Observer<Any> {
        aboutText.text = it?.let { HtmlCompat.fromHtml(it.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY) }
    }
    private lateinit var aboutText: TextView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getView()?.also {
            val buttons = it.findViewById<View>(R.id.buttons)
            // The about text lives in the view with the platform content id. The watcher added
            // next reacts to every text change the observer makes.
            aboutText = it.findViewById<View>(android.R.id.content) as TextView
            aboutText.addTextChangedListener(ButtonsVisibilityWatcher(buttons))
            it.findViewById<View>(android.R.id.text1)!!.setOnClickListener(this)
            it.findViewById<View>(android.R.id.text2)!!.setOnClickListener(this)
            it.findViewById<Toolbar?>(R.id.ur_id_activity_toolbar)?.also { toolbar ->
                (activity as? AppCompatActivity)?.apply {
                    setSupportActionBar(toolbar)
                    supportActionBar!!.apply {
                        setDisplayHomeAsUpEnabled(true)
                        setDisplayShowHomeEnabled(true)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        EventTracker(ScreenName.scr_about).send()
        // Reloads on every resume, so the text is requested again after returning from feedback or
        // the store.
        activityViewModel.loadCity(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Started from the activity, so result code 1002 goes to the activity's
            // onActivityResult rather than this fragment's.
            android.R.id.text1 ->
                activity!!.startActivityForResult(Intent(context, ApplicationFeedback::class.java), 1002)
            android.R.id.text2 -> {
                val packageName = activity!!.packageName
                Navigator.openInBrowser(context!!, "https://play.google.com/store/apps/details?id=$packageName")
                // Stores true under BadgeKey.DisableMark once the store page has been opened.
                PrefStore.put(BadgeKey.DisableMark, true)
            }
        }
    }

    class AboutModel : SingleLiveModelResponse<AboutRequest, String>() {

        override fun createRequest() = AboutRequest(this)

        fun loadCity(fragment: Fragment) {
            getRequest().apply {
                // The city id is null when there is no BaseFeatureModel or no city, and the
                // request is still called.
                setSelectedCityId(BaseActivity.viewModelFor<BaseFeatureModel>(fragment)?.city?.id)
            }.call()
        }
    }
}
