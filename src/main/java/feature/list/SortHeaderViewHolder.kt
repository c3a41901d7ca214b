package feature.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import quatara.widget.materialspinner.MaterialSpinner
import ru.albetro.app.R

class SortHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val sortSpinner: MaterialSpinner
    val addButton: View

    init {
        sortSpinner = view.findViewById(R.id.typeSortingComments)
        addButton = view.findViewById(R.id.addComment)
        // Labels are set once when the holder is created, not on bind. Their count matches
        // SortHeaderItem.SORT_OPTIONS.
        sortSpinner.setItems(arrayOf("По умолчанию", "По дате", "По популярности"))
    }
}
