/*
 * Screen where the user picks one order and any number of filter tags for a search, then hands
 * them back to the caller. FiltersModel reads the search from the intent bundles, asks the server
 * once for filter sections, and exposes them through LiveData. The activity rebuilds all its views
 * each time sections arrive or are reset. Every radio button or check box writes straight into the
 * model, so the model always holds the current choice, and applying only has to serialize it into
 * the result intent. The up button returns RESULT_CANCELED.
 */
package feature.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.BundleSerializable
import app.base.BaseActivity
import bundle.BundleLoader
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.api.search.FiltersRequest
import ru.albetro.app.R
import ru.albetro.data.filter.FilterSection
import ru.albetro.data.filter.ZoonFilterTagObject
import java.util.ArrayList

/**
 * Sorting and filters of a search (request code 1005). It gets the search's area, order and
 * filters, offers the filter sections the server builds for that search, and returns the chosen
 * order and filters with RESULT_OK when they are applied.
 */
class SearchSortingFilters : BaseActivity<SearchSortingFilters.FiltersModel>(), View.OnClickListener {

    override val layoutId = R.layout.activity_search_sorting_filters
    override val modelClass = FiltersModel::class.java

    private var sectionsView: ViewGroup? = null
    private var progressView: View? = null

    /**
     * Redraws all sections for every new value.
     */
    private val sectionsObserver = androidx.lifecycle.Observer<ArrayList<FilterSection>> { showSections(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<Toolbar>(R.id.ur_id_activity_toolbar)?.let {
            // A theme with its own action bar keeps it, and the layout's toolbar is not needed.
            if (supportActionBar == null) setSupportActionBar(it) else it.visibility = View.GONE
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.title = getString(R.string.search_filters_title)
        }
        sectionsView = findViewById(R.id.filterSections)
        progressView = findViewById(R.id.filtersProgress)
        findViewById<View>(R.id.applyFilters)?.setOnClickListener(this)
        findViewById<View>(R.id.resetFilters)?.setOnClickListener(this)
        // Observed with the activity as owner, so sections are drawn only while it is at least
        // started, and again with the last value after it is recreated.
        viewModel.sections().observe(this, sectionsObserver)
    }

    override fun onStart() {
        super.onStart()
        // Sent on every start, including a return from another screen.
        EventTracker(ScreenName.scr_filters).send()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Leaving without applying keeps the search as it was.
        setResult(Activity.RESULT_CANCELED)
        finish()
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.applyFilters -> {
                val model = viewModel
                // Analytics get the sort value, when there is one, and one parameter per selected
                // tag, keyed by the tag's type.
                val e = EventTracker(AnalyticsEvent.fltrs_did_apply)
                model.sortParams().value()?.let { e.addParam("sort", it) }
                for (tag in model.filterParams().tags.tags) e.addParam(tag.type, tag.title)
                e.send()
                // serialize(null) starts a new bundle holding the area, order and filters under
                // the same keys that SearchModel.applyResult reads.
                setResult(Activity.RESULT_OK, Intent().putExtras(model.serialize(null)))
                finish()
            }
            R.id.resetFilters -> {
                // reset changes only the model; the views are then rebuilt from the cached
                // sections so that they show the reset state.
                viewModel.reset()
                viewModel.sections().value?.let { showSections(it) }
            }
        }
    }

    /**
     * One block per section: the order as a single choice with the default first, every other
     * section as check boxes.
     */
    private fun showSections(sections: ArrayList<FilterSection>) {
        val container = sectionsView ?: return
        progressView?.visibility = View.GONE
        // Everything is rebuilt, so the old views and their listeners are dropped before the new
        // ones are added.
        container.removeAllViews()
        val model = viewModel
        // Also reached after a server error, which delivers an empty list.
        if (sections.isEmpty()) {
            container.addView(TextView(this).apply { setText(R.string.search_filters_empty) })
            return
        }
        for (section in sections) {
            container.addView(TextView(this).apply {
                text = section.title
                setPadding(0, resources.getDimensionPixelSize(R.dimen.base_spacing_x2), 0, 0)
            })
            // A section counts as an order only when every one of its tags is a sort tag; an empty
            // section falls to the check-box branch and adds no boxes.
            if (section.tags.isNotEmpty() && section.tags.all { FiltersModel.isSort(it) }) {
                val group = RadioGroup(this)
                group.orientation = LinearLayout.VERTICAL
                val byDefault = RadioButton(this).apply {
                    // Generated ids let the RadioGroup keep one button checked and report which
                    // one it is.
                    id = View.generateViewId()
                    text = "По умолчанию"
                    isChecked = model.sortParams().tag == null
                }
                group.addView(byDefault)
                for (tag in section.tags) {
                    group.addView(RadioButton(this).apply {
                        id = View.generateViewId()
                        text = tag.title
                        // The tag is stored on the button so the change listener can find it; the
                        // default button has none, so choosing it maps to null.
                        setTag(R.string.tag_object, tag)
                        isChecked = model.isSelected(tag)
                    })
                }
                // The listener is attached after the buttons get their isChecked state, so
                // building the group writes nothing into the model.
                group.setOnCheckedChangeListener { g, checkedId ->
                    val tag = g.findViewById<View>(checkedId)?.getTag(R.string.tag_object) as? ZoonFilterTagObject
                    model.selectSort(tag)
                }
                container.addView(group)
            } else {
                for (tag in section.tags) {
                    container.addView(CheckBox(this).apply {
                        text = tag.title
                        isChecked = model.isSelected(tag)
                        // The listener is set after isChecked, so building the box does not call
                        // select.
                        setOnCheckedChangeListener { _, checked -> model.select(tag, checked) }
                    })
                }
            }
        }
    }

    /**
     * The search's area, order and filters, with the server's filter sections for them. The
     * sections are asked for once, when the search arrives with the intent.
     */
    class FiltersModel : ViewModel(), BundleSerializable, ResponseListener {
        private val geo = SearchGeoParams()
        private val sort = SearchSortParams()
        private val filter = SearchFilterParams()
        private val sections = MutableLiveData<ArrayList<FilterSection>>()
        /**
         * Set by the first load and then kept; while it is set, load does nothing, and replies to
         * any other request are ignored.
         */
        private var request: FiltersRequest? = null

        fun sections(): androidx.lifecycle.LiveData<ArrayList<FilterSection>> = sections
        fun sortParams() = sort
        fun filterParams() = filter

        /**
         * Sort tags are checked against the single chosen order, all other tags against the
         * selected tags.
         */
        fun isSelected(tag: ZoonFilterTagObject) =
            if (isSort(tag)) sort.tag == tag else filter.tags.tags.contains(tag)

        /** A null tag is the default order. Sorting by distance puts places near the user first. */
        fun selectSort(tag: ZoonFilterTagObject?) {
            sort.tag = tag
            // Only the sort value "distance" turns nearby on; any other order, or the default,
            // turns it off.
            geo.nearby = sort.value() == "distance"
        }

        fun select(tag: ZoonFilterTagObject, selected: Boolean) {
            if (isSort(tag)) {
                // Unchecking a sort tag returns to the default only when that tag is the current
                // order.
                if (selected) selectSort(tag) else if (sort.tag == tag) selectSort(null)
                return
            }
            val tags = filter.tags.tags
            if (selected && !tags.contains(tag)) tags.add(tag)
            else if (!selected) tags.remove(tag)
        }

        /**
         * Back to the default order and no filter of the offered sections; tags typed in the
         * search field stay.
         */
        fun reset() {
            selectSort(null)
            // With no sections loaded yet, no tags are removed.
            val offered = sections.value?.flatMap { it.tags } ?: emptyList()
            filter.tags.tags.removeAll { offered.contains(it) }
        }

        override fun onSuccess(request: ApiRequest, obj: Any?) {
            if (request !== this.request) return
            @Suppress("UNCHECKED_CAST")
            sections.value = (obj as? ArrayList<FilterSection>) ?: ArrayList()
        }

        override fun onError(request: ApiRequest, error: Throwable?, obj: Any?) {
            if (request !== this.request) return
            // An error shows as an empty section list, which also hides the progress view.
            sections.value = ArrayList()
        }

        override fun load(vararg bundle: Bundle?): BundleLoader {
            // A model that lives on (e.g. after a rotation) keeps the choices made so far.
            if (request != null) return this
            geo.load(*bundle)
            sort.load(*bundle)
            filter.load(*bundle)
            // Sections are requested for the city, category and selected tags, without the order
            // or the map area.
            request = FiltersRequest(this).also {
                it.setCity(geo.city)
                filter.category?.let { category -> it.setCategory(category) }
                it.addSearchTags(filter.tags, true)
                it.invoke()
            }
            return this
        }

        override fun serialize(bundle: Bundle?): Bundle {
            // Written in the same order as SearchModel.serialize, but without its saved mark.
            return filter.serialize(sort.serialize(geo.serialize(bundle)))
        }

        override fun onCleared() {
            request?.cancel()
            super.onCleared()
        }

        companion object {
            /**
             * A tag is a sort tag by its type alone.
             */
            fun isSort(tag: ZoonFilterTagObject) = tag.type == SearchSortParams.SortType
        }
    }
}
