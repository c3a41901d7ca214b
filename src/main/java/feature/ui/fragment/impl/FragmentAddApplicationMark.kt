/*
 * Lets the user rate the app on a five-star row. A tap on stars one to three fills the row up to
 * that star, writes the mark under TargetType.UserMark through BundleBuilder and posts a
 * FlushEvent. A tap on star four or five fills the row, shows the market button, relabels the
 * title and unhooks every star so the mark can no longer change. The market button opens the app's
 * store page, sets BadgeKey.DisableMark and logs a menu-item tap, while a tap on the title
 * finishes the activity. Listeners are hooked up in onViewCreated, so no tap is handled before the
 * views exist.
 */
package feature.ui.fragment.impl

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.BaseFragment
import app.base.Navigator
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.events.FlushEvent
import feature.pref.BadgeKey
import feature.pref.TargetType
import feature.target.bundle.BundleBuilder
import app.TabModel
import ru.albetro.app.R
import storage.prefs.local.PrefStore

class FragmentAddApplicationMark : BaseFragment<TabModel>(), View.OnClickListener {
    private var gotoMarketView: View? = null
    private var star1View: View? = null
    private var star2View: View? = null
    private var star3View: View? = null
    private var star4View: View? = null
    private var star5View: View? = null
    private var titleText: TextView? = null

    override val modelClass: Class<TabModel> = TabModel::class.java

    override fun onStart() {
        super.onStart()

        // Runs on every start, so returning to this screen logs the screen view again.
        EventTracker(ScreenName.scr_application_mark).track()
    }

    override val layoutId: Int = R.layout.fragment_mark_application

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleText = view.findViewById(android.R.id.text2)
        gotoMarketView = view.findViewById(R.id.gotoMarket)
        star1View = view.findViewById(R.id.star1)
        star2View = view.findViewById(R.id.star2)
        star3View = view.findViewById(R.id.star3)
        star4View = view.findViewById(R.id.star4)
        star5View = view.findViewById(R.id.star5)
        // The market button stays hidden until a tap on star four or five. Each !! here throws if
        // the layout lacks one of these ids.
        gotoMarketView!!.visibility = View.GONE

        titleText!!.setOnClickListener(this)
        gotoMarketView!!.setOnClickListener(this)
        star1View!!.setOnClickListener(this)
        star2View!!.setOnClickListener(this)
        star3View!!.setOnClickListener(this)
        star4View!!.setOnClickListener(this)
        star5View!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The title doubles as a close control: tapping it finishes the host activity,
            // whatever mark was given.
            android.R.id.text2 -> activity?.finish()

            // Each star case selects every star up to and including the tapped one, so the row
            // shows a filled prefix; stars above a low mark, left from an earlier tap, are cleared.
            R.id.star1 -> {
                star1View?.isSelected = true
                star2View?.isSelected = false
                star3View?.isSelected = false
                // UserMark is the key FragmentFeedback.onClick reads from its own bundle, where a
                // mark above zero becomes a line of the feedback's app info. The FlushEvent is
                // posted only after the mark is written.
                BundleBuilder(this)
                        .put(TargetType.UserMark, 1)

                FlushEvent().post()
            }

            R.id.star2 -> {
                star2View?.isSelected = true
                star1View?.isSelected = true
                star3View?.isSelected = false

                BundleBuilder(this)
                        .put(TargetType.UserMark, 2)

                FlushEvent().post()
            }

            R.id.star3 -> {
                star3View?.isSelected = true
                star2View?.isSelected = true
                star1View?.isSelected = true

                BundleBuilder(this)
                        .put(TargetType.UserMark, 3)

                FlushEvent().post()
            }

            // A high mark writes nothing under UserMark and posts no FlushEvent; it only switches
            // the screen to its closing state. Star five needs no clearing: stars one to three
            // never select it, and an earlier tap on star four or five would already have unhooked
            // every star.
            R.id.star4 -> {
                star1View?.isSelected = true
                star2View?.isSelected = true
                star3View?.isSelected = true
                star4View?.isSelected = true

                gotoMarketView?.visibility = View.VISIBLE
                titleText?.text = "Закрыть"

                // Unhooking all five stars freezes the row, so the mark shown can no longer be
                // lowered into the low-mark path.
                star1View?.setOnClickListener(null)
                star2View?.setOnClickListener(null)
                star3View?.setOnClickListener(null)
                star4View?.setOnClickListener(null)
                star5View?.setOnClickListener(null)
            }

            R.id.star5 -> {
                v.isSelected = true
                star1View?.isSelected = true
                star2View?.isSelected = true
                star3View?.isSelected = true
                star4View?.isSelected = true

                gotoMarketView?.visibility = View.VISIBLE
                titleText?.text = "Закрыть"

                star1View?.setOnClickListener(null)
                star2View?.setOnClickListener(null)
                star3View?.setOnClickListener(null)
                star4View?.setOnClickListener(null)
                star5View?.setOnClickListener(null)
            }

            R.id.gotoMarket -> {
                // activity!! and context!! throw if the fragment is detached when the tap arrives.
                // The page address is built from the app's own package name.
                val packageName = activity!!.packageName
                Navigator.openInBrowser(context!!, "https://play.google.com/store/apps/details?id=" + packageName)

                // Only this tap sets DisableMark; closing through the title leaves it unchanged.
                PrefStore.set(BadgeKey.DisableMark, true)

                val event = EventTracker(AnalyticsEvent.spnl_did_tap_mitem)
                event.addParam("m_item", "spnl_mitem_rate_app")
                event.track()
            }
        }
    }
}
