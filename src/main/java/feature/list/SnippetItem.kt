package feature.list

import android.view.View
import androidx.annotation.LayoutRes
import c.d.a.x.b_2
import ru.albetro.app.R

/**
 * Row with a plain string model, whose layout and type default to the snippet notification.
 */
class SnippetItem(
        model: String,
        @LayoutRes private val layoutRes: Int = R.layout.list_item_snippet_notification,
        private val type: Int = R.id.list_item_snippet
)
    : b_2<String, SnippetViewHolder>(model) {

    override fun b() = layoutRes

    override fun getType() = type

    override fun a(v: View) = SnippetViewHolder(v)
}
