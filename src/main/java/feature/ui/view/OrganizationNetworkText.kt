/*
 * A text view for the network an organization belongs to. With a network present it shows the
 * title and a pluralized branch count, styles itself and opens the network screen on tap;
 * otherwise it hides.
 */
package feature.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import ru.albetro.app.R
import ru.albetro.data.ZoonCity
import ru.albetro.data.organization.Organization

class OrganizationNetworkText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
	: AppCompatTextView(context, attrs, defStyleAttr) {

	fun bind(data: Organization, city: ZoonCity) {
		if(data.network != null) {
			text = "Вся сеть ${data.network!!.title} — " +
				resources.getQuantityString(R.plurals.network_branch, data.network!!.count, data.network!!.count) + "\n"
			textSize = 15F
			setTextColor(ContextCompat.getColor(context, R.color.action_button_background))
			visibility = View.VISIBLE
			setOnClickListener(OrganizationNetworkTextClickListener(data, city))
		} else
			visibility = View.GONE
	}

}
