/*
 * Reuses the place card screen with two tabs, description and branches. Their titles come from the
 * fixed map CardModel.loadCard sets for networks, and any tab key other than "branch" opens the
 * description.
 */
package feature.ui.activity

import androidx.fragment.app.Fragment
import feature.analytics.event.AnalyticsEvent
import feature.ui.fragment.impl.organization.tab.network.FragmentNetworkBranches
import feature.ui.fragment.impl.organization.tab.network.FragmentNetworkDescription
import ru.albetro.app.R

/**
 * Карточка сети заведений: описание сети и список её филиалов.
 */
class CardNetwork : CardOrganization() {

    override val layoutId: Int = R.layout.activity_card_organization

    /**
     * The first entry is always shown, so the description leads.
     */
    override val allTabs: List<TabDescription> = listOf(
        TabDescription("description", AnalyticsEvent.plc_topbar_did_tap_info, null),
        TabDescription("branch", AnalyticsEvent.plc_topbar_did_tap_branch, null)
    )

    override fun createFragment(action: String): Fragment = when (action) {
        "branch" -> FragmentNetworkBranches()
        else -> FragmentNetworkDescription()
    }
}
