/*
 * A price search screen: typing into the input schedules a delayed search on the activity-scoped
 * view model, and the observer turns each delivered list of prices into list rows. Before the
 * first result set is shown, the results list's existing adapter is stashed and swapped for a
 * FastAdapter holding the price rows and a loading footer. Clearing the text swaps the stashed
 * adapter back. The text watcher, the search runnable and the observer share lastQuery,
 * searchSubmitted and the adapters. Paging requests and search resets arrive through dispatch.
 */
package feature.ui.fragment.impl

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.action.Message2
import app.base.BaseFragment
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import app.FragmentEvent
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.map.SearchCountChange
import feature.loading.LoadingAdapter
import feature.map.commands.PageRequest
import feature.navigation.OrganizationPricesScreen
import feature.price.list.PriceSearchItem
import feature.ui.activity.filter.PriceModelParser
import ru.albetro.app.R
import ru.albetro.data.price.PriceDetail

class FragmentPriceSearch : BaseFragment<PriceSearchModel>() {

    override val modelClass: Class<PriceSearchModel> get() = PriceSearchModel::class.java
    override val layoutId: Int get() = R.layout.fragment_price_search

    private var searchInput: AutoCompleteTextView? = null
    private var clearButton: View? = null
    private var placeholderView: View? = null
    private var progressView: View? = null
    private var resultsList: RecyclerView? = null

    /**
     * Holds the adapter the results list had before search rows were shown, so it can be put back
     * when the text is emptied or no rows remain.
     */
    private var savedAdapter: RecyclerView.Adapter<*>? = null

    private var fastAdapter: FastAdapter<GenericItem>? = null
    private var autocompleteAdapter: LoadingAdapter? = null

    private val priceAdapter = ItemAdapter<PriceSearchItem>()

    /**
     * Set after a first search over two characters finds nothing. While true, afterTextChanged
     * schedules no further searches, until an edit changes the text length or the query is
     * cleared.
     */
    private var searchSubmitted: Boolean = false
    private var lastQuery: String? = null
    /**
     * An empty list either ends a first search with a "nothing found" message or, once rows exist,
     * means paging ran out and the loading footer goes. A non-empty list is appended as a further
     * page when rows already exist; otherwise it starts a new result set.
     */
    private val resultsObserver = object : Observer<ArrayList<PriceDetail>> {
        override fun onChanged(priceList: ArrayList<PriceDetail>?) {
            progressView?.visibility = View.GONE
            placeholderView?.visibility = View.VISIBLE
            val items = ArrayList<PriceSearchItem>()
            if (priceList!!.isEmpty()) {
                // Same more-than-two-characters threshold that afterTextChanged uses before
                // scheduling a search.
                if (searchInput!!.editableText.length > 2) {
                    // The search runnable clears priceAdapter before every search, so a count of
                    // zero here means this is the first page of the current query.
                    if (priceAdapter.adapterItemCount == 0) {
                        Message2("По запросу \"" + searchInput!!.editableText.toString() + "\" не найдено ничего").execute()
                        EventTracker(AnalyticsEvent.plcm_did_search)
                                .addParam("result_count", 0)
                                .addParam("text", searchInput!!.editableText.toString())
                                .track()
                        searchSubmitted = true
                    } else {
                        autocompleteAdapter?.clear()
                    }
                }
            } else {
                // The list is looked up lazily in the activity's views, the first time non-empty
                // results arrive.
                if (resultsList == null && activity != null) {
                    resultsList = activity!!.findViewById(R.id.utils_list)
                }
                try {
                    for (i in priceList) {
                        items.add(PriceSearchItem(i))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (items.isNotEmpty()) {
                    if (priceAdapter.adapterItemCount > 0) {
                        priceAdapter.add(items)
                    } else {
                        // A fresh FastAdapter and footer are built for each new result set,
                        // wrapping the same priceAdapter.
                        buildAdapters()
                        priceAdapter.setNewList(items)
                        // The footer stays at the end of the rows until an empty page arrives and
                        // clears it.
                        autocompleteAdapter?.addLoadingItem()
                        EventTracker(AnalyticsEvent.plcm_did_search)
                                .addParam("result_count", items.size)
                                .addParam("text", lastQuery)
                                .track()
                        // The elvis keeps the first stash. Example: the first query stashes the
                        // list's adapter A and swaps in the FastAdapter. A second query's first
                        // page reaches this line with savedAdapter still A, so the FastAdapter is
                        // not stashed over it.
                        savedAdapter = savedAdapter ?: resultsList?.adapter
                        resultsList?.swapAdapter(fastAdapter, true)
                    }
                }
                // If no rows ended up in priceAdapter, the stashed adapter goes back on the list.
                if (priceAdapter.adapterItemCount == 0 && savedAdapter != null) {
                    resultsList?.swapAdapter(savedAdapter, true)
                    savedAdapter = null
                }
            }
        }
    }

    private fun clearQuery() {
        searchSubmitted = false
        searchInput?.setText("")
    }

    private fun buildAdapters() {
        // The label passed in is this fragment's toString, which includes the current input text.
        autocompleteAdapter = LoadingAdapter(toString())
        // Order matters: price rows come first and the loading footer sits after them.
        fastAdapter = FastAdapter.with(listOf(priceAdapter, autocompleteAdapter as ItemAdapter<GenericItem>))
        // Only price rows with a positive dishCount react. Returning false leaves the click
        // unconsumed.
        fastAdapter?.onClickListener = { _, _, item, _ ->
            if (item is PriceSearchItem && item.model.dishCount > 0) {
                val model = ViewModelProvider(activity!!)[modelClass]
                // With exactly one subcategory, the screen opens with that subcategory's id.
                // Otherwise it gets the item's own id and the full subcategory list.
                if (item.model.subcategories.size == 1) {
                    OrganizationPricesScreen(PriceModelParser(item.model.title, item.model.subcategories[0].id), model.navigation).execute()
                } else {
                    OrganizationPricesScreen(PriceModelParser(item.model.title, item.model.id, item.model.subcategories), model.navigation).execute()
                }
            }
            false
        }
    }

    // Runs the search for the last typed query; posted with a delay while typing
    private val searchRunnable = object : Runnable {
        override fun run() {
            // The last query's rows go, so the new query's first page shows as a first result set.
            priceAdapter.clear()
            autocompleteAdapter?.clear()
            ViewModelProvider(activity!!)[modelClass].search(lastQuery)
        }
    }

    override fun onStart() {
        super.onStart()
        // The observer is registered with the activity as lifecycle owner, so it follows the
        // activity rather than this fragment's view. LiveData ignores a repeat registration of the
        // same observer with the same owner, as in onViewCreated.
        ViewModelProvider(activity!!)[modelClass].results().observe(activity!!, resultsObserver)
    }

    override fun onDestroyView() {
        // A search still waiting out its delay would run with the fragment gone.
        searchInput?.removeCallbacks(searchRunnable)
        super.onDestroyView()
    }

    override fun toString(): String {
        // The input text is appended, or nothing when there is no input view.
        return super.toString() + " + " + (searchInput?.editableText ?: "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model restores its state from the saved bundle and the activity's launch
        // extras.
        ViewModelProvider(activity!!)[modelClass].loadBundles(savedInstanceState, activity?.intent?.extras)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressView = view.findViewById(R.id.progressRequest)
        placeholderView = view.findViewById(android.R.id.icon1)
        clearButton = view.findViewById(R.id.rightButton)
        clearButton?.visibility = View.GONE
        searchInput = view.findViewById(android.R.id.input)
        // A threshold of 0 lets the dropdown open without a minimum number of typed characters.
        searchInput?.setThreshold(0)
        searchInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                // The flag is reset when the replaced count differs from the inserted count.
                // Typing one character (0 replaced, 1 inserted) resets it, but a same-length
                // replacement does not.
                if (i3 != i2) {
                    searchSubmitted = false
                }
                Log.d("AutocompletePriceSearch", "beforeTextChanged + $charSequence")
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                Log.d("AutocompletePriceSearch", "onTextChanged + $charSequence")
            }

            override fun afterTextChanged(editable: Editable) {
                lastQuery = editable.toString()
                Log.d("AutocompletePriceSearch", "afterTextChanged + $lastQuery")
                clearButton?.visibility = if (editable.length == 0) View.GONE else View.VISIBLE
                // Every edit cancels the pending search before possibly re-posting it. Example: a
                // character typed 300 ms after the previous one cancels that search, so only text
                // left alone for 500 ms is searched.
                searchInput?.removeCallbacks(searchRunnable)
                // Empty text removes the rows and restores the stashed list adapter. buildAdapters
                // runs even when nothing was stashed, so the next result set starts from new
                // adapters.
                if (editable.length == 0) {
                    if (savedAdapter != null) {
                        autocompleteAdapter?.clear()
                        priceAdapter.clear()
                        resultsList?.swapAdapter(savedAdapter, true)
                        savedAdapter = null

                        progressView?.visibility = View.INVISIBLE
                        placeholderView?.visibility = View.VISIBLE
                    }
                    buildAdapters()
                } else if (!searchSubmitted && editable.length > 2) {
                    searchInput?.postDelayed(searchRunnable, 500)
                    progressView?.visibility = View.VISIBLE
                    placeholderView?.visibility = View.INVISIBLE
                }
            }
        })
        searchInput?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                // Done hides the keyboard and moves focus to the placeholder. Returning true
                // consumes every editor action, not only Done.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    (context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(if (searchInput != null) searchInput!!.windowToken else null, 0)
                    placeholderView?.requestFocus()
                }
                return true
            }
        })

        clearButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clearQuery()
            }
        })

        ViewModelProvider(activity!!)[modelClass].results().observe(activity!!, resultsObserver)
    }

    override fun dispatch(event: FragmentEvent, data: Any?) {
        // The next page's results come back through resultsObserver, which appends them because
        // priceAdapter already has rows.
        if (data is PageRequest) {
            ViewModelProvider(activity!!)[modelClass].loadPage(data.position)
        } else if (data is SearchCountChange) {
            clearQuery()
            ViewModelProvider(activity!!).get(modelClass).observeResults(resultsObserver)
            placeholderView?.requestFocus()
            if (context != null) {
                (context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(if (searchInput != null) searchInput!!.windowToken else null, 0)
            }
        } else {
            super.dispatch(event, data)
        }
    }
}
