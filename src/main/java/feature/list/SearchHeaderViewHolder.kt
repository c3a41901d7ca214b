/*
 * Plain holder for the search header that keeps no view references.
 */
package feature.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SearchHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
