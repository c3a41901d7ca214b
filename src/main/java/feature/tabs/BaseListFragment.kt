/*
 * Base for paged list screens whose FastAdapter stacks a header adapter, an item adapter and a
 * loading adapter. Pages are asked for through onPageRequested: page 1 on start while the list is
 * empty, and after that the position of each dispatched PageRequest. Loaded data reaches
 * onDataLoaded, which converts it with toItems and appends it on the UI thread between
 * beforeListUpdate and afterListUpdate. After each append the loading row is added or removed,
 * depending on canLoadMore and the list size.
 */
package feature.tabs

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModel
import app.FragmentEvent
import app.action.ActionFactory
import app.action.ClearBackStackAction
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import feature.map.commands.PageRequest
import feature.loading.LoadingAdapter
import ru.albetro.app.R

abstract class BaseListFragment<VM : ViewModel, ModelData, ListItem : GenericItem>
    : app.base.BaseListFragment<FastAdapter<GenericItem>,
        ArrayList<ModelData>, ListItem, VM>() {

    private var loadingView: View? = null
    /**
     * Keyed by instanceId, so PageRequests posted by its LoadingItem carry this fragment's id.
     */
    private val loadingAdapter = LoadingAdapter(instanceId)

    private val headerAdapter = ItemAdapter<GenericItem>()
        private val itemAdapter = ItemAdapter<ListItem>()

        /**
         * Empties all three adapters; the loading adapter is reached through getLoadingAdapter, so
         * an override that returns null is skipped.
         */
        protected open fun clearAdapters() {
            headerAdapter.clear()
            itemAdapter.clear()
            getLoadingAdapter()?.clear()
            Log.e(javaClass.simpleName, "clean")
        }

        protected fun getItemAdapter() : ItemAdapter<ListItem> {
            return itemAdapter
        }

        /**
         * Open so subclasses can supply another loading adapter or null; the other callers here
         * use safe calls on it.
         */
        protected open fun getLoadingAdapter(): LoadingAdapter? {
            return loadingAdapter
        }

        protected fun getHeaderAdapter() = headerAdapter

        /**
         * Read in onDataLoaded; when it returns true, every append removes the loading row instead
         * of showing it.
         */
        protected open fun canLoadMore(): Boolean {
            return false
        }

        /**
         * Installed as the FastAdapter click listener in createAdapter.
         */
        abstract fun getClickAction(): (View?, IAdapter<ListItem>, ListItem, Int) -> Boolean

        /**
         * Runs on the UI thread right after each append; the default dismisses any open dialog
         * through ActionFactory.
         */
        protected open fun afterListUpdate() {
            ActionFactory.dismissDialog()
        }

        protected open fun beforeListUpdate() {}

        /**
         * A null result makes onDataLoaded drop non-empty data without touching the list or the
         * empty state.
         */
        open fun toItems(item: ArrayList<ModelData>): Collection<ListItem>? = null

        protected open fun onPageRequested(page: Int) {}

        /**
         * Clearing the items here means onStart on a recreated view finds the list empty and asks
         * for page 1 again.
         */
        override fun onDestroyView() {
            itemAdapter.clear()
            getLoadingAdapter()?.clear()
            super.onDestroyView()
        }

        override fun onStart() {
            super.onStart()
            // A reload starts only when itemAdapter is empty, so returning to a filled list keeps
            // its pages.
            if (itemAdapter.adapterItemCount == 0) {
                onPageRequested(1)
            }
        }

        /**
         * Stores the FastAdapter state in the bundle; onViewStateRestored reads it back.
         */
        override fun onSaveInstanceState(outState: Bundle) {
            adapter?.let {
                it.saveInstanceState(outState)
            }
            super.onSaveInstanceState(outState)
        }

        /**
         * True adds the single loading row only if it is absent; false removes it.
         */
        protected fun setLoadingVisible(boolean: Boolean) {
            if (boolean) {
                getLoadingAdapter()?.addLoadingItem()
            } else {
                getLoadingAdapter()?.clear()
            }
        }

        override fun onViewStateRestored(savedInstanceState: Bundle?) {
            super.onViewStateRestored(savedInstanceState)
            adapter?.let {
                it.withSavedInstanceState(savedInstanceState)
            }
        }

        /**
         * A PageRequest passes its position on as the page number, and a ClearBackStackAction
         * hides loadingView on the UI thread; every other event goes to the base class.
         */
        override fun dispatch(f: FragmentEvent, args: Any?) {
            if (args is PageRequest) {
                onPageRequested(args.position)
            } else if (args is ClearBackStackAction) {
                activity?.runOnUiThread(Runnable {
                    loadingView?.visibility = View.INVISIBLE
                })
            } else {
                super.dispatch(f, args)
            }
        }

        /**
         * The refresh spinner is stopped first, whatever the data; nothing runs when no activity
         * is attached.
         */
        override fun onDataLoaded(data: ArrayList<ModelData>?) {
            activity?.apply {

                runOnUiThread(Runnable {
                    swipeRefresh?.setRefreshing(false)
                })

                if (data == null || data.isEmpty()) {
                    runOnUiThread(Runnable {
                        // Earlier items are kept, and showEmpty gets true only when no rows show or
                        // there is no adapter.
                        showEmpty((adapter?.itemCount ?: 0) == 0)
                    })
                } else {
                    toItems(data)?.let { items ->

                        val itemsList: ArrayList<ListItem> = ArrayList()

                        // The items are copied into a list before the runnable is posted, so the
                        // UI thread appends a fixed snapshot.
                        items.forEach { item: ListItem -> itemsList.add(item) }

                        runOnUiThread(Runnable {
                            beforeListUpdate()
                            val count = itemAdapter.adapterItemCount
                            itemAdapter.add(itemsList)
                            // Example: with canLoadMore false, 25 rows plus 10 new give count 25
                            // and appendedCount 35, so the row shows; adding 5 to 20 gives 25, so
                            // it is removed.
                            val appendedCount = itemAdapter.adapterItemCount
                            // the loading item is shown only after an append that grew the list beyond 30 items
                            setLoadingVisible(!canLoadMore() && appendedCount > count && appendedCount > 30)
                            afterListUpdate()
                        })
                    }
                }
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            loadingView = view?.findViewById<View>(R.id.app_loading)
            // The list starts with no loading row; it can appear only after data is appended.
            setLoadingVisible(false)
        }

        /**
         * Replaces the whole item list rather than appending, posted to the RecyclerView; nothing
         * happens while recyclerView is null.
         */
        protected fun addItems(items: List<ListItem>) {
            recyclerView?.post(Runnable {
                itemAdapter.setNewList(items)
            })
        }

        /**
         * The order of the list fixes row positions: header rows first, then items, with the
         * loading row last.
         */
        override fun createAdapter(): FastAdapter<GenericItem> {
            return FastAdapter.with(listOf(headerAdapter, itemAdapter as ItemAdapter<GenericItem>, getLoadingAdapter() as ItemAdapter<GenericItem>)).apply {
                onClickListener = getClickAction() as? (View?, IAdapter<GenericItem>, GenericItem, Int) -> Boolean
            }
        }
    }
