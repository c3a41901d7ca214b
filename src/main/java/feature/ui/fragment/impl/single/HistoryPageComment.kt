/*
 * Lists places with comments read from PlaceRepository, and sets up the toolbar with an up button.
 * Each page request queries the repository and hands the loaded items to onDataLoaded. toItems
 * wraps each HistoryItem in a PlaceHistoryCommentItem row, and taps go to HistoryItemClickHandler.
 * A DatabaseInitEvent clears the list and shows the empty view, whose action button closes the
 * activity with RESULT_OK.
 */
package feature.ui.fragment.impl.single

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.FragmentEvent
import feature.tabs.BaseListFragment
import feature.db.history.HistoryItem
import feature.db.DatabaseManager.PlaceRepository
import feature.analytics.EventTracker
import feature.analytics.event.ScreenName
import feature.events.DatabaseInitEvent
import feature.decoration.DividerItemDecoration
import feature.e.b.c.placehistory.PlaceHistoryCommentItem
import ru.albetro.api.comments2.HistoryCommentRequest
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.app.R
import ru.albetro.data.detail.OrganizationWithComment

class HistoryPageComment : BaseListFragment<HistoryPageComment.HistoryCommentModel, HistoryItem, PlaceHistoryCommentItem>(), View.OnClickListener {

    override val layoutId = R.layout.fragment_history_comment
    override val modelClass = HistoryCommentModel::class.java
    override fun getClickAction() = HistoryItemClickHandler

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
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

    override fun onResume() {
        super.onResume()
        EventTracker(ScreenName.scr_my_reviews).send()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.addItemDecoration(DividerItemDecoration(view.context))
        emptyView?.also { emptyView ->
            emptyView.findViewById<TextView>(R.id.emptyLabel)!!.setText(R.string.history_empty_review_label)
            emptyView.findViewById<TextView>(R.id.emptyAction)!!.setOnClickListener(this)
        }
    }

    override fun toItems(item: ArrayList<HistoryItem>) = item.map { PlaceHistoryCommentItem(it) }

    override fun onPageRequested(page: Int) {
        // Handler() binds to the looper of the thread calling onPageRequested. The repository
        // callback is therefore posted back to that thread, 150 ms later, before onDataLoaded
        // runs.
        val handler = Handler()
        PlaceRepository.getPlacesWithComments { items ->
            handler.postDelayed({
                onDataLoaded(items)
            }, 150L)
        }
    }

    /**
     * Always true, so the base list may keep requesting pages. The page number is not passed to
     * the repository.
     */
    override fun canLoadMore() = true

    override fun dispatch(event: FragmentEvent, data: Any?) {
        when (data) {
            is DatabaseInitEvent -> {
                clearAdapters()
                showEmpty(true)
            }
            else -> super.dispatch(event, data)
        }
    }

    /**
     * The empty view's action button uses this listener, and a click ends the activity with
     * RESULT_OK.
     */
    override fun onClick(v: View?) {
        activity?.apply {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Model type the base list fragment is parameterised with; its request is created with this
     * model.
     */
    class HistoryCommentModel : SingleLiveModelResponse<HistoryCommentRequest, List<OrganizationWithComment>>() {
        override fun createRequest() = HistoryCommentRequest(this)
    }
}
