package feature.snippet.list

import android.view.View
import c.d.a.x.b_2
import ru.albetro.app.R

/**
 * Open and generic, so a row of any model type can show one title; all rows share the
 * list_item_snippet type id by default.
 */
open class SingleTextItem<Type>(val title: String,
                                model: Type,
                                private val layoutRes: Int = R.layout.list_item_single_text,
                                private val type: Int = R.id.list_item_snippet) :
        b_2<Type, SingleTextViewHolder>(model) {

    override fun b(): Int = layoutRes

    override fun getType(): Int = type

    override fun a(v: View): SingleTextViewHolder {
        return SingleTextViewHolder(v)
    }
}
