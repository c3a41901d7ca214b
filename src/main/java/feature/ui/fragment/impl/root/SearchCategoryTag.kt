package feature.ui.fragment.impl.root

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import c.d.a.c_2
import c.d.a.l
import feature.action.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.navigation.SearchResultScreen
import feature.common.ui.list.BaseListFragment
import feature.decoration.DividerItemDecoration
import feature.e.b.c.searchcategory.TagHeaderItem
import feature.snippet.list.SingleTextItem
import feature.ui.activity.BaseFeatureModel
import feature.ui.activity.RootLevelModel
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.api.search.GetTop20Request
import ru.albetro.app.R
import ru.albetro.data.filter.ZoonFilterObject
import ru.albetro.data.filter.ZoonFilterTop20

class SearchCategoryTag : BaseListFragment<SearchCategoryTag.CategoryTagModel, Any, l<out RecyclerView.ViewHolder>>() {

    override fun b(savedInstanceState: Bundle?) {
        super.b(savedInstanceState)
        with(BaseActivity.findViewModel(this)!! as BaseFeatureModel) {
            // The request uses the activity model's current filters and city. Inside this block,
            // `this` is that model.
            activityViewModel.loadForModel(this)
            view?.findViewById<Toolbar>(
                    R.id.ur_id_activity_toolbar)?.let {
                (activity as? AppCompatActivity)?.let { c ->
                    c.setSupportActionBar(it)
                    c.supportActionBar!!.d(true)
                    c.supportActionBar!!.e(true)
                    c.supportActionBar!!.a(filters.title)
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_list_search_category_tag

    override fun getModelClass() = CategoryTagModel::class.java

    override fun canLoadMore() = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.addItemDecoration(DividerItemDecoration(view.context))
    }

    override fun d0() {
        super.d0()
        EventTracker(ScreenName.scr_categories_types).trackIt()
    }

    override val itemBinder: (View, c_2<l<out RecyclerView.ViewHolder>>,
                              l<out RecyclerView.ViewHolder>, Int) -> Boolean =
        { _, _, item, index ->
            with(BaseActivity.findViewModel(this@SearchCategoryTag)!! as RootLevelModel) {
                when {
                    item is TagHeaderItem -> {
                        EventTracker(AnalyticsEvent.cat_type_all_places_select).trackIt()
                        // Null tags search the whole category. searchParams belongs to the shared
                        // model, so this also drops any tag set by an earlier pick.
                        searchParams.setTags(null)
                        SearchResultScreen(
                                city,
                                filters, searchParams)
                                .post()
                        true
                    }
                    item is SingleTextItem<*> -> {
                        EventTracker(AnalyticsEvent.cat_type_type_select).apply {
                            // The item must hold a ZoonFilterTop20 here, or the cast throws before
                            // anything is tracked.
                            addParam("value", (item.g() as ZoonFilterTop20).humanUrl)
                        }.trackIt()
                        searchParams.apply {
                            // This replaces any earlier tag selection on the shared searchParams
                            // before the search is posted.
                            setTags((item as SingleTextItem<ZoonFilterObject>).g().tags)
                        }
                        SearchResultScreen(
                                city,
                                filters, searchParams)
                                .post()
                        true
                    }
                    else -> false
                }
            }
        }

    // capitalizes the first letter of each title and lowercases the rest
    @SuppressLint("DefaultLocale")
    override fun toItems(item: ArrayList<Any>): ArrayList<SingleTextItem<ZoonFilterObject>> {
        return with(ArrayList<SingleTextItem<ZoonFilterObject>>(item.size)) {
            item.forEach {
                it as ZoonFilterObject
                // For example, "cAFE" becomes "Cafe". Case mapping uses the device's default
                // locale, which is why the lint check is suppressed. Each title needs at least one
                // character, because substring(0, 1) throws on an empty one.
                add(SingleTextItem("${it.title.substring(0, 1).toUpperCase()}" +
                        "${it.title.substring(1).toLowerCase()}", it))
            }
            this
        }
    }


    override fun onDataLoaded(list: ArrayList<Any>?) {
        with(list) {
            if (this != null) {
                // Clearing first keeps a reload from adding a second header.
                clearAdapters()
                headerAdapter.a(
                        TagHeaderItem(
                                Pair(
                                        removeAt(0) as Int,
                                        (BaseActivity.findViewModel(this@SearchCategoryTag)!! as BaseFeatureModel).filters.name!!)))
                super.onDataLoaded(this)
            }
        }
    }

    class CategoryTagModel : SingleLiveModelResponse<GetTop20Request, ArrayList<Any>>() {

        override fun createRequest() = GetTop20Request(this)

        fun loadForModel(model: BaseFeatureModel) {
            with(request) {
                withFilters(model.filters)
                withCity(model.city)
                call()
            }
        }
    }
}
