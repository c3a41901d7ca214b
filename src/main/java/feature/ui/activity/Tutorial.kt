/*
 * Shows a four-page onboarding pager whose header and description crossfade as the user swipes.
 * Each of those layouts holds two TextViews: child 0 shows the current page's text, and child 1
 * receives the target page's text when a scroll starts and fades in against child 0. When the
 * pager settles, child 0 takes the new text at full opacity and child 1 is hidden again. Skipping,
 * or pressing next on the last page, stores that the tutorial should not show on start and
 * finishes.
 */
package feature.ui.activity

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.TabModel
import app.base.BaseActivity
import storage.prefs.local.PrefStore
import feature.pref.BadgeKey
import kotlin.math.min
import ru.albetro.app.R

class Tutorial : BaseActivity<TabModel>() {

    override val layoutId: Int = R.layout.activity_tutorial

    private var tabLayout: TabLayout? = null

    private var pager: ViewPager2? = null

    private var header: RelativeLayout? = null

    private var description: RelativeLayout? = null

    private var nextButton: TextView? = null

    /**
     * True from the first onPageScrolled call of a move until the pager reports idle, so the
     * target texts load once per move.
     */
    private var transitioning = false

    /**
     * Offset seen by the previous fading step, compared with the new one to decide which text is
     * fading out.
     */
    private var scrollOffset = 0f

    override fun onDestroy() {
        pager?.unregisterOnPageChangeCallback(pageChangeListener)
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        header = findViewById(R.id.header)
        description = findViewById(R.id.description)
        nextButton = findViewById(R.id.next)
        tabLayout = findViewById(R.id.tabLayout)
        pager = findViewById<ViewPager2>(R.id.pager)?.apply {
            adapter = TutorialAdapter()
        }

        findViewById<View>(R.id.skip)!!.setOnClickListener {
            PrefStore.put(BadgeKey.ShowTutorialOnStart, false)
            finish()
        }
        nextButton?.setOnClickListener {
            pager?.apply {
                // On the last page (currentItem 3 of 4) the skip button is clicked instead, so the
                // tutorial ends through the same path that stores the flag.
                if (currentItem == adapter!!.itemCount - 1) this@Tutorial.findViewById<View>(R.id.skip)?.performClick()
                else setCurrentItem(currentItem + 1)
            }
        }

        pager?.registerOnPageChangeCallback(pageChangeListener)
        // Page 0's texts go into child 0 before any scroll, since the idle handler only fills them
        // after a move.
        header.setTextAt(0, resources.getStringArray(R.array.tutorial_header)[0])
        description.setTextAt(0, resources.getStringArray(R.array.tutorial_message)[0])

        TabLayoutMediator(tabLayout!!, pager!!, EmptyTabConfigurator).attach()
    }

    /**
     * Does nothing when the group is null or the child at index is not a TextView; alpha is
     * changed only when one is passed.
     */
    private fun ViewGroup?.setTextAt(index: Int, message: String, alpha: Float? = null) {
        (this?.getChildAt(index) as? TextView)?.apply {
            text = message
            alpha?.let { this.alpha = it }
        }
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {

        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                // For example, landing on page 2 puts entry 2 of each string array into child 0 at
                // full opacity and hides child 1.
                val movePage = pager!!.currentItem
                header.setTextAt(0, resources.getStringArray(R.array.tutorial_header)[movePage], 1f)
                description.setTextAt(0, resources.getStringArray(R.array.tutorial_message)[movePage], 1f)
                header.setTextAt(1, "test", 0f)
                description.setTextAt(1, "test", 0f)
                Log.e("test", "move done")
                transitioning = false
                scrollOffset = 0f
            }
        }

        override fun onPageScrolled(position: Int, offset: Float, positionOffsetPixels: Int) {
            if (!transitioning) {
                transitioning = true
                // The target is position + 1 when position equals currentItem, otherwise position
                // itself. For example, current 1 with position 1 gives 2, and current 1 with
                // position 0 gives 0. The result never exceeds 3, the last of the four pages.
                val jumpPage = min(3, if (position == pager?.currentItem) position + 1 else position)
                header.setTextAt(1, resources.getStringArray(R.array.tutorial_header)[jumpPage], 0f)
                description.setTextAt(1, resources.getStringArray(R.array.tutorial_message)[jumpPage], 0f)
                Log.e("test", "move start")
            } else if (offset >= 0.1f) {
                // Here offset is at least 0.1, so the second clause decides: when offset grew
                // since the last step, alpha is 1 - offset, otherwise offset. For example, going
                // from 0.3 to 0.4 gives alpha 0.6, so the current text shows at 0.6 and the target
                // at 0.4.
                val alpha = if (offset == 0f && offset < 0.5 || offset != 0f && offset > scrollOffset) 1 - offset else offset
                val headerCurrent = header?.getChildAt(0)
                val headerNext = header?.getChildAt(1)
                headerCurrent?.alpha = alpha
                headerNext?.alpha = 1 - alpha
                val descriptionCurrent = description?.getChildAt(0)
                val descriptionNext = description?.getChildAt(1)
                descriptionCurrent?.alpha = alpha
                descriptionNext?.alpha = 1 - alpha
                scrollOffset = offset
                Log.i("test", "move $alpha")
            }
            Log.d(
                "test",
                "onPageScrolled ${pager!!.currentItem} | $position | $offset | $positionOffsetPixels"
            )
        }

        // With four pages, position 3 shows the end label and 0 to 2 show next; a missing adapter
        // gives -1, so every page shows next.
        override fun onPageSelected(position: Int) {
            nextButton?.apply {
                setText(
                    if (position == (pager?.adapter?.itemCount ?: 0) - 1) R.string.turorial_end
                    else R.string.next
                )
            }
        }
    }

    /**
     * Tabs are left without text or icons, so the tab layout only marks one tab per page.
     */
    private object EmptyTabConfigurator : TabLayoutMediator.TabConfigurationStrategy {
        override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        }
    }

    private inner class TutorialAdapter : RecyclerView.Adapter<TutorialViewHolder>() {

        private val images = arrayOf(
            R.drawable.ic_tutorial_1,
            R.drawable.ic_tutorial_2,
            R.drawable.ic_tutorial_3,
            R.drawable.ic_tutorial_4
        )

        override fun onBindViewHolder(holder: TutorialViewHolder, position: Int) {
            holder.itemView.apply {
                holder.imageView.setImageDrawable(AppCompatResources.getDrawable(context, images[position]))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TutorialViewHolder {
            return TutorialViewHolder(parent)
        }

        override fun getItemCount() = images.size
    }

    private class TutorialViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.view_image, parent, false)
    ) {

        val imageView: ImageView = itemView.findViewById<ImageView>(android.R.id.icon1)!!
    }
}
