/*
 * Lets the user pick a service hint for the current place by typing and choosing from suggestions.
 * Text edits are debounced through a `Handler` message. That message makes `Model` reissue a
 * `GetOrganizationServices` search, and the returned strings replace the list as single-select
 * `SnippetItem`s. The next button stores the chosen string on the activity view model's place,
 * tracks an event and posts `CommentEmptyEvent`. The keyboard is shown by a delayed message from
 * `onStart` and hidden by one from `onPause`, and `isInStatusRange` picks between two families of
 * analytics events and the button label.
 */
package feature.ui.fragment.impl.notification

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.collection.ArraySet
import app.FragmentEvent
import app.base.BaseActivity
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import feature.tabs.BaseListFragment
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.map.commands.CommentEmptyEvent
import feature.map.commands.CommentFlags
import feature.decoration.DividerItemDecoration
import feature.list.SnippetItem
import feature.ui.activity.ActivityViewModel
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.api.comments.GetOrganizationServices
import ru.albetro.app.R

class NotificationBuilderService : BaseListFragment<NotificationBuilderService.Model, String, SnippetItem>(), Handler.Callback, NotificationActions {

  /**
   * Holds the place id that each search request is built for.
   */
  class Model : SingleLiveModelResponse<GetOrganizationServices, ArrayList<String>>() {
    private var placeId : String? = null

    fun setPlaceId(placeId : String) {
      this.placeId = placeId
    }

    /**
     * `placeId!!` throws unless `setPlaceId` ran first; `onStart` sets it before any text is
     * submitted.
     */
    override fun createRequest() = GetOrganizationServices(requestOrganizationId = placeId!!, modelResponse = this)

    /**
     * Empty, so no request goes out on its own; searches start only through `submitText`.
     */
    override fun execute() {}

    fun submitText(str : String) {
      val request = getRequest()
      // The current request is cancelled, given the new text and invoked again, so one request
      // object serves every query.
      request.cancel()
      request.setSearchText(str)
      request()
    }
  }

  companion object

  private var inputField : AppCompatEditText? = null
  private var clearButton : View? = null
  private var nextButton : TextView? = null

  private var onItemClick : (View?, IAdapter<SnippetItem>, SnippetItem, Int) -> Boolean = { _, _, _, _ -> false }
  override fun getClickAction() = onItemClick

  override val modelClass = Model::class.java
  override val listId           = R.id.service_hint_list
  override val layoutId         = R.layout.fragment_notification_builder_service

  /**
   * Configures the selection extension of the list adapter
   */
  override fun createAdapter(): FastAdapter<GenericItem> {
    // At most one item can be selected, by a plain click; `selectWithItemUpdate` redraws the item
    // when its selection changes.
    return super.createAdapter().apply {
      val selectExt = getSelectExtension()
      selectExt.isSelectable = true
      selectExt.multiSelect = false
      selectExt.selectWithItemUpdate = true
      selectExt.selectOnLongClick = false
    }
  }

  private var handler : Handler? = null

  private fun ensureHandler() : Handler {
    // The handler is created lazily with this fragment as its callback and is reused afterwards.
    return handler ?: Handler(this).also { handler = it }
  }

  /**
   * Message codes: 1986 submits the search text, 2000 shows the keyboard and 2001 hides it; every
   * message is reported handled.
   */
  override fun handleMessage(msg : Message) : Boolean {
    Log.e("", msg.toString())
    when (msg!!.what) {
      1986 -> activityViewModel.submitText(inputField?.editableText.toString())
      // Keyboard is shown and hidden through the message queue, posted from onStart and onPause
      2000 -> {
        inputField?.requestFocus()
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT)
      }
      2001 -> (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(activity?.findViewById<View>(android.R.id.content)?.windowToken, 0)
    }
    return true
  }

  override fun canLoadMore() = true
  override fun beforeListUpdate() {
    // The old suggestions are cleared so that new results replace them rather than being appended.
    clearAdapters()
  }

  override fun toItems(item: ArrayList<String>): ArrayList<SnippetItem> {
    return ArrayList<SnippetItem>(item.size).apply {
      item.forEach {
        add(SnippetItem(it))
      }
    }
  }

  // Keyboard is shown and hidden through the message queue, posted from onStart and onPause
  override fun onPause() {
    // The pending search and keyboard-show messages are dropped so that neither fires after pause;
    // then a hide is queued.
    ensureHandler().removeMessages(1986)
    ensureHandler().removeMessages(2000)
    ensureHandler().sendEmptyMessage(2001)
    super.onPause()
  }
  override fun onStart() {
    super.onStart()
    // The screen event is tracked only when the place is outside the status range.
    if (BaseActivity.viewModelFor<ActivityViewModel>(this)!!.isInStatusRange().not()) EventTracker(ScreenName.scr_reminder_service).track()
    val viewModel = BaseActivity.viewModelFor<ActivityViewModel>(this)!!
    // The place id is set here, before the user can type, which `createRequest` depends on.
    activityViewModel.setPlaceId(viewModel.place.orgId)
    if (viewModel.isInStatusRange()) nextButton?.setText(R.string.bottom_sheet_notification_builder_done)
    // Asks for the keyboard 100 ms after start.
    ensureHandler().sendEmptyMessageDelayed(2000, 100)
  }

  /**
   * Inside the status range the `re_` events are used, otherwise the `rs_` events.
   */
  override fun getBackAction() = if (BaseActivity.viewModelFor<ActivityViewModel>(this)!!.isInStatusRange()) AnalyticsEvent.re_back else AnalyticsEvent.rs_back
  override fun getCancelAction() = if (BaseActivity.viewModelFor<ActivityViewModel>(this)!!.isInStatusRange()) AnalyticsEvent.re_cancel else AnalyticsEvent.rs_cancel

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    clearButton = view.findViewById<View>(R.id.clear_text)
    inputField = view.findViewById<AppCompatEditText>(R.id.inputService)
    nextButton = view.findViewById<TextView>(R.id.emptyAction)
    recyclerView?.addItemDecoration(DividerItemDecoration(view.context))

    // Emptying the field triggers `afterTextChanged`, which clears the list and hides this button.
    clearButton?.setOnClickListener { inputField?.setText("") }

    nextButton?.setOnClickListener {
      // With `multiSelect` off, the set holds at most one item, so `valueAt(0)` is the whole
      // selection.
      val selections = adapter!!.getSelectExtension().selectedItems as ArraySet<GenericItem>
      val selection = selections.let { if (it.isNotEmpty()) it.valueAt(0) as? SnippetItem else null }
      val value = selection?.model
      // `serviceHint` changes only when a row is selected; with no selection the event is tracked
      // with a null value.
      if (selection != null) BaseActivity.viewModelFor<ActivityViewModel>(this@NotificationBuilderService)!!.place.serviceHint = value
      val event = if (BaseActivity.viewModelFor<ActivityViewModel>(this@NotificationBuilderService)!!.isInStatusRange()) AnalyticsEvent.re_service_confirm else AnalyticsEvent.rs_did_tap_next_btn
      EventTracker(event).apply {
        addParam("value", value)
      }.track()
      CommentEmptyEvent().post()
    }
    inputField?.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(editable : Editable) {
        ensureHandler().removeMessages(1986)
        // Each edit cancels the pending search and reposts it 250 ms later, so typing "ab" quickly
        // sends one search 250 ms after the "b". Text of two or more characters searches, while
        // shorter text clears the rows.
        if (editable.length > 1) Log.e("", ensureHandler().sendEmptyMessageDelayed(1986, 250).toString())
        else if (adapter?.itemCount != 0) clearAdapters()
        // The clear button shows only while there is text.
        clearButton?.visibility = if (editable.isEmpty()) View.GONE else View.VISIBLE
      }

      override fun beforeTextChanged(charSequence : CharSequence, start : Int, count : Int, after : Int) {

      }

      override fun onTextChanged(charSequence : CharSequence, start : Int, before : Int, count : Int) {

      }
    })
  }

  override fun dispatch(c : FragmentEvent, e: Any?) {
    when (e) {
      is CommentFlags -> {
        // Only the bottom margin changes, taking `e.position`; the cast requires a
        // `RelativeLayout` parent.
        val param = nextButton!!.getLayoutParams() as RelativeLayout.LayoutParams
        param.setMargins(param.leftMargin, param.topMargin, param.rightMargin, e.position)
        nextButton!!.requestLayout()
        Log.e("TEST", "Keyboard is open = " + e.flag.toString() + " with size=" + e.position)
      }
      else -> super.dispatch(c, e)
    }
  }
}
