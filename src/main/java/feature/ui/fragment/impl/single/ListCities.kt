/*
 * Shows a searchable list of cities and returns the chosen one to the calling activity. Each page
 * request calls execute() on the activity view model. Results become CityItem rows with the
 * currently selected city first. Typing narrows them through the adapter's item filter and
 * FilterMatchPredicate. A tap stores the city in the activity's SingleFragment.Model and finishes
 * with the serialized model as result extras, or cancels when the same city was tapped.
 */
package feature.ui.fragment.impl.single

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.base.BaseActivity
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.listeners.ItemFilterListener
import feature.tabs.BaseListFragment
import feature.analytics.EventTracker
import feature.analytics.event.ScreenName
import feature.decoration.DividerItemDecoration
import feature.decoration.InsetDividerItemDecoration
import feature.list.CityItem
import feature.ui.activity.BaseFeatureModel
import feature.ui.activity.SingleFragment
import ru.albetro.api.organization2.CitiesRequest
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.app.R
import ru.albetro.data.ZoonCity

class ListCities : BaseListFragment<ListCities.ChooseCityModel, ZoonCity, CityItem>(), TextWatcher {

    override val layoutId = R.layout.fragment_choose_city
    override val modelClass = ChooseCityModel::class.java
    override fun canLoadMore(): Boolean = true

    /**
     * Returns true so the adapter treats the click as handled. A different city is written into
     * the model, and the model's serialized form replaces the result intent's extras with
     * RESULT_OK. Tapping the already selected city yields RESULT_CANCELED. Either way the activity
     * finishes.
     */
    override fun getClickAction() = { _: View?, _: IAdapter<CityItem>, item: CityItem, _: Int ->
        activity?.apply {
            BaseActivity.viewModelFor<SingleFragment.Model>(this@ListCities)!!.also { model ->
                if (!model.city.isSameCity(item.model)) {
                    model.city = item.model
                    val intent = Intent()
                    intent.replaceExtras(model.serialize(null))
                    setResult(Activity.RESULT_OK, intent)
                } else {
                    setResult(Activity.RESULT_CANCELED)
                }
                finish()
            }
        }
        true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The toolbar and up button are set up only when the activity model already holds a city
        // id. With none, the toolbar is not made the action bar.
        val cityId = BaseActivity.viewModelFor<SingleFragment.Model>(this)?.city?.id
        if (cityId != null) {
            view?.also {
                it.findViewById<Toolbar?>(R.id.ur_id_activity_toolbar)?.also { toolbar ->
                    (activity as? AppCompatActivity)?.apply {
                        setSupportActionBar(toolbar)
                        supportActionBar!!.apply {
                            setDisplayHomeAsUpEnabled(true)
                            setDisplayShowHomeEnabled(true)
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        EventTracker(ScreenName.scr_cities).send()
    }

    override fun onPageRequested(page: Int) {
        activityViewModel.execute()
    }

    override fun toItems(item: ArrayList<ZoonCity>): Collection<CityItem> {
        // The selected city is read from BaseFeatureModel here, while the click action reads
        // SingleFragment.Model.
        val city: ZoonCity? = BaseActivity.viewModelFor<BaseFeatureModel>(this)?.city
        return item.map { CityItem(city?.isSameCity(it), it) }.run {
            val result = ArrayList<CityItem>(size)
            for (r in this) {
                // the currently selected city is moved to the top of the list
                if (result.size > 0 && city?.isSameCity(r.model) == true) {
                    result.add(0, r)
                } else {
                    result.add(r)
                }
            }
            result
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.addItemDecoration(InsetDividerItemDecoration(view.context))
        recyclerView?.addItemDecoration(DividerItemDecoration(view.context))
        view.findViewById<EditText>(android.R.id.input)!!.also {
            it.addTextChangedListener(this)
            // Returning false leaves the editor action to default handling after the keyboard is
            // hidden on Done.
            it.setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        (context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
                            hideSoftInputFromWindow(it.windowToken, 0)
                        }
                    }
                    else -> {}
                }
                false
            }
        }
        // FilterMatchPredicate unwraps the constraint with !!, so filtering expects a non-null
        // constraint.
        getItemAdapter().itemFilter.filterPredicate = FilterMatchPredicate
        getItemAdapter().itemFilter.itemFilterListener = object : ItemFilterListener<CityItem> {
            override fun itemsFiltered(s: CharSequence?, list: List<CityItem>?) {
                Log.e("ItemFilterListener", "itemsFiltered [$s] ${list?.size}")
            }

            // On reset, applyFilter is called with an empty constraint on every adapter item.
            override fun onReset() {
                for (cityItem in getItemAdapter().adapterItems) {
                    cityItem.applyFilter("")
                }
            }
        }
    }

    class ChooseCityModel : SingleLiveModelResponse<CitiesRequest, List<ZoonCity>>() {

        override fun createRequest() = CitiesRequest(this)
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        // Each keystroke refilters the adapter with the whole current text.
        getItemAdapter().filter(charSequence)
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(editable: Editable) {}
}
