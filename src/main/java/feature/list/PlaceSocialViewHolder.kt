/*
 * Fills the header, title, subtitle and photo views of a social post from a PlaceSocialItem's
 * ZoonSocial model on each bind.
 */
package feature.list

import android.view.View
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter
import feature.ui.view.photo.ListPhoto
import ru.albetro.app.R

/**
 * Regular view holder that bind with fields from item few specific views in filed's view.
 */
class PlaceSocialViewHolder(
        view: View
) : FastAdapter.ViewHolder<PlaceSocialItem>(view) {

    /**
     * Each of the four views is looked up once, when the holder is created, and !! throws if the
     * layout lacks it.
     */
    private val headerView: TextView = view.findViewById<TextView>(R.id.header)!!
    private val titleView: TextView = view.findViewById<TextView>(android.R.id.text1)!!
    private val subtitleView: TextView = view.findViewById<TextView>(android.R.id.text2)!!
    private val photoView: ListPhoto = view.findViewById<ListPhoto>(android.R.id.icon)!!

    /**
     * Does nothing on unbind. Every bind overwrites all four views, so no earlier data remains.
     */
    override fun unbindView(item: PlaceSocialItem) {

    }

    /**
     * The header shows ownerName, the subtitle shows timeStump, the title shows content, and the
     * photos come from the model's photos.
     */
    override fun bindView(item: PlaceSocialItem, payloads: List<Any>) {
        headerView.text = item.model.ownerName
        subtitleView.text = item.model.timeStump
        titleView.text = item.model.content
        photoView.setPhotos(item.model.photos)
    }
}
