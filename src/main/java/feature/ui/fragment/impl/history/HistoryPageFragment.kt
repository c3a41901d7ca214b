/*
 * Shows a tab of places from history as a list, with the data source and item type left to
 * subclasses. Each subclass gives an empty-state label, an item click action, `loadItems` and the
 * `Place`-to-item conversion. When the base list asks for a page, `loadItems` runs, and the
 * subclass hands its results back through `onDataLoaded`. The empty view's action button posts a
 * `SignalEvent`. A database init clears the list and shows the empty state, and a matching OK
 * activity result refreshes the adapter.
 */
package feature.ui.fragment.impl.history

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.FragmentEvent
import app.TabModel
import app.action.ActivityResult
import feature.tabs.BaseListFragment
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.events.DatabaseInitEvent
import feature.events.SignalEvent
import feature.db.model.Place
import feature.decoration.DividerItemDecoration
import feature.list.PlaceBaseItem
import ru.albetro.app.R

abstract class HistoryPageFragment<ListItem : PlaceBaseItem<*>>  :
  BaseListFragment<TabModel, Place, ListItem>(), View.OnClickListener {

  override val modelClass: Class<TabModel> = TabModel::class.java
  override val layoutId     = R.layout.fragment_history_page
  abstract val emptyLabelRes: Int

  abstract fun loadItems()

  override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Adds a divider between rows; this runs on every view creation.
    recyclerView?.addItemDecoration(DividerItemDecoration(view.context))

    val empty = emptyView
    if (empty != null) {
      // Tracked on every view creation where the layout has an empty view, before any tap happens.
      EventTracker(AnalyticsEvent.hist_view_did_tap_find_org).track()

      // The `!!` throws if the empty view lacks `emptyLabel` or `emptyAction`.
      empty.findViewById<TextView>(R.id.emptyLabel)!!.setText(emptyLabelRes)
      empty.findViewById<TextView>(R.id.emptyAction)!!.setOnClickListener(this)
    }
  }

  protected override fun onPageRequested(page: Int) {
    // The page number is ignored, so every page request reloads the whole list through the
    // subclass.
    loadItems()
  }

  override fun onDestroyView() {
    // Adapters are cleared before the base class tears down the view.
    clearAdapters()
    super.onDestroyView()
  }

  /**
   * Returns true unconditionally, so the base list never stops requesting pages on its own.
   */
  override fun canLoadMore() = true

  override fun onClick(v: View?) {
    SignalEvent().post()
  }

  override fun dispatch(c: FragmentEvent, e: Any?) {
    when (e) {
      is DatabaseInitEvent -> {
        // Drops the current rows and switches to the empty state when the database is
        // (re)initialised.
        clearAdapters()
        showEmpty(true)
      }
      is ActivityResult -> {
        // Only an OK result with request code 7779 reaches the adapter. The null-safe call skips
        // this when there is no adapter.
        if (e.resultCode == Activity.RESULT_OK && e.requestCode == 7779) adapter?.notifyAdapterDataSetChanged()
      }
      else -> super.dispatch(c, e)
    }
  }

}
