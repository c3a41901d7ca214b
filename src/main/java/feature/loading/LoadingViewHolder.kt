/*
 * Plain RecyclerView holder for the loading row; it adds no behavior.
 */
package feature.loading

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)
