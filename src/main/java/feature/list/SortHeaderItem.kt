/*
 * Header row above comments with a sort spinner and an add button. Each bind attaches the caller's
 * selection listener and makes the item itself the button's click handler.
 */
package feature.list

import android.view.View
import com.mikepenz.fastadapter.items.AbstractItem
import feature.map.commands.TryChangeComment
import com.jaredrummler.materialspinner.MaterialSpinner
import ru.albetro.app.R

class SortHeaderItem(
    private val listener: MaterialSpinner.OnItemSelectedListener<*>,
    override val layoutRes: Int = R.layout.list_item_place_comment_header,
    private val typeId: Int = R.id.list_item_header_place_comment
) : AbstractItem<SortHeaderViewHolder>(), View.OnClickListener {

    override val type: Int get() {
        return typeId
    }

    /**
     * Each tap runs a new TryChangeComment command.
     */
    override fun onClick(view: View) {
        TryChangeComment().execute()
    }

    override fun getViewHolder(v: View): SortHeaderViewHolder {
        return SortHeaderViewHolder(v)
    }

    override fun bindView(holder: SortHeaderViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // Set again on every bind because recycled holders may still carry another item's
        // listeners.
        holder.sortSpinner.setOnItemSelectedListener(listener)
        holder.addButton.setOnClickListener(this)
    }

    companion object {

        /**
         * Three sort keys, as many as the labels that SortHeaderViewHolder puts in the spinner.
         */
        val SORT_OPTIONS = arrayOf("default", "date", "rating")
    }
}
