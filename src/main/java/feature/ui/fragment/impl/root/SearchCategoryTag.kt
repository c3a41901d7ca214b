/*
 * Lists the category sections (tags) for the filter category and city held by the activity's
 * BaseFeatureModel, under a header that shows a count and the category name. onActivityCreated
 * starts the GetTop20Request and sets the toolbar title. The result reaches onDataLoaded: its
 * first element is the count for the header, and the rest goes on to the base handler, with
 * toItems turning sections into title items. A tap on the header searches without tags. A tap on a
 * section searches with that section's tags. Both post a SearchResultScreen.
 */
package feature.ui.fragment.impl.root

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IAdapter
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.navigation.SearchResultScreen
import feature.tabs.BaseListFragment
import feature.decoration.DividerItemDecoration
import feature.e.b.c.searchcategory.TagHeaderItem
import feature.snippet.list.SingleTextItem
import feature.ui.activity.BaseFeatureModel
import feature.ui.activity.RootLevelModel
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.api.search.GetTop20Request
import ru.albetro.app.R
import ru.albetro.data.filter.FilterSection
import ru.albetro.data.filter.FilterSectionWithUrl

class SearchCategoryTag : BaseListFragment<SearchCategoryTag.CategoryTagModel, Any, GenericItem>() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both the request and the toolbar read the same BaseFeatureModel. Its filters pick the
        // category and give the title, and its city narrows the request.
        with(BaseActivity.viewModelFor<BaseFeatureModel>(this)!!) {
            activityViewModel.loadForModel(this)
            // The toolbar becomes the support action bar with an up button. If the view has no
            // such toolbar, or the activity is not an AppCompatActivity, this step is skipped.
            view?.findViewById<Toolbar>(
                    R.id.ur_id_activity_toolbar)?.let {
                (activity as? AppCompatActivity)?.let { c ->
                    c.setSupportActionBar(it)
                    c.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                    c.supportActionBar!!.setDisplayShowHomeEnabled(true)
                    c.supportActionBar!!.setTitle(filters.name)
                }
            }
        }
    }

    override val layoutId = R.layout.fragment_list_search_category_tag

    override val modelClass = CategoryTagModel::class.java

    override fun canLoadMore() = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.addItemDecoration(DividerItemDecoration(view.context))
    }

    override fun onResume() {
        super.onResume()
        EventTracker(ScreenName.scr_categories_types).track()
    }

    override fun getClickAction(): (View?, IAdapter<GenericItem>,
                              GenericItem, Int) -> Boolean =
        { _, _, item, index ->
            with(BaseActivity.viewModelFor<RootLevelModel>(this@SearchCategoryTag)!!) {
                when {
                    // The header stands for all places, so tags are cleared to null before the
                    // search screen is posted.
                    item is TagHeaderItem -> {
                        EventTracker(AnalyticsEvent.cat_type_all_places_select).track()
                        searchParams.setTags(null)
                        SearchResultScreen(
                                city,
                                filters, searchParams)
                                .post()
                        true
                    }
                    item is SingleTextItem<*> -> {
                        EventTracker(AnalyticsEvent.cat_type_type_select).apply {
                            // The item must hold a FilterSectionWithUrl here, or the cast throws before
                            // anything is tracked.
                            addParam("value", (item.model as FilterSectionWithUrl).humanUrl)
                        }.track()
                        // searchParams is changed in place, so the posted screen carries the
                        // tapped section's tags.
                        searchParams.apply {
                            setTags((item as SingleTextItem<FilterSection>).model.tags)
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
    override fun toItems(item: ArrayList<Any>): ArrayList<SingleTextItem<FilterSection>> {
        // For example, a title "cOFFEE" becomes "Coffee". Every element must be a FilterSection,
        // or the cast throws.
        return with(ArrayList<SingleTextItem<FilterSection>>(item.size)) {
            item.forEach {
                it as FilterSection
                add(SingleTextItem("${it.title.substring(0, 1).uppercase()}" +
                        "${it.title.substring(1).lowercase()}", it))
            }
            this
        }
    }


    override fun onDataLoaded(list: ArrayList<Any>?) {
        // A copy loses the count below: the model keeps its list and hands it again to a rebuilt view.
        with(list?.let { ArrayList(it) }) {
            if (this != null) {
                // Clearing first keeps a reload from stacking a second header above the old one.
                clearAdapters()
                getHeaderAdapter().add(
                        TagHeaderItem(
                                Pair(
                                        removeAt(0) as Int,
                                        BaseActivity.viewModelFor<BaseFeatureModel>(this@SearchCategoryTag)!!.filters.name)))
                super.onDataLoaded(this)
            }
        }
    }

    class CategoryTagModel : SingleLiveModelResponse<GetTop20Request, ArrayList<Any>>() {

        override fun createRequest() = GetTop20Request(this)

        /**
         * Category and city are both set on the request before call(), so the request goes out
         * with both values.
         */
        fun loadForModel(model: BaseFeatureModel) {
            with(getRequest()) {
                setCategory(model.filters)
                setCity(model.city)
                call()
            }
        }
    }
}
