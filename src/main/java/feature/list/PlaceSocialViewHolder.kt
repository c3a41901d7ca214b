package feature.list

import android.view.View
import android.widget.TextView
import c.d.a.b_2.c_2
import feature.ui.view.photo.ListPhoto
import ru.albetro.app.R

/**
 * Regular view holder that bind with fields from item few specific views in filed's view.
 */
class PlaceSocialViewHolder(
        view: View
) : c_2<PlaceSocialItem>(view) {

    /**
     * All four views must exist in the layout with these ids and types, or construction throws.
     */
    private val headerView: TextView = view.findViewById(R.id.header)
    private val titleView: TextView = view.findViewById(android.R.id.text1)
    private val subtitleView: TextView = view.findViewById(android.R.id.text2)
    private val photoView: ListPhoto = view.findViewById(android.R.id.icon)

    override fun d(item: PlaceSocialItem) {

    }

    override fun a(item: PlaceSocialItem, payloads: MutableList<Any>) {
        headerView.text = item.g().ownerName
        subtitleView.text = item.g().timestamp
        // The title view shows the post content, and the subtitle shows the timestamp.
        titleView.text = item.g().content
        photoView.setPhotos(item.g().photos)
    }
}
