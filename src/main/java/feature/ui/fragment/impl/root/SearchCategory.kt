/*
 * Shows the categories of the city chosen in the activity's BaseFeatureModel and reacts to taps on
 * them. CategoryModel sends a CategoryRequest for that city and records the city's id. The loaded
 * list arrives in onDataLoaded, which builds one row header and then one item per category.
 * onResume asks again whenever the recorded id no longer matches the current city. ItemClick turns
 * a tap on a category item into a tracked CategoryChanged event.
 */
package feature.ui.fragment.impl.root

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.action.Message2
import app.base.BaseActivity
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IAdapter
import storage.prefs.local.PrefStore
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.events.CategoryChanged
import feature.pref.BadgeKey
import feature.tabs.BaseListFragment
import feature.e.b.c.searchcategory.CategoryRowsItem
import feature.e.b.c.searchcategory.OtherCategoryItem
import feature.ui.activity.BaseFeatureModel
import feature.ui.activity.SingleFragment
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.api.search.CategoryRequest
import ru.albetro.app.R
import ru.albetro.data.ZoonCategory

class SearchCategory : BaseListFragment<SearchCategory.CategoryModel, Any, GenericItem>() {

    override val layoutId = R.layout.fragment_list_search_category

    override val modelClass = CategoryModel::class.java

    override fun getClickAction(): (view: View?, adapter: IAdapter<GenericItem>,
                              item: GenericItem, position: Int) -> Boolean
        = ItemClick

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.let {
            it.setHasFixedSize(true)
        }

        // The geo view is optional in the layout. A tap on it tracks the event and hands the
        // activity model's current city to the city list route.
        view.findViewById<View>(R.id.geo)?.let {
            it.setOnClickListener {
                EventTracker(AnalyticsEvent.cat_did_tap_city).track()
                BaseActivity.viewModelFor<BaseFeatureModel>(this@SearchCategory)!!.city.let {
                    SingleFragment.ListCitiesRoute(it).track()
                }

            }
        }
    }

    /**
     * A null list is ignored, and an empty one only sends a message, so in neither case is the
     * onboarding counter bumped.
     */
    override fun onDataLoaded(categories: ArrayList<Any>?) {
        categories?.let { data ->
            if (data.isEmpty())
                Message2("Не найдено ни одной категорий для выбранного города").send()
            else {
                // bump the onboarding counter for the category list
                PrefStore.put(BadgeKey.OnBoardingCategory,
                        (PrefStore.get(BadgeKey.OnBoardingCategory) as Number).toInt() + 1)
                // For three categories the list becomes four items: the header built from all
                // three, then one OtherCategoryItem for each. They are added with addItems rather
                // than passed to the base handler.
                val result = ArrayList<GenericItem>()
                val headerItem = CategoryRowsItem()
                // The list is treated as ZoonCategory objects, the type CategoryModel loads.
                headerItem.buildRows(data as ArrayList<ZoonCategory>, context!!)
                result.add(headerItem)
                for (category in data as ArrayList<ZoonCategory>) {
                    result.add(OtherCategoryItem(category))
                }
                addItems(result)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        EventTracker(ScreenName.scr_categories).track()
        with(adapter) {
            // A null adapter counts as zero, so the call on index 0 runs only when an adapter
            // exists and itemCount is more than zero.
            if ((this?.itemCount ?: 0) > 0) {
                this?.notifyAdapterItemChanged(0, true)
            }
        }
        // A city picked in the list comes back after onStart; its categories are asked for here.
        if (activityViewModel.cityId != BaseActivity.viewModelFor<BaseFeatureModel>(this)?.city?.id) onPageRequested(1)
    }

    /**
     * The page number is not used: every request reloads the whole category list for the current
     * city.
     */
    override fun onPageRequested(page: Int) {
        activityViewModel.loadCityFor(this)
    }

    class CategoryModel : SingleLiveModelResponse<CategoryRequest, ArrayList<ZoonCategory>>() {

        override fun createRequest(): CategoryRequest {
            return CategoryRequest(this)
        }

        /** The city whose categories were asked for last. */
        var cityId: String? = null

        /**
         * cityId is set before call(), so onResume compares against the last city asked for, even
         * while that request is still running.
         */
        fun loadCityFor(fragment: Fragment) {
            getRequest().run {
                val model = BaseActivity.viewModelFor<BaseFeatureModel>(fragment)
                cityId = model?.city?.id
                withCity(model?.city?.id)
                call()
            }
        }

    }

    object ItemClick : (View?, IAdapter<GenericItem>, GenericItem, Int) -> Boolean {

        override fun invoke(v: View?, adapter: IAdapter<GenericItem>,
                            item: GenericItem, position: Int): Boolean {
            // Only category items post CategoryChanged. The header and any other item still return
            // true, so every tap counts as handled.
            if (item is OtherCategoryItem) {
                with(EventTracker(AnalyticsEvent.cat_did_tap_category)) {
                    addParam("id", item.model.id)
                    addParam("type", "other")
                    track()
                }
                CategoryChanged(item.model).post()
            }
            return true
        }

    }
}
