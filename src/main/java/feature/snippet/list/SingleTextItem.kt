/*
 * Generic list item that pairs a display title with a model of any type. The model is kept for
 * callers, while the single-text row layout and SingleTextViewHolder use only the title.
 */
package feature.snippet.list

import android.view.View
import com.mikepenz.fastadapter.items.ModelAbstractItem
import ru.albetro.app.R

open class SingleTextItem<Type>(val title: String,
                                model: Type,
                                override val layoutRes: Int = R.layout.list_item_single_text,
                                override val type: Int = R.id.list_item_snippet) :
        ModelAbstractItem<Type, SingleTextViewHolder>(model) {

    override fun getViewHolder(v: View): SingleTextViewHolder {
        return SingleTextViewHolder(v)
    }
}
