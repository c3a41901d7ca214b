/*
 * Drives a NavController from a TabLayout. attachActivity or attachFragment must run first: they
 * find the TabLayout and the nav host, then empty and hide the bar. addTab stores each destination
 * id as the tab's tag; the bar becomes visible and this listener is registered only when a second
 * tab is added, so a single tab stays hidden. Selecting a tab navigates with a slide direction
 * chosen against the previously selected position, can bold its text, and posts the new position
 * as a SearchCountChange.
 */
package feature.tabs

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import com.google.android.material.tabs.TabLayout
import feature.analytics.map.SearchCountChange
import java.lang.ref.WeakReference
import ru.albetro.app.R

/** Binds a TabLayout to a NavController: selecting a tab navigates to the destination id kept in the tab's tag */
class NavTabsController(private val tabLayoutId: Int, private val navHostId: Int) :
        TabLayout.OnTabSelectedListener {

    private var tabLayout: TabLayout? = null
    private var navController: NavController? = null
    /**
     * The nav host fragment found in bindNavigation; getFragment reads its first child.
     */
    private var fragment: Fragment? = null
    /**
     * Weak cache of the current child fragment; onTabSelected clears it, so the next getFragment
     * looks it up again.
     */
    private var fragmentRef: WeakReference<Fragment>? = null
    /**
     * Position of the last selected tab, compared in onTabSelected to pick the slide direction.
     */
    private var selectedPosition: Int = 0
    private var boldSelected = false

    /**
     * A single switch shared by every instance: when false, tab changes navigate without
     * animations.
     */
    object TabFlags {
        var enabled = true
    }

    fun setBoldSelected(boldSelected: Boolean) {
        this.boldSelected = boldSelected
    }

    /**
     * Navigates without going through the tabs, so selectedPosition and the bold state stay as
     * they were.
     */
    fun navigateTo(id: Int) {
        navController?.navigate(id)
    }

    /**
     * Requires a prior attach call and at least one child fragment in the nav host; otherwise it
     * throws.
     */
    fun getFragment(): Fragment {
        if (fragmentRef == null || fragmentRef!!.get() == null) {
            fragmentRef = WeakReference(fragment?.childFragmentManager?.fragments?.get(0))
        }
        return fragmentRef!!.get()!!
    }

    /**
     * Looks the nav host up in the activity's support fragment manager.
     */
    fun attachActivity(activity: FragmentActivity) {
        tabLayout = activity.findViewById<TabLayout>(tabLayoutId)
        bindNavigation(activity, activity.supportFragmentManager)
    }

    /**
     * Null before an attach call, or when the layout has no TabLayout with that id.
     */
    fun getTabCount(): Int? = tabLayout?.getTabCount()

    override fun onTabReselected(tab: TabLayout.Tab?) {
        return
    }

    /**
     * Undoes the bold that onTabSelected set on each TextView child of the tab view.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if (boldSelected) {
            tab?.view?.run {
                for (i in 0 until childCount) {
                    (getChildAt(i) as? TextView)?.setTypeface(null, Typeface.NORMAL)
                }
            }
        }
    }

    fun attachFragment(fragment: Fragment) {
        // Needs a non-null view and activity, so call this only once the fragment's view exists.
        tabLayout = fragment.view!!.findViewById<TabLayout>(tabLayoutId)
        bindNavigation(fragment.activity!!, fragment.childFragmentManager)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        val optionsBuilder = NavOptions.Builder()
        if (TabFlags.enabled) {
            // Example: moving from tab 0 to tab 2 slides the new screen in from the right; going
            // back to 0 slides it in from the left.
            if (tab.position > selectedPosition) {
                optionsBuilder.setEnterAnim(R.anim.slide_in_right)
                        .setExitAnim(R.anim.slide_out_left)
            } else {
                optionsBuilder.setEnterAnim(R.anim.slide_in_left)
                        .setExitAnim(R.anim.slide_out_right)
            }
        }
        // tab.tag must hold an Int destination id, or the cast throws ClassCastException.
        navController?.navigate(tab.tag as Int, null, optionsBuilder.build())
        // Navigation changes the child fragment, so the cached one is dropped.
        fragmentRef?.clear()

        if (boldSelected) {
            tab.view.run {
                for (i in 0 until childCount) {
                    (getChildAt(i) as? TextView)?.setTypeface(null, Typeface.BOLD)
                }
            }
        }

        // Updated only after navigating, so the comparison above used the previous position.
        selectedPosition = tab.position
        SearchCountChange(selectedPosition).post()
    }

    /**
     * Both text colors are the same, so a selected tab's text keeps its color; the bar is then
     * emptied and hidden.
     */
    private fun bindNavigation(activity: FragmentActivity, fragmentManager: FragmentManager) {
        navController = Navigation.findNavController(activity, navHostId)
        // Throws if this manager has no fragment with the nav host id.
        fragment = fragmentManager.findFragmentById(navHostId)!!
        tabLayout?.setTabTextColors(ContextCompat.getColor(activity, R.color.Gray_900), ContextCompat.getColor(activity, R.color.Gray_900))
        hideTabs()
    }

    /**
     * Removes every tab; the bar shows again only when addTab reaches a second tab.
     */
    fun hideTabs() {
        tabLayout?.removeAllTabs()
        tabLayout?.visibility = View.GONE
    }

    fun addTab(name: String, destinationId: Int) {
        // the tabs are shown once a second tab is added
        if (getTabCount() == 1) {
            tabLayout?.visibility = View.VISIBLE
            // The listener is registered only here, so selections before a second tab exists are
            // not handled.
            tabLayout?.addOnTabSelectedListener(this)
        }
        tabLayout?.apply {
            val tab = newTab()
            tab.setText(name)
            tab.setTag(destinationId)
            this.addTab(tab)
            // TabLayout selects the first tab as it is added, before this listener exists, so that
            // tab is bolded here instead.
            if (boldSelected && tabCount == 1) {
                selectedPosition = 0
                getTabAt(0)?.view?.run {
                    for (index in 0 until childCount) {
                        (getChildAt(index) as? TextView)?.setTypeface(null, Typeface.BOLD)
                    }
                }
            }
        }
    }

    /**
     * Once the listener is registered, this triggers onTabSelected and so navigation; an
     * out-of-range position does nothing.
     */
    fun selectTab(position: Int) {
        tabLayout?.getTabAt(position)?.select()
    }
    
}
