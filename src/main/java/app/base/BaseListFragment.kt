/*
 * Shows a model's list data in a RecyclerView inside the shared list layout, with optional
 * pull-to-refresh and an empty view. onViewCreated finds the list, frame and empty views by id,
 * then onActivityCreated builds the adapter and layout manager. Live data from the model reaches
 * onDataLoaded through the replaced observer. An adapter data observer swaps between the list and
 * the empty view when the adapter reports a full change, and onDestroyView removes it.
 */
package app.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.albetro.app.R
import app.res.ids.ViewIds

/**
 * Binds a RecyclerView of the Fragment to ViewModel Data.
 * Adapter (needing Context) will be created in Fragment lifecycle.
 */
abstract class BaseListFragment<Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>, ModelData, ListItem, VM : ViewModel> : BaseFragment<VM>(),
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set only in onViewCreated; null when the layout has no view with listId.
     */
    protected var recyclerView : RecyclerView? = null
        private set
    /**
     * Replaced by a new adapter on each setupRecycler call; null until onActivityCreated.
     */
    protected var adapter : Adapter? = null
        private set
    /**
     * Set only when the frameId view is a SwipeRefreshLayout.
     */
    protected var swipeRefresh: SwipeRefreshLayout? = null
        private set
    /**
     * Hidden at view creation; only showEmpty(true) shows it.
     */
    protected var emptyView: View? = null
        private set

    @Suppress("UNCHECKED_CAST")
    private var dataObserver : Observer<Any> = object : Observer<Any> {
        override fun onChanged(t: Any?) {
            // The cast is unchecked, so a value of the wrong type is not caught here but where the
            // subclass uses it.
            onDataLoaded(t as ModelData?)
        }
    }

    /**
     * Replaces the base observer so live data updates reach onDataLoaded.
     */
    override val observer: Observer<Any>
        get() = dataObserver

    override val layoutId = R.layout.fragment_list
    /**
     * Override these together with layoutId when a layout uses other ids.
     */
    open val listId : Int = ViewIds.utils_list
    open val frameId : Int = ViewIds.utils_frame
    open val emptyViewId: Int = android.R.id.empty

    abstract fun createAdapter() : Adapter
    protected open fun createLayoutManager(c: Context) : RecyclerView.LayoutManager {
        return LinearLayoutManager(c)
    }

    private val adapterObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            // Called only for notifyDataSetChanged; item-range notifications skip this override,
            // so they leave the empty state as it is. Example: itemCount 0 hides the list and
            // shows the empty view.
            showEmpty((adapter?.itemCount ?: 0) == 0)
        }
    }

    /**
     * Does nothing without a recyclerView. Each call builds a new adapter and registers the
     * observer on it. context must be non-null here.
     */
    fun setupRecycler() {
        recyclerView?.let {
            adapter = createAdapter()
            adapter?.registerAdapterDataObserver(adapterObserver)
            it.adapter = adapter
            // requireContext throws IllegalStateException when the fragment is not attached.
            val context: Context = requireContext()
            it.layoutManager = createLayoutManager(context)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        recyclerView = view.findViewById(listId)
        // A frame of any other type is ignored, so swipeRefresh stays null.
        view.findViewById<View>(frameId)?.let { frame ->
            if (frame is SwipeRefreshLayout) {
                swipeRefresh = frame
                // Disabled by default, because isRefreshEnabled returns false unless a subclass
                // overrides it.
                swipeRefresh?.isEnabled = isRefreshEnabled()
                swipeRefresh?.setOnRefreshListener(this)
            }
        }
        emptyView = view.findViewById(emptyViewId)
        emptyView?.visibility = View.GONE
    }

    override fun onDestroyView() {
        // Unregistered before super, where BaseFragment stops observing the model's live data.
        adapter?.unregisterAdapterDataObserver(adapterObserver)
        super.onDestroyView()

    }

    /**
     * Sets up the list once the view has been created.
     */
    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // super has already loaded the model from bundle and arguments, so the adapter is built
        // after the model state is in place.
        if (recyclerView != null) {
            setupRecycler()
        }
    }

    override fun onRefresh() {
        // With the default false, this stops the spinner at once; when refresh is enabled it keeps
        // spinning, and nothing here clears it.
        swipeRefresh?.isRefreshing = isRefreshEnabled()
    }

    protected open fun isRefreshEnabled(): Boolean {
        return false
    }

    /**
     * Receives each live data value, possibly null, on the main thread.
     */
    abstract fun onDataLoaded(data: ModelData?)

    protected open fun showEmpty(empty: Boolean) {
        if (empty) {
            recyclerView?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        }
        else {
            recyclerView?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        }
    }
}
