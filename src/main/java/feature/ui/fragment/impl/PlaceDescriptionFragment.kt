/*
 * Shows an organization's card. The fragment looks up its views in onViewCreated, exposes the ones
 * subclasses fill as properties with private setters, and sends clicks and touches to analytics
 * events and action commands. Subclasses call bindActions to turn the organization's actions into
 * the main action view, a floating menu of mini buttons and a "more" dialog, and call
 * setupShareButton to share text; both need onViewCreated to have run first. The scroll view's
 * touch listener hides or shows the floating menu by drag direction. A saved-state flag survives
 * recreation and is cleared by two request codes in onActivityResult.
 */
package feature.ui.fragment.impl

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModel
import app.base.BaseActivity
import app.base.BaseFragment
import app.action.Message2
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.events.OrganizationActionProcessing
import feature.events.ReviewBlockEvent
import feature.dialog.ActionSelectDialog
import feature.ui.activity.CardModel
import feature.ui.view.Callback
import feature.ui.view.PhotoPagerController
import feature.ui.view.RatingStars
import feature.ui.view.action.PlaceAction
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import ru.albetro.app.R
import ru.albetro.data.action.OrganizationActionImpl
import ru.albetro.data.action.OrganizationActionPhone

/**
 * Базовый класс для отображения информации об организации
 */
abstract class PlaceDescriptionFragment<VM : ViewModel> : BaseFragment<VM>(), View.OnTouchListener {

    override val layoutId = R.layout.fragment_place_description

    /**
     * Bundle key under which analyticSendFlag is kept across recreation.
     */
    private val analyticSendKey = "openAnalyticSend"
    private var moreActionsView: View? = null
    private var placeAction: PlaceAction? = null
    /**
     * Subclasses read these to fill in data, but only this class assigns them, in onViewCreated;
     * all are null before that.
     */
    var nameView: TextView? = null
        private set
    var descrValuesView: TextView? = null
        private set
    var sitesView: Callback<HashMap<String, Pair<String, String>>>? = null
        private set
    var photoPager: PhotoPagerController? = null
        private set
    private var fabMenu: FloatingActionMenu? = null
    var ratingStars: RatingStars? = null
        private set
    var scrollView: NestedScrollView? = null
        private set

    private var shareButton: View? = null

    /**
     * Restored in onCreate, saved in onSaveInstanceState and reset to false by request codes 1007
     * and 1008 in onActivityResult.
     */
    private var analyticSendFlag = false

    // Y-координата начала жеста, -1 если жест не начат
    private var touchStartY = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to false on first creation, when there is no saved state or the key is
        // missing.
        analyticSendFlag = savedInstanceState?.getBoolean(analyticSendKey, false) ?: false
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(analyticSendKey, analyticSendFlag)
    }

    /**
     * Holds no state, so one shared instance serves every fragment; a tap on the rating stars
     * posts a ReviewBlockEvent.
     */
    private class StarsClickListener : View.OnClickListener {
        companion object {
            val instance: View.OnClickListener = StarsClickListener()
        }

        override fun onClick(view: View) {
            ReviewBlockEvent().post()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        photoPager = view.findViewById(R.id.photo_pager_id)
        // The !! requires the layout to contain photo_pager_id; without it this line throws.
        photoPager!!.setBackgroundColor(ContextCompat.getColor(view.context, R.color.Gray_900))
        nameView = view.findViewById(R.id.name)
        // A long press copies the name and the place id from the activity's CardModel to the
        // clipboard and shows a confirmation. If no CardModel is found, the copied text reads
        // "null" in place of the id. Returning false leaves the long click unconsumed.
        nameView?.setOnLongClickListener {
            val clipboard: ClipboardManager = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val text = "Идентификатор заведения\n\"${nameView?.text}\"\n" + (BaseActivity.viewModelFor<CardModel>(this@PlaceDescriptionFragment)?.navigation?.placeId)
            val clip = ClipData.newPlainText("Acme Place Id", text)
            clipboard.setPrimaryClip(clip)
            Message2("Идентификатор заведения \"${nameView?.text}\" скопирован в буфер").execute()
            false
        }
        descrValuesView = view.findViewById(R.id.formatterValues_descrData)
        // Unchecked cast: the sitesLayout view must implement Callback for this map type, or
        // a ClassCastException is thrown here.
        sitesView = view.findViewById<View>(R.id.sitesLayout) as Callback<HashMap<String, Pair<String, String>>>
        moreActionsView = view.findViewById(R.id.moreActions)
        placeAction = view.findViewById(R.id.organization_main_action)
        ratingStars = view.findViewById(R.id.stars)
        ratingStars?.setOnClickListener(StarsClickListener.instance)

        fabMenu = view.findViewById(R.id.fab)
        fabMenu?.setOnMenuToggleListener(MenuToggleListener.instance)

        scrollView = view.findViewById(R.id.scrollView)
        // The fragment itself handles the scroll view's touches; see onTouch for how the menu is
        // hidden and shown.
        scrollView?.setOnTouchListener(this)

        shareButton = view.findViewById(R.id.shareButton)
    }

    /**
     * Holds no state, like StarsClickListener; it sends the expand or collapse event according to
     * the menu's new state.
     */
    private class MenuToggleListener : FloatingActionMenu.OnMenuToggleListener {
        companion object {
            val instance = MenuToggleListener()
        }

        override fun onMenuToggle(open: Boolean) {
            EventTracker(if (open) AnalyticsEvent.plc_did_expand_floating_btn else AnalyticsEvent.plc_did_collaps_floating_btn)
                .send()
        }
    }

    /**
     * Takes effect only after onViewCreated; before that shareButton is null and the call does
     * nothing. The text is captured when this is called, so a later call replaces the listener and
     * its text.
     */
    protected fun setupShareButton(text: String) {
        shareButton?.setOnClickListener {
            EventTracker(AnalyticsEvent.plci_did_tap_share_btn).send()

            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, text)
            startActivity(sendIntent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Either request code clears the flag; results for any other code leave it unchanged.
        when(requestCode){
            1008,
            1007 -> analyticSendFlag = false
        }
    }

    /**
     * Removes all menu buttons first, so repeated calls don't stack them. A null list only clears
     * the menu buttons and leaves every visibility as it was. An empty list hides the menu, the
     * main action and the "more" view and resets the main action.
     */
    protected fun bindActions(orgId: String, actions: ArrayList<OrganizationActionImpl>?, hasSecondPhone: Boolean) {
        fabMenu?.removeAllMenuButtons()

        if (actions != null) {
            if (actions.isEmpty()) {
                fabMenu?.visibility = ViewGroup.GONE
                placeAction?.visibility = ViewGroup.GONE
                moreActionsView?.visibility = ViewGroup.GONE
                placeAction?.reset()
            } else {
                fabMenu?.visibility = ViewGroup.VISIBLE
                placeAction?.visibility = ViewGroup.VISIBLE
                // setAction picks the main action from the list and returns it; its type decides
                // whether taps on it log the phone event or the booking event.
                val action = placeAction?.setAction(orgId, actions)

                val placeActionEvent = if(action is OrganizationActionPhone)
                    AnalyticsEvent.plci_did_tap_phone else AnalyticsEvent.plci_did_tap_booking
                placeAction?.setListener(placeActionEvent)

                // One mini button per action, tagged with its index so ActionButtonClickListener
                // can find the action in the list; if the fragment has no context, the button is
                // skipped.
                for ((i, action1) in actions.withIndex()) {
                    context?.let { context ->
                        val floatingButton = FloatingActionButton(context)
                        floatingButton.setLabelText(action1.title)
                        floatingButton.setButtonSize(FloatingActionButton.SIZE_MINI)
                        floatingButton.setColorNormalResId(R.color.zoon_color_main)
                        floatingButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_vector_call_white))
                        floatingButton.tag = i
                        floatingButton.setOnClickListener(ActionButtonClickListener(action1, actions, orgId))
                        fabMenu?.addMenuButton(floatingButton)
                    }
                }

                // The "more" dialog gets every action except the main one: with three actions and
                // actions[0] as main it lists two. If setAction returned null, remove finds
                // nothing and all three are listed.
                if (actions.size > 1) {
                    val moreActions = ArrayList(actions)
                    moreActions.remove(action)
                    moreActionsView?.visibility = ViewGroup.VISIBLE
                    moreActionsView?.setOnClickListener(MorePhonesClickListener(moreActions, orgId))
                } else {
                    moreActionsView?.visibility = ViewGroup.GONE
                }

                // выравниваем расположение элемента вправо с отступом
                shareButton?.apply {
                    // The cast requires the share button's parent to be a RelativeLayout; any
                    // other parent makes it throw ClassCastException.
                    val params = layoutParams as (RelativeLayout.LayoutParams)
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    params.rightMargin = resources.getDimensionPixelOffset(R.dimen.share_right_padding)
                    layoutParams = params
                }
            }
        }
    }


    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Any touch on the scroll view first closes an opened menu.
        if (fabMenu?.isOpened == true) {
            fabMenu?.close(true)
        }
        when (event.action) {
            // Records where the gesture starts; ACTION_UP or ACTION_POINTER_UP resets it to -1.
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_POINTER_DOWN -> touchStartY = event.y.toInt()
            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_UP -> touchStartY = -1
            MotionEvent.ACTION_MOVE -> {
                // A move with no recorded start only records one and leaves the decision to the
                // next move.
                if (touchStartY == -1) {
                    touchStartY = (event.y).toInt()
                    return false
                }

                // Direction is measured from the gesture's start, which moves don't update.
                // Starting at y=300 with the finger at 350 gives scrollDown true and hides a shown
                // menu; back at 250 it shows again. If fabMenu is null, fabMenuExpanded is null
                // and neither branch runs.
                val scrollDown: Boolean = touchStartY < event.y
                val fabMenuExpanded = fabMenu?.isMenuHidden?.not()

                if (scrollDown && fabMenuExpanded == true) {
                    fabMenu?.hideMenu(true)
                    return false
                } else if (!scrollDown && fabMenuExpanded == false) {
                    fabMenu?.showMenu(true)
                    return false
                }
            }
        }
        // Always returns false, so the scroll view still receives the event and scrolls.
        return false
    }

    /**
     * Нажатие на одну из кнопок действий
     */
    private inner class ActionButtonClickListener(
        private val actionButton: OrganizationActionImpl?,
        private val actions: ArrayList<OrganizationActionImpl>,
        private val placeId: String
    )
        : View.OnClickListener {
        /**
         * The action is looked up by the button's tag index in actions; a view that is not a
         * FloatingActionButton falls back to index 0. Phone actions log an extra analytics event,
         * then the action runs and the menu closes.
         */
        override fun onClick(view: View) {
            val id = if (view is FloatingActionButton) view.tag as Int else 0
            if (actions[id] is OrganizationActionPhone) {
                EventTracker(AnalyticsEvent.plc_floating_btn_did_tap_phone).send()
            }
            val action = actions[id]
            OrganizationActionProcessing(placeId, action).execute()
            fabMenu?.close(true)
        }
    }

    /**
     * Нажатие на "Показать все телефоны"
     */
    private inner class MorePhonesClickListener(
        private val moreActions: ArrayList<OrganizationActionImpl>,
        private val placeId: String
    ) : View.OnClickListener {
        /**
         * Shows the selection dialog with every action except the main one; activity!! throws if
         * the fragment is no longer attached.
         */
        override fun onClick(view: View) {
            EventTracker(AnalyticsEvent.plci_did_tap_more_phones_btn).send()

            ActionSelectDialog.create(placeId, moreActions)
                .show(activity!!.supportFragmentManager, "SelectAction")
        }
    }

}
