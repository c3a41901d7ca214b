/*
 * Binds a tag header showing an open-now count and preview images. The first value of the model
 * pair selects the plural form and fills in the count, and the second string is passed to
 * PreviewPlaceImages.
 */
package feature.e.b.c.searchcategory

import android.view.View
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter
import feature.ui.view.PreviewPlaceImages
import ru.albetro.app.R

class TagHeaderHolder(v : View) : FastAdapter.ViewHolder<TagHeaderItem>(v) {

  private val label : TextView
  private val images : PreviewPlaceImages

  /**
   * Both views are looked up once and asserted with !!, so a layout missing either id fails when
   * the holder is created.
   */
  init {
    label = v.findViewById<TextView>(android.R.id.text1)!!
    images = v.findViewById<PreviewPlaceImages>(R.id.images)!!
  }

  override fun bindView(item : TagHeaderItem, payloads : List<Any>) {
    // first is passed twice: once to choose the plural quantity and once as the format argument.
    label.text = label.resources.getQuantityString(R.plurals.open_now, item.model.first,
        item.model.first)
    images.loadImages(item.model.second)
  }

  override fun unbindView(item : TagHeaderItem) {}

}
