package feature.ui.fragment.impl.root

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.action.Message2
import app.base.BaseActivity
import c.d.a.b_2
import c.d.a.c_2
import c.d.a.x.a
import core.storage.prefs.Preferences
import feature.action.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.events.CategoryChanged
import feature.pref.BadgeKey
import feature.common.ui.list.BaseListFragment
import feature.e.b.c.searchcategory.CategoryRowsItem
import feature.e.b.c.searchcategory.OtherCategoryItem
import feature.ui.activity.BaseFeatureModel
import feature.ui.activity.SingleFragment
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.api.search.CategoryRequest
import ru.albetro.app.R
import ru.albetro.data.ZoonCategory

class SearchCategory : BaseListFragment<SearchCategory.CategoryModel, Any, a<out Any>>() {

    override fun getLayoutId() = R.layout.fragment_list_search_category

    override fun getModelClass() = CategoryModel::class.java

    override val itemBinder: (view: View, adapter: c_2<a<out Any>>,
                              item: a<out Any>, position: Int) -> Boolean
        get() = ItemClick

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.let {
            it.setHasFixedSize(true)
        }

        view.findViewById<View>(R.id.geo)?.let {
            it.setOnClickListener {
                EventTracker(AnalyticsEvent.cat_did_tap_city).trackIt()
                (BaseActivity.findViewModel(this@SearchCategory)!! as BaseFeatureModel).city.let {
                    SingleFragment.ListCitiesRoute(it).trackIt()
                }

            }
        }
    }

    override fun onDataLoaded(categories: ArrayList<Any>?) {
        categories?.let { data ->
            if (data.isEmpty())
                Message2("Не найдено ни одной категорий для выбранного города").show()
            else {
                // bump the onboarding counter for the category list
                Preferences.put(BadgeKey.OnBoardingCategory,
                        (Preferences.get(BadgeKey.OnBoardingCategory) as Number).toInt() + 1)
                // The header goes first, then one row per category, so 5 categories give 6 items.
                val result = ArrayList<Any>()
                val headerItem = CategoryRowsItem()
                // Every row casts the list to ZoonCategory, so a non-category element throws here
                // or in the loop below. The header is built from the whole list.
                headerItem.buildRows(data as ArrayList<ZoonCategory>, context!!)
                result.add(headerItem)
                for (category in data as ArrayList<ZoonCategory>) {
                    result.add(OtherCategoryItem(category))
                }
                addItems(result)
            }
        }
    }

    override fun d0() {
        super.d0()
        EventTracker(ScreenName.scr_categories).trackIt()
        with(getAdapter() as b_2<*>?) {
            // A null adapter counts as zero, so the call on index 0 runs only when an adapter
            // exists and b() returns more than zero.
            if ((this?.b() ?: 0) > 0) {
                this?.a(0, true)
            }
        }
    }

    override fun onPageRequested(page: Int) {
        activityViewModel.loadCityFor(this)
    }

    class CategoryModel : SingleLiveModelResponse<CategoryRequest, ArrayList<ZoonCategory>>() {

        override fun createRequest(): CategoryRequest {
            return CategoryRequest(this)
        }

        fun loadCityFor(fragment: Fragment) {
            request.run {
                // With no model or no city, null is passed as the city id.
                val model = BaseActivity.findViewModel(fragment) as BaseFeatureModel?
                withCity(model?.city?.id)
                call()
            }
        }

    }

    object ItemClick : (View, c_2<a<out Any>>, a<out Any>, Int) -> Boolean {

        override fun invoke(v: View, adapter: c_2<a<out Any>>,
                            item: a<out Any>, position: Int): Boolean {
            if (item is OtherCategoryItem) {
                with(EventTracker(AnalyticsEvent.cat_did_tap_category)) {
                    addParam("id", item.g().id)
                    addParam("type", "other")
                    trackIt()
                }
                CategoryChanged(item.g()).post()
            }
            // Every click reports true, including items that are not OtherCategoryItem.
            return true
        }

    }
}
