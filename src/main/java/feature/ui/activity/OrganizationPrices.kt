/*
 * Hosts a navigation graph with a category screen and a price-list screen for one organization.
 * OrganizationPricesModel holds the parsed filter and the current category. A ShowPriceItem event
 * sets the title, selects its category and opens the price list, and Back from the price list
 * returns to the category screen when categories exist. On every destination change the current
 * category id is copied into the activity-scoped PriceSearchModel.
 */
package feature.ui.activity

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.base.BaseActivity
import core.UiEvent
import feature.events.ShowPriceItem
import feature.ui.fragment.impl.PriceSearchModel
import ru.albetro.app.R

class OrganizationPrices : BaseActivity<OrganizationPricesModel>() {
    override val modelClass = OrganizationPricesModel::class.java
    override val layoutId = R.layout.activity_price_items

    private var navController: NavController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val vm = viewModel

        // The layout brings its own toolbar when the theme has no action bar.
        if (supportActionBar == null) setSupportActionBar(findViewById(R.id.toolbar))
        navController = Navigation.findNavController(this, R.id.host_fragment)
        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            title = vm.filter.title
        }

        // Runs on every destination change, including the current one when added; PriceSearchModel
        // comes from this activity's ViewModelProvider, so fragments that share it see the
        // category.
        navController!!.addOnDestinationChangedListener { _, _, _ ->
            PriceSearchModel::class.java.let { ViewModelProvider(this).get(it) }.setCategoryId(vm.categoryId)
        }

        // With no categories (a category without subcategories), the screen goes straight to the price list.
        if (vm.filter.categories.isNullOrEmpty()) navController!!.navigate(R.id.navigation_prices)
    }

    override fun onBackPressed() {
        val vm = viewModel
        when (navController?.currentDestination?.id) {
            R.id.navigation_prices -> {
                // True only for a non-null, non-empty list; then Back restores the filter title
                // and its selected category instead of leaving the screen.
                if (vm.filter.categories?.isEmpty() == false) {
                    supportActionBar!!.title = vm.filter.title
                    vm.selectCategory(vm.filter.selectedCatId)
                    navController?.navigate(R.id.navigation_price_category)
                } else super.onBackPressed()
            }
            else -> super.onBackPressed()
        }
    }


    override fun handleAction(arg: UiEvent) {
        when (arg) {
            is ShowPriceItem -> {
                // The title is set before the model updates the request and the price list opens.
                supportActionBar!!.title = arg.headerCategory
                viewModel.selectCategory(arg.catId)
                navController?.navigate(R.id.navigation_prices)
            }
            else -> super.handleAction(arg)
        }
    }
}
