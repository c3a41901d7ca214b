/*
 * A text view that shows an organization's name followed by a newline and opens that
 * organization's card on tap. It hides itself when no organization is given.
 */
package feature.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import ru.albetro.app.R
import ru.albetro.data.ZoonCategory
import ru.albetro.data.ZoonCity
import ru.albetro.data.organization.OrganizationBrief

class OrganizationMallText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int
= 0) : AppCompatTextView(context, attrs, defStyleAttr) {
    @SuppressLint("SetTextI18n")
    fun bind(organization: OrganizationBrief?, city: ZoonCity, cat: ZoonCategory) {
        // Hiding leaves the earlier text and click listener in place; a later non-null bind
        // replaces both.
        if (organization == null) {
            visibility = View.GONE
            return
        }
        text = organization.name + '\n'
        visibility = View.VISIBLE
        setOnClickListener(OrganizationMallTextClickListener(organization, city, cat))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Size and color are set after inflation, so they override any values from the layout
        // attributes.
        textSize = 15f
        setTextColor(ContextCompat.getColor(context, R.color.action_button_background))
    }
}
