/*
 * Wraps a UniverseViewPager that shows a list of photos as swipeable pages, fills this layout and
 * is hidden when there is nothing to show. setData hands the list to the inner PhotoAdapter, which
 * swaps it in on a later pass of the view's message queue and makes the pager rebuild its pages.
 * Each page is a PhotoLoaderWrapper that loads one photo by its path. Tapping a page posts a
 * ViewPhoto event with the photo id, plus the whole list unless enableSinglePhotoMode was called.
 */
package feature.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import feature.events.ViewPhoto
import feature.ui.view.photo.PhotoLoaderWrapper
import quatara.widget.UniverseViewPager
import ru.albetro.app.R
import ru.albetro.data.photo.ZoonPhoto

class PhotoPagerController @JvmOverloads constructor(ctx: Context, attrs:AttributeSet? = null, defStyleAttr:Int = 0): RelativeLayout(ctx, attrs) {

    private val viewPager = UniverseViewPager(ctx)
    private var singlePhotoMode = false
    init {
        viewPager.adapter = PhotoAdapter(null)
        // The indicator padding is in device pixels: at density 2 the margin is 16 px and the last
        // value is 6 px, which is 3 dp.
        val density = ctx.resources.displayMetrics.density
        val margin = (density * 8).toInt()
        viewPager.setIndicatorPadding(margin, margin, margin, (density * 3).toInt())
        viewPager.setIndicatorColors(Color.WHITE, ContextCompat.getColor(ctx, R.color.zoon_color_button_50))
        addView(viewPager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // This runs only when the view is inflated from XML, so a pager built in code does not get
        // this id here.
        id = R.id.photo_pager_id
    }
    fun setData(photos: ArrayList<ZoonPhoto>?) {
        // A null or empty list hides the pager. Any other list shows it; updatePhotos swaps it in
        // only when it differs from the adapter's.
        if (photos == null || photos.isEmpty()) visibility = View.GONE else { (viewPager.adapter as PhotoAdapter).updatePhotos(photos); visibility = View.VISIBLE }
    }

    /**
     * The flag is read at click time, so it affects every tap made after the call, including taps
     * on pages that are already shown.
     */
    fun enableSinglePhotoMode() {
        singlePhotoMode = true
    }

    private inner class PhotoAdapter(private var photos: ArrayList<ZoonPhoto>?): PagerAdapter(), OnClickListener {

        /**
         * Holds the paths of the pages that currently exist; instantiateItem adds a path and
         * destroyItem removes it.
         */
        private val paths = HashSet<String>()

        override fun getCount() = photos?.size ?: 0

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        /**
         * A page whose current path is tracked in paths reports POSITION_NONE, so
         * notifyDataSetChanged makes the pager destroy and re-create it instead of keeping the old
         * view.
         */
        override fun getItemPosition(obj: Any): Int {
            if (obj is PhotoLoaderWrapper) {
                val containsPath = paths.contains(obj.currentPath)
                if (containsPath) return PagerAdapter.POSITION_NONE
            }
            return super.getItemPosition(obj)
        }

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            // photos is non-null here because the pager only asks for positions below getCount,
            // and getCount is 0 while photos is null.
            val photo = photos!![position]
            val view = PhotoLoaderWrapper(collection.context)
            view.addTransformation(4)
            view.setPhotoId(photo.id)
            view.loadImage(photo.path)
            paths.add(photo.path)
            view.setOnClickListener(this)
            collection.addView(view)
            return view
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            paths.remove((view as PhotoLoaderWrapper).currentPath)
            collection.removeView(view)
        }

        fun updatePhotos(list:ArrayList<ZoonPhoto>?): Boolean {
            val oldPhotos = photos
            // The list counts as unchanged only when the sizes match and both lists give the same
            // hashCode. For example, a new list whose elements equal the current ones, in the same
            // order, is skipped and the method returns false.
            if (list?.size ?: 0 == count && list?.hashCode() == oldPhotos?.hashCode()) {
                return false
            } else {
                // The swap and the notify are posted, so getCount keeps returning the old size
                // until the queued run happens, and a second call made before then still compares
                // against the old list.
                post(object: Runnable{
                    override fun run() {
                        photos = list
                        notifyDataSetChanged()
                    }
                })
            }
            return true
        }

        override fun onClick(v: View) {
            if(singlePhotoMode) ViewPhoto((v as PhotoLoaderWrapper).getPhotoId()).post()
            else ViewPhoto(((v as PhotoLoaderWrapper).getPhotoId()), photos!!).post()
        }

    }
}
