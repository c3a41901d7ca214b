/*
 * Builds a centred vertical tile: a square icon above a 13sp category name, on a fixed background.
 * The constructor creates both child views and their layout params. setCategory fills the name,
 * picks the icon from the category id and installs a click listener that reports the tap. It
 * returns the view itself so calls can be chained.
 */
package feature.ui.view.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import ru.albetro.app.R
import ru.albetro.data.ZoonCategory

class CategoryView(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    private val titleView: TextView = AppCompatTextView(context)
    private val iconView: ImageView = AppCompatImageView(context)

    init {
        gravity = Gravity.CENTER
        orientation = VERTICAL

        setBackgroundResource(R.drawable.main_cat_background)

        // The same dimension is used for width and height, so the icon is always square.
        val iconWidth = context.resources.getDimensionPixelSize(R.dimen.cat_main_size)
        addView(iconView, LayoutParams(iconWidth, iconWidth))

        titleView.textSize = 13f
        titleView.setTextColor(ContextCompat.getColor(context, R.color.Gray_900))
        val titleTLP =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        titleTLP.topMargin = resources.getDimensionPixelOffset(R.dimen.base_spacing)
        addView(titleView, titleTLP)
    }

    fun setCategory(cat: ZoonCategory): CategoryView {
        titleView.text = cat.name

        // Any id not listed, including an unknown or new one, falls back to the repair icon.
        val res = when (cat.id) {
            "beauty" -> R.drawable.ic_beauty
            "autoservice" -> R.drawable.ic_auto
            "fitness" -> R.drawable.ic_fitness
            "shops" -> R.drawable.ic_shop
            "entertainment" -> R.drawable.ic_entertainment
            "restaurants" -> R.drawable.ic_restaurant_pizza
            "trainings" -> R.drawable.ic_study
            "medical" -> R.drawable.ic_med
            else -> R.drawable.ic_repair
        }
        iconView.setImageDrawable(AppCompatResources.getDrawable(context, res))

        // Each call replaces the previous listener, so only the latest category is reported.
        setOnClickListener(CategoryClickListener(cat))
        return this
    }
}
