/*
 * List item that uses a plain String as its model and the list_item_snippet_notification layout.
 */
package feature.list

import android.view.View
import androidx.annotation.LayoutRes
import com.mikepenz.fastadapter.items.ModelAbstractItem
import ru.albetro.app.R

class SnippetItem(
        model: String,
        @LayoutRes override val layoutRes: Int = R.layout.list_item_snippet_notification,
        override val type: Int = R.id.list_item_snippet
)
    : ModelAbstractItem<String, SnippetViewHolder>(model) {

    override fun getViewHolder(v: View) = SnippetViewHolder(v)
}
