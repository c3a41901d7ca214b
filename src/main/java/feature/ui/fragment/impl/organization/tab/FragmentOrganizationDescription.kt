/*
 * Fills the organization description tab from OrganizationDescriptionModel, taken from the
 * activity's ViewModelProvider. onViewCreated binds the views first. onViewStateRestored then
 * subscribes dataObserver and calls loadInfo with CardModel's placeId, so the lateinit views
 * already exist when data arrives. For each Organization, dataObserver records it in
 * PlaceRepository, updates CardModel's place mark and city, and fills the name, photos, address,
 * hours, description, actions and favorite button. From onStart to onDestroyView, ratingObserver
 * copies CardModel.tabSelection into the star mark.
 */
package feature.ui.fragment.impl.organization.tab

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.FragmentEvent
import app.base.BaseActivity
import feature.db.DatabaseManager.PlaceRepository
import feature.analytics.EventTracker
import feature.analytics.AnalyticsKeys.plci_did_tap_rate_btn
import feature.analytics.event.ScreenName
import feature.events.PingEvent
import feature.analytics.map.SearchFlagChange
import feature.ui.activity.CardModel
import feature.ui.fragment.impl.PlaceDescriptionFragment
import feature.ui.view.GeoPointViewController
import feature.ui.view.OrganizationMallText
import feature.ui.view.OrganizationNetworkText
import feature.ui.view.expandable.ExpandablePlaceDescription
import feature.dialog.RatingDialog
import ru.albetro.app.R
import ru.albetro.data.organization.Organization

/**
 * карточка организации
 */
class FragmentOrganizationDescription : PlaceDescriptionFragment<OrganizationDescriptionModel>() {
    /**
     * These lateinit views are assigned in onViewCreated; dataObserver would throw if it ran
     * before that.
     */
    private lateinit var formattedMainDataStr: TextView
    private lateinit var geo: GeoPointViewController
    private lateinit var timeWork: TextView
    private lateinit var mallInfo: OrganizationMallText
    private lateinit var networkInfo: OrganizationNetworkText
    private lateinit var expandedText: ExpandablePlaceDescription
    private var favoriteButton: View? = null


    /**
     * обсервер на значение из CardModel, которое также слушает список комментариев
     */
    private val ratingObserver = Observer<Int> {
        // Receives the same tabSelection value that the comments tab observes.
        ratingStars?.setMark(it)
    }


    /**
     * обсервер на основное тело описания
     * тут инфа о названии, рейтинге и тд
     */
    private val dataObserver = Observer<Any> {
        (it as? Organization)?.apply {
            // Without a CardModel, the repository writes, the mark, the city and the network and
            // mall texts are skipped. With one, placeId must not be null.
            BaseActivity.viewModelFor<CardModel>(this@FragmentOrganizationDescription)?.let { model ->
                PlaceRepository.addViewedPlace(model.navigation.placeId!!)
                PlaceRepository.saveOrganization(this, model.filters)

                model.updatePlaceMark(reviewCount)
                // The city is replaced only when the organization has one, so the binds below use
                // the updated model.city.
                city?.let { organizationCity -> model.setCity(organizationCity) }
                ratingStars?.setRating(rating, markCount, reviewCount)

                networkInfo.bind(this, model.city)
                mallInfo.bind(mall, model.city, model.filters)
            }
            photoPager?.setData(photos)
            setupShareButton(publicUrl)

            nameView?.text = name
            geo.setLocation(location)

            // A null mainDataHtml or descriptionHtml throws inside this block, and the rest of the
            // block is skipped, so the hours and description text may stay unset.
            try {

                formattedMainDataStr.text = HtmlCompat.fromHtml(mainDataHtml!!, HtmlCompat.FROM_HTML_MODE_LEGACY)



                formattedMainDataStr.visibility = View.VISIBLE

                val builder = StringBuilder()

                // время до смены режима работы
                if (changeStateAt > 0) {
                    if (isOpen) {
                        builder.append("Открыто еще ")
                    } else {
                        builder.append("Будет открыто через ")
                    }
                    val changeStateDiff = changeStateAt.times(1000) - System.currentTimeMillis()
                    val val1 = (changeStateDiff / (60 * 60 * 1000)).toInt()
                    val val2 = (changeStateDiff / (60 * 1000) - val1 * 60).toInt()
                    if (val1 > 0) {
                        builder.append(resources.getQuantityString(R.plurals.hours, val1, val1))
                        builder.append(" ")
                    }
                    builder.append(resources.getQuantityString(R.plurals.minutes, val2, val2))
                    builder.append("<br/>")
                }

                // The builder is empty only when changeStateAt is not positive, and then timeWork
                // keeps its current text and visibility.
                if (builder.isNotEmpty()) {
                    timeWork.text = HtmlCompat.fromHtml(builder.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    timeWork.visibility = View.VISIBLE
                }


                descrValuesView?.text = HtmlCompat.fromHtml(descriptionHtml!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
                descrValuesView?.visibility = View.VISIBLE
            } catch (nullError: Exception) {
                // просто пропускаем
            }

            sitesView?.onResult(sites)

            // The description is passed along with the organization id.
            expandedText.setDescription(HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY), id)
            // кнопки доступных действий
            bindActions(id, actions, false)


            // показываем содержимое
            scrollView?.visibility = View.VISIBLE

            // Outside an instant app, a non-empty action list narrows the favorite button to
            // organization_card_icon_w, at full height and aligned right. The button is shown
            // either way.
            if (!com.google.android.gms.common.wrappers.InstantApps.isInstantApp(requireContext())) {
                if (actions.isNotEmpty()) {
                    val layoutParams = RelativeLayout.LayoutParams(
                            resources.getDimensionPixelOffset(R.dimen.organization_card_icon_w),
                            RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    }
                    favoriteButton?.layoutParams = layoutParams
                }
                favoriteButton?.visibility = View.VISIBLE
            }
            // Sent once all the views are filled.
            PingEvent().send()
        }
    }


    override val modelClass: Class<OrganizationDescriptionModel>
        get() = OrganizationDescriptionModel::class.java


    override val observer: Observer<Any>
        get() = dataObserver


    /**
     * вызывается при уничтожении вьюхи
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Removes dataObserver from the activity-scoped model, which outlives this view.
        ViewModelProvider(activity!!).get(modelClass).liveData.removeObserver(observer)
        BaseActivity.viewModelFor<CardModel>(this)?.apply {
            tabSelection?.removeObserver(ratingObserver)
        }
    }


    /**
     * старт фрагмента
     */
    override fun onStart() {
        super.onStart()
        val screen = ScreenName.scr_place_info
        EventTracker(screen).send()
        // The ping is sent at start only when the model already holds data.
        if (ViewModelProvider(activity!!).get(modelClass).liveData.value != null) {
            PingEvent().send()
        }
        BaseActivity.viewModelFor<CardModel>(this)?.apply {
            // Observed with the fragment as owner; it is removed explicitly in onDestroyView.
            tabSelection?.observe(this@FragmentOrganizationDescription, ratingObserver); // добавляем обработчик на рейтинг
        }
    }


    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // подписка фрагмента на данные вью модели
        ViewModelProvider(activity!!).get(modelClass).apply {
            liveData.observe(this@FragmentOrganizationDescription, observer)
            // loadInfo can receive null when there is no CardModel.
            loadInfo(BaseActivity.viewModelFor<CardModel>(this@FragmentOrganizationDescription)?.navigation?.placeId)
        }
    }

    /**
     * событие создания вью
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        formattedMainDataStr = view.findViewById<TextView>(R.id.formatterValues_mainData)!!
        geo = view.findViewById<GeoPointViewController>(R.id.geo)!!
        timeWork = view.findViewById<TextView>(R.id.timeWork)!!
        mallInfo = view.findViewById<OrganizationMallText>(R.id.mallInfo)!!
        networkInfo = view.findViewById<OrganizationNetworkText>(R.id.networkInfo)!!
        expandedText = view.findViewById<ExpandablePlaceDescription>(R.id.expandableDescription)!!
        favoriteButton = view.findViewById(R.id.favoriteButton)

        val addRating = view.findViewById<View>(R.id.addRating)
        // The rating button must exist in the layout, and it is always made visible.
        addRating!!.visibility = View.VISIBLE

        // добавление возможности добавлять новый рейтинг
        view.findViewById<View>(R.id.addRating)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventTracker(plci_did_tap_rate_btn).send()
                RatingDialog.show(activity!!, true)
            }
        })



        // Applied after the base fragment has set up the view.
        photoPager?.enableSinglePhotoMode()
    }



    override fun dispatch(o: FragmentEvent, data: Any?) {
        // Every SearchFlagChange is consumed here and is never passed to super. Only a true flag
        // clicks the favorite button.
        if (data is SearchFlagChange) {
            if (data.flag) {
                favoriteButton?.performClick()
            }
        } else {
            super.dispatch(o, data)
        }
    }
}
