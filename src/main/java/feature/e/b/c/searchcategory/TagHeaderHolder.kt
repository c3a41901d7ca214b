package feature.e.b.c.searchcategory

import android.view.View
import android.widget.TextView
import c.d.a.b_2.c_2
import feature.ui.view.PreviewPlaceImages
import ru.albetro.app.R

class TagHeaderHolder(v : View) : c_2<TagHeaderItem>(v) {

  private val label : TextView
  private val images : PreviewPlaceImages

  init {
    label = v.findViewById(android.R.id.text1)
    images = v.findViewById(R.id.images)
  }

  override fun a(item : TagHeaderItem, payloads : List<Any>) {
    // The count is passed twice: once to pick the plural form and once as its format argument.
    label.text = label.resources.getQuantityString(R.plurals.open_now, item.g().first,
        item.g().first)
    images.loadImages(item.g().second)
  }

  override fun d(item : TagHeaderItem) {}

}
