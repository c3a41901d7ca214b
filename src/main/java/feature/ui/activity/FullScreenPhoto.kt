/*
 * Shows a place's photos full screen in a swipeable pager, grouped into named pages with one tab
 * per page. FullScreenModel builds the page list from photos passed in the launch bundles, or else
 * from a PhotosRequest by place id, and publishes it through LiveData. The activity's observer
 * feeds each page into PhotoPagerAdapter, which joins all pages into one flat run of positions.
 * With several pages, tab clicks and pager swipes keep each other in step through the shared
 * ignoreTabChange flag, and the pager then jumps to the photo whose id matches the start key.
 */
package feature.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import app.base.BaseActivity
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.ui.activity.filter.PhotosModelParser
import feature.ui.activity.filter.StartPositionModelParser
import feature.ui.view.photo.PhotoLoaderWrapper
import quatara.widget.UniverseViewPager
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.organization.PhotosRequest
import ru.albetro.app.R
import ru.albetro.data.FullPhotoPage
import ru.albetro.data.photo.ZoonPhoto

class FullScreenPhoto : BaseActivity<FullScreenPhoto.FullScreenModel>(), ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

    private var viewPager: UniverseViewPager? = null
    private val photosObserver = Observer<ArrayList<FullPhotoPage>> { populatePages(it) }
    private var tabLayout: TabLayout? = null

    /**
     * Set just before one side moves the other from code, so the echoed callback on the other side
     * only clears it and does not move the first side back.
     */
    private var ignoreTabChange = false
    override fun onTabReselected(tab: TabLayout.Tab) {}

    override fun onTabSelected(tab: TabLayout.Tab) {
        if (ignoreTabChange) {
            ignoreTabChange = false
        } else {
            ignoreTabChange = true
            viewPager?.apply {
                // Only two tabs are mapped: tab 0 goes to the first photo, and any other tab to
                // the first photo after the first page; with 5 photos on the first page that is
                // item 5.
                currentItem = if (tab.position == 0) 0 else (adapter as? PhotoPagerAdapter)?.pages?.get(0)?.photos?.size ?: 0
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewPager = findViewById(R.id.ur_id_view_pager)
        tabLayout = findViewById(R.id.ur_id_tab_layout)
        // The tabs stay hidden until populatePages finds more than one page.
        tabLayout!!.visibility = View.GONE
        viewPager!!.adapter = PhotoPagerAdapter()
        val density = resources.displayMetrics.density
        // Indicator padding is given in dp and turned into pixels: at density 2.0 the sides and
        // top get 16 px and the bottom 6 px.
        val padding = (8 * density).toInt()
        val bottomPadding = (3 * density).toInt()
        viewPager?.setIndicatorPadding(padding, padding, padding, bottomPadding)
        viewPager?.setIndicatorColors(Color.WHITE, ContextCompat.getColor(this, R.color.zoon_color_button_50))
        viewModel.getPhotos().observe(this, photosObserver)
    }

    override fun onDestroy() {
        viewModel.getPhotos().removeObserver(photosObserver)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        EventTracker(ScreenName.scr_photo_gallery).track()
    }

    override val layoutId: Int = R.layout.activity_photo_full_screen

    override val modelClass: Class<FullScreenModel> = FullScreenModel::class.java

    /**
     * Перейти на страницу с выбранной фотографией
     * @param photoAdapter Адаптер со списком фотографий всех типов
     */
    private fun scrollToStartPhoto(photoAdapter: PhotoPagerAdapter?) {
        // Without a start key, or when no photo id matches it, the pager stays where it is; the
        // search checks flat positions in order and stops at the first match.
        val photoKey: String? = viewModel.startPositionParser.key
        photoKey?.let {
            for (i in 0 until (photoAdapter?.count ?: 0)) {
                val id = photoAdapter?.getPhoto(i)?.id
                if (id == photoKey) {
                    // Переходим на выбранное изображение
                    viewPager?.currentItem = i
                    break
                }
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        if (ignoreTabChange) {
            ignoreTabChange = false
        } else {
            // The first page's size splits the positions into two tab zones: with 5 photos there,
            // positions 0 to 4 belong to tab 0 and 5 onward to tab 1, and the tab changes and the
            // event is sent only when a swipe crosses into the other zone.
            val zoonPhotoCount = (viewPager?.adapter as? PhotoPagerAdapter)?.pages?.get(0)?.photos?.size ?: 0
            if (position < zoonPhotoCount) {
                if (tabLayout?.selectedTabPosition == 1) {
                    ignoreTabChange = true
                    tabLayout?.getTabAt(0)!!.select()
                    EventTracker(AnalyticsEvent.fgallery_did_reach_zoon).track()
                }
            } else {
                if (tabLayout?.selectedTabPosition == 0) {
                    EventTracker(AnalyticsEvent.fgallery_did_reach_foursquare).track()
                    ignoreTabChange = true
                    tabLayout?.getTabAt(1)!!.select()
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Presents every page's photos as one flat sequence; cnt is the running photo total over all
     * added pages and must change together with pages, which addPage does before notifying the
     * pager.
     */
    private inner class PhotoPagerAdapter: PagerAdapter() {
        val pages: ArrayList<FullPhotoPage> = arrayListOf()

        private var cnt = 0

        override fun getCount(): Int {
            return cnt
        }

        fun getPhoto(position: Int): ZoonPhoto? {
            var counter = 0
            for (page in pages) {
                // Walks the pages with a running offset: for page sizes 3 and 4, position 5 skips
                // the first page (offset becomes 3) and returns the second page's photo at index
                // 2; a position past the total gives null.
                if (position < counter + page.photos.size) {
                    return page.photos[position - counter]
                }
                counter += page.photos.size
            }
            return null
        }

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val wrapper = PhotoLoaderWrapper(collection.context)
            // The view itself is returned as the page object, which is why isViewFromObject
            // compares by identity.
            wrapper.setTag(R.string.tag_id, getPhoto(position)?.id)
            wrapper.loadImage(getPhoto(position)?.path)
            collection.addView(wrapper)
            return wrapper
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        fun addPage(page: FullPhotoPage) {
            pages.add(page)
            cnt += page.photos.size
            notifyDataSetChanged()
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

    }

    private fun populatePages(pages: List<FullPhotoPage>?) {
        if (pages == null) return
        pages.forEach { page ->
            tabLayout?.let {
                val newTab = it.newTab().apply {
                    text = page.name
                }
                it.addTab(newTab)
            }
            (viewPager?.adapter as PhotoPagerAdapter).addPage(page)
        }
        // Listeners are attached only after all tabs exist, so TabLayout's automatic selection of
        // the first added tab does not reach onTabSelected; with a single page no syncing is
        // wired.
        if (pages.size > 1) {
            viewPager?.addOnPageChangeListener(this@FullScreenPhoto)
            tabLayout?.addOnTabSelectedListener(this@FullScreenPhoto)
            tabLayout?.visibility = View.VISIBLE
        }
        // Runs after the listeners are attached, so jumping to the start photo also selects the
        // tab of its page through onPageSelected.
        scrollToStartPhoto(viewPager?.adapter as? PhotoPagerAdapter)
    }

    /**
     * Holds the launch arguments and the photo pages for the activity; parse and loadBundles both
     * go through applyArguments.
     */
    class FullScreenModel : CardModel() {
        private val photosParser = PhotosModelParser()
        val startPositionParser = StartPositionModelParser()
        private val photosLiveData = MutableLiveData<ArrayList<FullPhotoPage>>()

        fun getPhotos(): MutableLiveData<ArrayList<FullPhotoPage>> {
            return photosLiveData
        }

        override fun parse(vararg bundles: Bundle): CardModel {
            return applyArguments(*bundles)
        }

        override fun loadBundles(vararg bundles: Bundle): CardModel {
            return applyArguments(*bundles)
        }

        fun applyArguments(vararg args: Bundle): FullScreenModel {
            super.loadBundles(*args)
            // Парсинг переданных аргументов
            for (bundle in args) {
                // Every bundle is offered to both parsers, so the photos and the start key can
                // come in different bundles.
                photosParser.load(bundle)
                startPositionParser.load(bundle)
            }

            // Проверка, переданы ли фотографии как аргумент
            photosParser.data?.apply {
                // Photos passed in directly become one page with an empty name, so populatePages
                // adds a single tab and the tab row stays hidden.
                val pages = ArrayList<FullPhotoPage>(1)
                pages.add(FullPhotoPage("", this))
                photosLiveData.value = pages
            } ?: run {
                // Загрузка дополнительных фотографий из сети
                val objId = navigation.placeId
                // The model itself is the request's callback, and onResponse publishes its result
                // as the whole page list.
                val req = PhotosRequest(this, objId)
                req.execute()
            }
            return this
        }

        override fun onResponse(request: ApiRequest?, result: Any?) {
            @Suppress("UNCHECKED_CAST")
            photosLiveData.value = (result as ArrayList<FullPhotoPage>)
        }
    }
}
