/*
 * Activity for a place card that turns the tab titles from CardModel into TabLayout tabs and swaps
 * the matching fragment into card_container. The model's LiveData drives it: tab titles rebuild
 * the tabs, details set the toolbar title, and loadCard runs only while no titles are held. Tab
 * taps, published events and results of started screens each lead to showTab, a tab selection or
 * the shown fragment. Subclasses change the tab list and the fragment made for each key.
 */
package feature.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.action.ActivityStarter
import app.base.BaseActivity
import com.google.android.material.tabs.TabLayout
import core.UiEvent
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.events.BlockEvent
import feature.events.NotificationKind
import feature.events.TypedEvent
import feature.events.ViewPhoto
import feature.db.model.Notification
import feature.map.commands.TryChangeComment
import feature.navigation.CommentChangeScreen
import feature.navigation.FullScreenPhotoScreen
import feature.ui.activity.filter.CommentModelParser
import feature.ui.activity.filter.PhotosModelParser
import feature.ui.activity.filter.StartPositionModelParser
import feature.ui.fragment.impl.organization.tab.FragmentOrganizationDescription
import feature.ui.fragment.impl.organization.tab.FragmentOrganizationOffers
import feature.ui.fragment.impl.organization.tab.FragmentOrganizationPrice
import feature.ui.fragment.impl.organization.tab.FragmentOrganizationReview
import feature.ui.fragment.impl.organization.tab.FragmentOrganizationShops
import app.BundleSerializable
import ru.albetro.app.R
import ru.albetro.data.organization.Organization
import ru.albetro.data.organization.network.OrganizationProfile

/**
 * Карточка заведения: вкладки с описанием, отзывами, прайсом, акциями и магазинами.
 * Какие вкладки показать, говорит сервер (блоки заведения); описание есть всегда.
 */
open class CardOrganization : BaseActivity<CardModel>(), TabLayout.OnTabSelectedListener {

    override val modelClass: Class<CardModel> = CardModel::class.java
    override val layoutId: Int = R.layout.activity_card_organization

    /** Все вкладки карточки в порядке показа; ключ - имя блока на сервере */
    open val allTabs: List<TabDescription> = listOf(
        TabDescription("description", AnalyticsEvent.plc_topbar_did_tap_info, null),
        TabDescription("review", AnalyticsEvent.plc_topbar_did_tap_reviews, AnalyticsEvent.plci_did_tap_rate_btn),
        TabDescription("price", AnalyticsEvent.plc_topbar_did_tap_pricelist, null),
        TabDescription("offer", AnalyticsEvent.plc_topbar_did_tap_offers, null),
        TabDescription("shops", AnalyticsEvent.plc_topbar_did_tap_shops, null)
    )

    /**
     * Nullable because findViewById yields null when the layout lacks the tabs view; each use
     * checks for it.
     */
    protected var tabLayout: TabLayout? = null
    /**
     * Tabs as shown, in TabLayout order, so a tab position indexes this list.
     */
    private val shownTabs = ArrayList<TabDescription>()

    private val tabsObserver = Observer<LinkedHashMap<String, String>> { titles -> bindTabs(titles) }

    private val detailsObserver = Observer<Any> { details ->
        (details as? Organization)?.let { supportActionBar?.title = it.name }
        (details as? OrganizationProfile)?.let { supportActionBar?.title = it.title }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout brings its own toolbar when the theme has no action bar.
        if (supportActionBar == null) setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        tabLayout = findViewById(R.id.tabs)
        viewModel.tabTitles.observe(this, tabsObserver)
        viewModel.details.observe(this, detailsObserver)
        // Requests run only while the model holds no titles, so a model that already has them is
        // not reloaded.
        if (viewModel.tabTitles.value == null) {
            viewModel.loadCard()
        }
    }

    /**
     * The description tab always comes first; the others appear when the place has that block.
     * Nested review blocks (social, foursquare) open the review tab.
     */
    private fun bindTabs(titles: Map<String, String>) {
        // The listener is detached while the tabs are rebuilt and the start tab chosen, so neither
        // step fires onTabSelected or its analytics event.
        tabLayout?.removeOnTabSelectedListener(this)
        tabLayout?.removeAllTabs()
        shownTabs.clear()
        allTabs.forEachIndexed { index, tab ->
            val title = titleOf(tab.action, titles)
            // Worked example: titles {info, reviews} keep description (through the info fallback)
            // and review (through the plural), and drop price, offer and shops.
            if (index == 0 || title != null) {
                shownTabs.add(tab)
                // Added unselected; the tag holds the tab's key.
                tabLayout?.addTab(tabLayout!!.newTab().setText(title ?: defaultTitle(tab.action)).setTag(tab.action), false)
            }
        }
        // A lone tab hides the strip.
        tabLayout?.visibility = if (shownTabs.size > 1) View.VISIBLE else View.GONE
        // Start tab: the one whose fragment is already shown, else the model's selectedTabKey
        // mapped by tabIndex, else the first. On a first run with the tabs above, key "social"
        // picks review at index 1.
        val current = supportFragmentManager.findFragmentById(R.id.card_container)?.tag
        val start = shownTabs.indexOfFirst { it.action == current }.takeIf { it >= 0 }
            ?: tabIndex(viewModel.selectedTabKey) ?: 0
        tabLayout?.getTabAt(start)?.select()
        tabLayout?.addOnTabSelectedListener(this)
        // Called directly because the listener was detached when the tab was selected.
        showTab(shownTabs[start])
    }

    /**
     * Tries the exact key, then the key plus "s", then "info" for the description; "offer" matches
     * "offers" as well as "offer".
     */
    private fun titleOf(action: String, titles: Map<String, String>): String? =
        titles[action] ?: titles[action + "s"] ?: if (action == "description") titles["info"] else null

    /**
     * Only reached for the first tab, the only one kept without a title.
     */
    private fun defaultTitle(action: String): String = when (action) {
        "description" -> "Информация"
        "review" -> "Отзывы"
        "price" -> "Цены"
        "offer" -> "Акции"
        "shops" -> "Магазины"
        else -> "Филиалы"
    }

    /**
     * Maps server block names onto tab keys; unknown keys are used unchanged, and null or a tab
     * that is not shown gives null.
     */
    private fun tabIndex(key: String?): Int? {
        val action = when (key) {
            null -> return null
            "social", "foursquare", "reviews" -> "review"
            "info" -> "description"
            "prices", "pricelist" -> "price"
            "offers" -> "offer"
            else -> key
        }
        return shownTabs.indexOfFirst { it.action == action }.takeIf { it >= 0 }
    }

    /**
     * Keeps the fragment already shown for this tab (after a rotation, say), otherwise replaces
     * the container's fragment.
     */
    private fun showTab(tab: TabDescription) {
        // Fragments are tagged with their tab key, so this compares the shown fragment against the
        // wanted tab.
        if (supportFragmentManager.findFragmentById(R.id.card_container)?.tag == tab.action) return
        // commitAllowingStateLoss lets the swap go ahead even after state was saved, at the cost
        // that it may be lost on restore.
        supportFragmentManager.beginTransaction()
            .replace(R.id.card_container, createFragment(tab.action), tab.action)
            .commitAllowingStateLoss()
    }

    /**
     * Any key without its own fragment, description included, opens the description.
     */
    open fun createFragment(action: String): Fragment = when (action) {
        "review" -> FragmentOrganizationReview()
        "price" -> FragmentOrganizationPrice()
        "offer" -> FragmentOrganizationOffers()
        "shops" -> FragmentOrganizationShops()
        else -> FragmentOrganizationDescription()
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // getOrNull skips positions with no matching entry.
        val description = shownTabs.getOrNull(tab.position) ?: return
        // Each tap sends the tab's click event before the fragment changes.
        EventTracker(description.eventByClickTab).send()
        showTab(description)
    }

    /**
     * Neither leaving nor re-tapping a tab does anything; the fragment stays as it is.
     */
    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Network cards get no reminder item.
        if (!viewModel.isNetwork) {
            menu.add(Menu.NONE, R.id.card_menu_reminder, Menu.NONE, R.string.card_reminder)
                .setIcon(R.drawable.ic_profile_notification)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.card_menu_reminder -> {
                // Publishes a NotificationBuilder TypedEvent carrying navigation instead of
                // opening the builder directly.
                TypedEvent(NotificationKind.NotificationBuilder, viewModel.navigation).post()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Results of screens started from here (a comment written, say) go on to the shown tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of started screens arrive at the activity first, so they are passed on to the
        // fragment in card_container.
        supportFragmentManager.findFragmentById(R.id.card_container)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun handleAction(arg: UiEvent) {
        // BlockEvent selects a tab while the listener is attached, so the analytics event and
        // showTab follow; a block whose tab is not shown is ignored.
        when (arg) {
            is BlockEvent -> tabIndex(arg.block)?.let { tabLayout?.getTabAt(it)?.select() }
            is TryChangeComment -> {
                // No comment yet means a new post; an existing one is edited.
                val command = if (arg.comment == null) "post" else "edit"
                CommentChangeScreen(CommentModelParser(command, arg.comment, arg.parent), viewModel.navigation).start(this)
            }
            is ViewPhoto -> FullScreenPhotoScreen(PhotosModelParser(arg.list), StartPositionModelParser(arg.openId), viewModel.navigation).start(this)
            is TypedEvent -> if (arg.type == NotificationKind.NotificationBuilder) {
                // Prefers the orgKey of a Notification, else the value itself when it is
                // BundleSerializable; with neither, the builder starts with no parser.
                val parser = (arg.value as? Notification)?.orgKey ?: arg.value as? BundleSerializable
                ActivityStarter(NotificationBuilder::class.java).apply {
                    parser?.let { addParser(it) }
                }.start(this)
            } else super.handleAction(arg)
            else -> super.handleAction(arg)
        }
    }
}
