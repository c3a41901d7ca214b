/*
 * Holds a card's state for one activity: what is open (a place or a network), the city and
 * category it came from, the tab to show, the user's mark, and LiveData for tab titles, details
 * and branches. loadCard picks its requests from the loaded ids, each reply arrives in onResponse
 * and updates one LiveData, and the activity observes those. Bundles fill the model through load
 * or parse, and serialize writes the same parts back in the same order.
 */
package feature.ui.activity

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import app.BundleSerializable
import bundle.BundleLoader
import feature.db.DatabaseManager.PlaceRepository
import feature.ui.activity.filter.NetworkIdParser
import feature.ui.activity.filter.PlaceIdParser
import feature.ui.activity.filter.TabModelParser
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.EmptyModelResponse
import ru.albetro.api.organization.BlockRequest
import ru.albetro.api.organization.BranchPointsRequest
import ru.albetro.api.organization.InfoRequest
import ru.albetro.api.organization.NetworkInfoRequest
import ru.albetro.data.ZoonCategory
import ru.albetro.data.ZoonCity
import ru.albetro.data.organization.Organization
import ru.albetro.data.organization.OrganizationBrief
import ru.albetro.data.organization.network.OrganizationProfile

/**
 * Модель карточки заведения или сети: что открыто (место или сеть), из какого города и категории,
 * какие вкладки есть у карточки и какую оценку поставил пользователь.
 * Вкладки и их фрагменты берут отсюда id открытого места.
 */
open class CardModel : EmptyModelResponse(), BundleSerializable {

    /** Открытое место */
    val navigation = PlaceIdParser()

    /** Открытая сеть; id пуст у карточки места */
    val branchInfo = NetworkIdParser()

    /** Вкладка (и вложенная вкладка), которую надо показать при открытии */
    val tabs = TabModelParser()

    /** Категория, из которой открыта карточка */
    var filters = ZoonCategory()
        private set

    var city: ZoonCity = ZoonCity()
        private set

    /**
     * Оценка, поставленная пользователем (0 - не ставил). Её слушают описание, список отзывов и
     * диалог оценки.
     */
    val tabSelection = MutableLiveData<Int>(0)

    /**
     * The same LiveData object as tabSelection, so setting one is seen by observers of the other.
     */
    val rating: MutableLiveData<Int>
        get() = tabSelection

    /** Данные, возвращаемые карточке вместе с результатом дочернего экрана */
    val cardData: PlaceIdParser
        get() = navigation

    /** Вкладки карточки: ключ блока -> заголовок, в порядке ответа сервера */
    val tabTitles = MutableLiveData<LinkedHashMap<String, String>>()

    /** Organization для места, OrganizationProfile для сети */
    val details = MutableLiveData<Any>()

    /** Филиалы сети */
    val branches = MutableLiveData<ArrayList<OrganizationBrief>>()

    /**
     * Each request is built with this model and registered under the returned key; loadCard
     * fetches it back by key and skips any key that yields no request.
     */
    private val infoKey = registerRequest(this, InfoRequest(this))
    private val blockKey = registerRequest(this, BlockRequest(this))
    private val networkKey = registerRequest(this, NetworkInfoRequest(this))
    private val branchesKey = registerRequest(this, BranchPointsRequest(this))

    /** Открытое место (то же, что navigation) */
    val placeInfo: PlaceIdParser
        get() = navigation

    /** Id блока вкладки (акции, например), который надо выделить при открытии */
    val organizationId: String?
        get() = tabs.subPosition

    /**
     * A card with both a place id and a network id counts as a place card.
     */
    val isNetwork: Boolean
        get() = branchInfo.id != null && navigation.placeId == null

    val selectedTabKey: String?
        get() = tabs.position

    /**
     * Null until the block titles arrive, or when the card has no such block.
     */
    fun getTabTitle(key: String): String? = tabTitles.value?.get(key)

    fun setCity(city: ZoonCity) {
        this.city = city
    }

    /**
     * Sets the user's mark; when it comes from the user it is also stored with the place.
     */
    fun updatePlaceMark(mark: Int, fromUser: Boolean = false) {
        // The LiveData always changes; the stored place mark changes only for user input on a card
        // with a place id.
        tabSelection.value = mark
        if (fromUser) {
            navigation.placeId?.let { PlaceRepository.updateRating(it, mark) }
        }
    }

    /**
     * Loads the card: the place's info and its blocks, or the network's info and its branches.
     * Does nothing before an id has been loaded.
     */
    fun loadCard() {
        val placeId = navigation.placeId
        // A place id wins over a network id: with placeId "p1" set, only the info and block
        // requests run.
        if (placeId != null) {
            (getRequest(infoKey) as InfoRequest?)?.let {
                it.requestOrganizationId = placeId
                it()
            }
            (getRequest(blockKey) as BlockRequest?)?.let {
                it.requestOrganizationId = placeId
                it()
            }
        } else if (branchInfo.id != null) {
            // Networks get fixed titles here instead of a block request, set only when no titles
            // are held yet.
            if (tabTitles.value == null) {
                tabTitles.value = linkedMapOf("description" to "Информация", "branch" to "Филиалы")
            }
            (getRequest(networkKey) as NetworkInfoRequest?)?.let {
                it.requestOrganizationId = branchInfo.id
                it()
            }
            (getRequest(branchesKey) as BranchPointsRequest?)?.let {
                it.setNetworkId(branchInfo.id)
                // The city goes into the branch request only when it has an id.
                city.id?.let { _ -> it.setCity(city) }
                it()
            }
        }
    }

    /**
     * Reads each part from all bundles in the same order that serialize writes them; city is
     * replaced by what its own load returns.
     */
    open fun loadBundles(vararg bundle: Bundle): CardModel {
        navigation.load(*bundle)
        branchInfo.load(*bundle)
        tabs.load(*bundle)
        filters.load(*bundle)
        city = city.load(*bundle) as ZoonCity
        return this
    }

    open fun parse(vararg bundle: Bundle): CardModel = loadBundles(*bundle)

    /**
     * Null bundles are dropped first, so parse and loadBundles only see real bundles.
     */
    override fun load(vararg bundle: Bundle?): BundleLoader = parse(*bundle.filterNotNull().toTypedArray())

    override fun serialize(bundle: Bundle?): Bundle {
        var out = navigation.serialize(bundle)
        out = branchInfo.serialize(out)
        out = tabs.serialize(out)
        out = filters.serialize(out)
        return city.serialize(out)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResponse(request: ApiRequest?, value: Any?) {
        when (request) {
            is InfoRequest -> (value as? Organization)?.let { organization ->
                organization.city?.let { setCity(it) }
                details.value = organization
            }
            is NetworkInfoRequest -> details.value = value
            is BlockRequest -> (value as? Map<String, String>)?.let { tabTitles.value = LinkedHashMap(it) }
            is BranchPointsRequest -> branches.value = value as? ArrayList<OrganizationBrief>
        }
    }

    /**
     * A card whose blocks cannot be read still shows its description.
     */
    override fun onError(request: ApiRequest, error: Throwable?, obj: Any?) {
        // Only a failed block request is handled: an empty title map lets the screen bind its
        // tabs, and titles that already arrived are kept. Failures of the other requests change
        // nothing.
        if (request is BlockRequest && tabTitles.value == null) {
            tabTitles.value = LinkedHashMap()
        }
    }
}
