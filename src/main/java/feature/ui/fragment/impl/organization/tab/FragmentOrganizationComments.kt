/*
 * Shows a paged list of comments for one organization, with a sort header kept at the top of the
 * list. Pages are loaded through OrganizationCommentsModel, whose CommentsRequest carries the
 * organization id, the sort type and the page number. A comment action arrives in onActivityResult
 * as a CommentModelParser and is stored as the model's filter. handleAction applies it to the list
 * and then clears it, and it also runs in onStart and onStop for any action still pending.
 * Changing the sort clears the list and reloads page 1, and any change of CardModel's tabSelection
 * redraws the whole list.
 */
package feature.ui.fragment.impl.organization.tab

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.base.BaseActivity
import com.mikepenz.fastadapter.IAdapter
import feature.tabs.BaseListFragment
import feature.analytics.EventTracker
import feature.analytics.AnalyticsKeys.plcr_did_change_order_to_date
import feature.analytics.AnalyticsKeys.plcr_did_change_order_to_default
import feature.analytics.AnalyticsKeys.plcr_did_change_order_to_rating
import feature.analytics.AnalyticsKeys.plcr_did_reach_list_end
import feature.analytics.event.ScreenName.scr_place_reviews
import feature.map.commands.TryChangeComment
import feature.events.PingEvent
import feature.ui.activity.CardModel
import feature.ui.activity.filter.CommentModelParser
import feature.decoration.BottomSpacingDecoration
import feature.list.CommentItem
import feature.list.SortHeaderItem
import com.jaredrummler.materialspinner.MaterialSpinner
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.api.organization.CommentsRequest
import ru.albetro.app.R
import ru.albetro.data.comment.ZoonComment

class FragmentOrganizationComments : BaseListFragment<FragmentOrganizationComments.OrganizationCommentsModel, ZoonComment, CommentItem>(),
        MaterialSpinner.OnItemSelectedListener<Any>,
        View.OnClickListener {

    /**
     * Item clicks are never consumed: the lambda returns false for every click.
     */
    override fun getClickAction(): Function4<View?, IAdapter<CommentItem>, CommentItem, Int, Boolean> {
        return { _, _, _, _ -> false }
    }

    /**
     * Registered on CardModel.tabSelection in onViewStateRestored and removed in onDestroyView;
     * any new value redraws every row.
     */
    private val countObserver = Observer<Int> {
        run {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * вызывается при уничтожении вьюхи
     */
    override fun onDestroyView() {
        // Detaches countObserver, which was observed with the fragment itself, not the view, as
        // lifecycle owner.
        super.onDestroyView()
        (BaseActivity.viewModelFor<CardModel>(this))?.apply {
            tabSelection?.removeObserver(countObserver) // удаление обсервера
        }
    }

    /**
     * обработка подгруженных данных
     * если количество элементов не изменилось, значит достигнут конец списка
     */
    override fun onDataLoaded(data: ArrayList<ZoonComment>?) {
        // Counts are taken around super.onDataLoaded, so equal counts mean the page added nothing:
        // 20 before and 20 after sends the end-of-list event. A null adapter gives null twice,
        // which also counts as equal.
        val countItemsBeforeLoad = adapter?.itemCount
        super.onDataLoaded(data)
        val countItemsAfterLoad = adapter?.itemCount
        if (countItemsBeforeLoad == countItemsAfterLoad) {
            EventTracker(plcr_did_reach_list_end).send()
        }
        // Sent after every load, whether or not the end was reached.
        PingEvent().send()
    }

    /**
     * Set in onCreate: the list stays shown even with no comments, since its header holds the
     * sort choice.
     */
    private var listVisible = false

    override fun showEmpty(empty: Boolean) {
        // Once onCreate has set listVisible, super always receives false, so the empty state never
        // replaces the list.
        super.showEmpty(empty && !listVisible)
    }

    /**
     * создание фрагмента
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.listVisible = true
    }

    /**
     * старт фрагмента
     */
    override fun onStart() {
        // Any action left pending since the last stop or result is applied before the screen event
        // and super.onStart.
        handleAction()
        EventTracker(scr_place_reviews).send()
        super.onStart()
    }

    /**
     * запрос страницы, передаётся во вью модель
     */
    override fun onPageRequested(page: Int) {
        // loadPage writes the page into the shared request and executes it at once.
        activityViewModel.loadPage(page)
    }

    /**
     * остановка фрагмента
     */
    override fun onStop() {
        // Applies and clears any pending action while stopping.
        handleAction()
        super.onStop()
    }

    /**
     * применение действия из фильтра (добавление, редактирование, удаление комментария) и его сброс
     */
    private fun handleAction(){
        // With no filter nothing happens. The filter is cleared at the end of this block whatever
        // the command is, so an unknown command is simply dropped.
        activityViewModel.getFilter()?.apply {
            when(command){
                "edit" -> {

                    // Exceptions raised in the scan, such as a failed cast to CommentItem or a
                    // null comment, are printed and the edit is skipped, but the filter is still
                    // cleared.
                    try {
                        for (i in 0 until (adapter?.itemCount ?: 0)) {
                            val comment = (getItemAdapter().getAdapterItem(i) as CommentItem).model
                            // The matching comment is updated in place, and the adapter is
                            // notified at i + 1, one past the item-adapter index.
                            if (comment.id == this.comment?.id) {
                                comment.update(this.comment!!)
                                adapter?.notifyItemChanged(i + 1)
                                break
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                "delete" -> {
                    // A delete rebuilds the list: clearAdapters puts the header back, and page 1
                    // is requested again.
                    clearAdapters()
                    onPageRequested(1)
                }
                "post" -> {
                    // A post requires the filter to carry a comment.
                    val commentItem = CommentItem(comment!!)
                    // Hides the empty state before the new item goes in.
                    showEmpty(false)
                    // проверка для реплая
                    if (comment!!.hasParentId){
                        // проход по списку в поисках родительского коммента для реплая
                        for (i in 0 until (adapter?.itemCount ?: 0)) {
                            // A reply goes just after its parent: a parent at index 3 of 10 puts
                            // the reply at index 5. A parent in the last slot gets the reply
                            // appended, and if no parent is found the reply is not inserted.
                            if (
                                    (getItemAdapter().getAdapterItem(i) as CommentItem).model.id
                                            == activityViewModel.getFilter()!!.comment!!.parentId
                            ) {
                                // проверка на последний елемент списка
                                if (
                                        (adapter?.itemCount ?: 0)-1 == i
                                ){
                                    getItemAdapter().add(commentItem)
                                } else {
                                    getItemAdapter().add(i + 2, commentItem)
                                }
                                break;
                            }
                        }
                    } else {
                        // A top-level comment goes in at index 1 and the list scrolls to the top.
                        getItemAdapter().add(1, commentItem)
                        recyclerView?.scrollToPosition(0)
                    }

                    // Re-runs the activity-scoped description model, so the description tab gets
                    // fresh data after a post.
                    ViewModelProvider(activity!!).get(OrganizationDescriptionModel::class.java).execute()
                }
            }
            // Clearing the filter stops the same action being applied again on the next onStart or
            // onStop, and stops OrganizationCommentsModel from re-executing on resume.
            activityViewModel.setFilter(null)
        }
    }

    /**
     * преобразование комментариев в элементы списка
     */
    override fun toItems(item: ArrayList<ZoonComment>): ArrayList<CommentItem> {
        // One CommentItem is made per comment, in the same order; empty input gives an empty list.
        val result  = ArrayList<CommentItem>(item.size);
        for (i in item){
            result.add(CommentItem(i))
        }
        return result;
    }


    override val modelClass: Class<OrganizationCommentsModel>
        get() = OrganizationCommentsModel::class.java

    override val layoutId: Int
        get() = R.layout.fragment_comments

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        // The header adapter is cleared before one SortHeaderItem is added, so restoring the state
        // again does not add a second header.
        super.onViewStateRestored(savedInstanceState)
        // заголовок с выбором сортировки
        getHeaderAdapter().clear()
        getHeaderAdapter().add(SortHeaderItem(this))

        (BaseActivity.viewModelFor<CardModel>(this))?.apply {
            (tabSelection).observe(this@FragmentOrganizationComments, countObserver)
            // Without a CardModel, countObserver is not attached and no organization id is set on
            // the request.
            activityViewModel.setQuery(this.navigation.placeId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.apply {
            // The spacing_1dp dimension is converted to whole pixels, dropping any fraction.
            addItemDecoration(BottomSpacingDecoration(view.resources.getDimension(R.dimen.spacing_1dp).toInt()))
        }
        // The layout must contain addNew, or the non-null assertion throws.
        view.findViewById<View>(R.id.addNew)!!.setOnClickListener(this)
    }

    /**
     * получение результата с фильтром комментариев
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results that are OK, carry data and have request code 8000 are parsed. The result
        // comes after onStart, so the filter is applied here.
        if (requestCode == 8000 && resultCode == Activity.RESULT_OK && data != null) {
            val model = activityViewModel;
            val mParser = CommentModelParser();
            mParser.load(data.extras);
            model.setFilter(mParser)
            handleAction()
        }
    }

    /**
     * выбор сортировки в спинере
     */
    override fun onItemSelected(view: MaterialSpinner, position: Int, id: Long, item: Any) {
        // Position 1 is logged as date order and 2 as rating order; every other position is logged
        // as the default order.
        when (position) {
            1 -> EventTracker(plcr_did_change_order_to_date).send()
            2 -> EventTracker(plcr_did_change_order_to_rating).send()
            else -> EventTracker(plcr_did_change_order_to_default).send()
        }

        // position indexes SORT_OPTIONS directly, so it must lie inside that array. The list is
        // then reset, and loading starts again from page 1.
        activityViewModel.setOrderType(SortHeaderItem.SORT_OPTIONS[position])
        clearAdapters()
        onPageRequested(1)
    }

    /** The sort header stays above the emptied list. */
    override fun clearAdapters() {
        super.clearAdapters()
        getHeaderAdapter().add(SortHeaderItem(this))
    }

    /**
     * нажатие на кнопку добавления нового комментария
     */
    override fun onClick(view: View) {
        // The add button only sends a TryChangeComment event.
        TryChangeComment().send()
    }

    /**
     * Holds one CommentsRequest from createRequest. setQuery, setOrderType and loadPage change its
     * fields, and only loadPage also executes it. The filter field holds the pending comment
     * action.
     */
    class OrganizationCommentsModel : SingleLiveModelResponse<CommentsRequest, ArrayList<ZoonComment>>() {
        private var filter: CommentModelParser? = null;

        fun setFilter(filter: CommentModelParser?) {
            this.filter = filter;
        }

        fun setQuery(idPlace: String?) {
            getRequest().requestOrganizationId = idPlace;
        }


        fun getFilter(): CommentModelParser? {
            return filter;
        }

        fun setOrderType(type: String) {
            getRequest().sort_type = type;
        }

        fun loadPage(page: Int) {
            getRequest().page = page;
            execute()
        }

        override fun createRequest(): CommentsRequest {
            return CommentsRequest(this);
        }

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            super.onStateChanged(source, event)
            // While an action is pending, each ON_RESUME executes the request again with its
            // current fields.
            if (event === Lifecycle.Event.ON_RESUME && filter != null) {
                execute()
            }
        }
    }
}
