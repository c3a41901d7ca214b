/*
 * Shows a ZoonCity as a list row whose optional title is an HTML-built Spanned. applyFilter()
 * rewrites that title so that the part of the name matching the search text is bold. The view
 * holder falls back to the plain name when title is null.
 */
package feature.list

import android.annotation.SuppressLint
import android.text.Spanned
import android.view.View
import androidx.core.text.HtmlCompat
import com.mikepenz.fastadapter.items.ModelAbstractItem
import ru.albetro.app.R
import ru.albetro.data.ZoonCity

class CityItem(
    private val selected: Boolean?,
    model: ZoonCity,
    override val layoutRes: Int = R.layout.list_item_city,
    private val typeId: Int = R.id.list_item_city
) : ModelAbstractItem<ZoonCity, CityViewHolder>(model) {

    var title: Spanned? = null
        private set

    /**
     * A selected item is marked with isSelected and starts with its whole name in bold. A null or
     * false selected leaves title null.
     */
    init {
        if (selected == true) {
            isSelected = true
            title = HtmlCompat.fromHtml("<b>${model.name}</b>", HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    }

    override val type: Int get() {
        return typeId
    }

    @SuppressLint("DefaultLocale")
    fun applyFilter(constraint: CharSequence): Boolean {
        var result = false
        val trimmed = constraint.toString().trim()
        val index = model.name.lowercase().indexOf(trimmed.lowercase())
        if (index > -1) {
            val fragment = model.name.substring(
                startIndex = index,
                endIndex = index + trimmed.length
            )
            title = HtmlCompat.fromHtml(
                model.name.replace(
                    fragment,
                    "<b>$fragment</b>"
                ),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        } else {
            title = if (isSelected) HtmlCompat.fromHtml("<b>${model.name}</b>", HtmlCompat.FROM_HTML_MODE_LEGACY) else null
            result = true
        }
        return result
    }

    override fun getViewHolder(v: View): CityViewHolder {
        return CityViewHolder(v)
    }

}
