/*
 * Builds the nested tabs inside the reviews tab. The review tab is always added; the social and
 * photo tabs are added only when CardModel returns titles for them. NavTabsController binds the
 * tab layout to the host fragment, and attachFragment is called before any addTab. Activity
 * results are passed on to whichever fragment tabHelper.getFragment returns.
 */
package feature.ui.fragment.impl.organization.tab

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.TabModel
import app.base.BaseActivity
import app.base.BaseFragment
import feature.tabs.NavTabsController
import feature.ui.activity.CardModel
import ru.albetro.app.R

/**
 * Фрагмент реализующий вкладку "Отзывы", содержит в себе вложенную навигацию
 * по вкладкам: "Отзывы" и, если они есть, соцсети и "Foursquare"
 */
class FragmentOrganizationReview : BaseFragment<TabModel>() {

    private var tabHelper =
        NavTabsController(R.id.ur_id_tab_layout, R.id.review_host_fragment)

    override val modelClass: Class<TabModel> = TabModel::class.java

    override val layoutId: Int = R.layout.fragment_review

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        tabHelper.getFragment().onActivityResult(requestCode, resultCode, data)
    }

    // The tabs need this fragment's view, so they are built once it exists.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val model = BaseActivity.viewModelFor<CardModel>(this)
        tabHelper.attachFragment(this)
        var showedTab: Int = 0
        // The fixed title is used when there is no CardModel or it has no review title.
        tabHelper.addTab(model?.getTabTitle("review") ?: "Отзывы", R.id.navigation_comment)
        model?.getTabTitle("social")?.let { title ->
            tabHelper.addTab(title, R.id.navigation_social)
            // When present, social always comes right after the review tab, so its index is 1.
            if (model.selectedTabKey == "social") showedTab = 1
        }
        model?.getTabTitle("foursquare")?.let { title ->
            tabHelper.addTab(title, R.id.navigation_photos)
            if (model.selectedTabKey == "foursquare")
                // The photo tab is added last, so its index is the count minus one. That gives 2
                // when there is a social tab and 1 when there is none. A null count gives -1,
                // which the check below never selects.
                showedTab = (this.tabHelper.getTabCount() ?: 0) - 1
        }
        // Index 0 is the review tab, so it needs no selectTab call.
        if (showedTab > 0)
            tabHelper.selectTab(showedTab)
    }
}
