/*
 * Finds the sort spinner and add button once, failing at construction if either id is missing, and
 * fills the spinner with three fixed labels.
 */
package feature.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jaredrummler.materialspinner.MaterialSpinner
import ru.albetro.app.R

class SortHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val sortSpinner: MaterialSpinner
    val addButton: View

    init {
        sortSpinner = view.findViewById<MaterialSpinner>(R.id.typeSortingComments)!!
        addButton = view.findViewById<View>(R.id.addComment)!!
        sortSpinner.setItems(*arrayOf("По умолчанию", "По дате", "По популярности"))
    }
}
